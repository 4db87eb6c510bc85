package app.session

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.utils.DateFormatter
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.json.JSONObject

/**
 * Process-wide singleton with a single listener, so the last setListener receives every upload
 * result.
 */
class OcrClient private constructor() {

    private var listener: OcrCallback?= null
    private val context: Context
    private var oss: OSS? = null

    private var task: OSSAsyncTask<*>?= null


    interface OcrCallback {
        fun onUploaded(url : String)
        fun onUploadFailed(msg: String)
    }

    companion object {
        private val TAG = OcrClient::class.java.simpleName
        private var instance: OcrClient? = null

        @Synchronized
        fun getInstance(): OcrClient? {
            // Synchronized, so concurrent first calls create only one client.
            instance?.let { return instance }?:let{
                instance = OcrClient()
                return instance
            }
        }
    }

    fun setListener(listener: OcrCallback?) {
        this.listener = listener
    }

    init {
        context = MintsApplication.getContext()

        val ossCredentialProvider: OSSCredentialProvider = object : OSSFederationCredentialProvider() {
            // The SDK calls this to fetch temporary credentials. It blocks on the network, and on
            // any error it reports failure and returns null.
            override fun getFederationToken(): OSSFederationToken? {
                try {

                    // 构造同步请求，此方法不能在主线程调用
                    val url = URL(device.UrlConfig.resolve("https://api.example/camera-api/common/reqOssTstToken/camera"))
                    val conn = url.openConnection() as HttpURLConnection
                    val data: String = IOUtils.readStreamAsString(conn.inputStream, "utf-8")


                    val obj = JSONObject(data)
                    val credentials = obj.getJSONObject("data").getJSONObject("credentials")
                    return OSSFederationToken(
                        credentials.getString("accessKeyId"), credentials.getString("accessKeySecret"),
                        credentials.getString("securityToken"), credentials.getString("expiration")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onUploadFailed("服务器开小差了")
                }
                return null
            }
        }
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        // The timeouts are 15 s each, and a failed request is tried at most 3 times in all.
        oss = OSSClient(context, device.UrlConfig.resolve("http://oss-cn-shanghai.aliyuncs.com"), ossCredentialProvider, conf)
    }

    private fun upload(put: PutObjectRequest, path: String) {

        // The SDK checks a CRC64 of the data, so corruption in transit fails the upload.
        put.setCRC64(OSSRequest.CRC64Config.YES)
        task = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?>
            {
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                var msg = ""
                clientException?.let {
                    // 本地异常如网络异常等
                    msg = it.toString()
                }
                serviceException?.let {
                    // 服务异常
                    msg = it.toString()
                }
                listener?.onUploadFailed(msg)
            }

            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // 请求成功
                listener?.onUploaded(device.UrlConfig.resolve("https://app-bucket.example/$path"))
            }
        })
    }

    /**
     * Example: filename "id_scan" for user 42 gives "pkg_camera/img/<compact
     * date>/42/id_scan_<millis>.jpeg". The suffix is .jpeg whatever the source type.
     */
    private fun buildObjectKey(filename: String): String {
        val sb = StringBuilder()
        sb.append("pkg_camera/img/")
            .append(DateFormatter.formatDate(Date(), DateFormatter.getCompactDatePattern()))
            .append("/")
            .append(UserManager.getInstance().userId)
            .append("/")
            .append(filename)
            .append("_")
            .append(System.currentTimeMillis())
            .append(".jpeg")
        return sb.toString()
    }



    fun uploadFile(type: String, localFile: String) {
        // A missing file is reported through the listener and nothing is uploaded.
        File(localFile).let {
            if (!it.exists()) {
                listener?.onUploadFailed("路径不存在")
                return
            }
        }
        // The local name keeps apart the keys of uploads started in the same millisecond.
        val key = buildObjectKey(type + "_" + File(localFile).nameWithoutExtension)
        upload(PutObjectRequest("app-bucket", key, localFile), key)
    }
}

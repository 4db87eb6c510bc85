package app.session

import android.app.Application
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.manager.AdReportManager
import com.seltalia.smartscan.utils.AppMetaData
import com.seltalia.smartscan.utils.Logger
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * Wraps the analytics SDK. preInit must run before init, and both read the key from manifest
 * metadata "UMENG_KEY".
 */
object ChannelReporter {
    private val TAG = ChannelReporter::class.java.simpleName

    /**
     * 初始化友盟
     */
    fun init(application: Application, channel: String) {
        try {
            UMConfigure.init(
                application,
                AppMetaData.getMetaData(
                    application,
                    "UMENG_KEY"
                ),
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when init threw, so the grant is always submitted.
        submitPolicyGrantResult(application)
    }

    /**
     * 上报数据
     */
    fun onEvent(name: String) {
        // valueOf throws for a name that is not an EventType constant, before the event is sent.
        Logger.log(
            TAG,
            "remark=" +
                    AdReportManager.EventType.valueOf(name).value + "  ----   name=$name  "
        )
        val context = MintsApplication.getContext()
        MobclickAgent.onEvent(context, name)
    }

    fun preInit(application: Application, channel: String) {
        UMConfigure.setLogEnabled(false)
        UMConfigure.preInit(application, AppMetaData.getMetaData(application, "UMENG_KEY"), channel)
    }

    fun submitPolicyGrantResult(application: Application) {
        UMConfigure.submitPolicyGrantResult(application, true)
    }
}

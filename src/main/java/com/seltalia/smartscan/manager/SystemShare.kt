/*
 * Downloads a remote PDF, Excel or image file into a cache directory and then opens the system
 * share chooser for it. downloadAndShare clears the cache, adds an extension based on the type
 * name, and starts PRDownloader with a ShareCallback. When the download finishes, the callback
 * rebuilds the path from the shared cacheDir and calls shareFile or shareImage. Both of those get
 * a Uri through getShareUri and show a toast if the file is missing. The callback reads cacheDir
 * only at completion, so the path is right only if cacheDir is unchanged in between.
 */
package com.seltalia.smartscan.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.utils.CacheUtils
import java.io.File

object SystemShare {

    /**
     * Set when the object is first used, and the !! throws if externalCacheDir is null. The
     * trailing slash matters because full paths are built by plain string concatenation with the
     * file name.
     */
    private var cacheDir: String = MintsApplication.getContext().externalCacheDir!!.path + "/cache/"

    /**
     * 获取 uri
     */
    private fun getShareUri(context: Context, filePath: String): Uri? {
        val file: File = File(filePath)
        if (file.exists() && file.isFile()) {
            return if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(
                        context,
                        "com.seltalia.smartscan.fileprovider",
                        file
                )
            } else {
                Uri.fromFile(file)
            }
        }
        // Null when the path is missing or is a directory, and both share methods read null as
        // "file does not exist".
        return null
    }

    /**
     * 数据类型
     */
    enum class ShareType {
        /**
         * Only the names are used, compared as strings with the type argument in downloadAndShare
         * and ShareCallback.
         */
        IMAGE, EXCEL, PDF
    }

    /**
     * 文件分享
     */
    fun shareFile(context: Context, filePath: String) {
        try {
            var uri: Uri? = getShareUri(context, filePath)
            if (uri == null) {
                Toast.makeText(
                        context, "分享文件不存在",
                        Toast.LENGTH_SHORT
                ).show()
                return
            }
            val intent = Intent(Intent.ACTION_SEND)
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // A PDF is sent as a PDF; any other file with the Excel MIME type.
            intent.setType(if (filePath.endsWith(".pdf")) "application/pdf" else "application/vnd.ms-excel")
            // setFlags replaces every flag already set, removing the read grant added above, which
            // is why the next line adds it again.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            var chooser = Intent.createChooser(intent, "分享文件")
            context.startActivity(chooser);

        } catch (e: Exception) {
            // Failures here, such as a bad FileProvider path or no activity to handle the chooser,
            // are only printed, so the caller gets no signal.
            e.printStackTrace()
        }
    }

    /**
     * 分享图片
     *
     * @param context
     * @param filePath
     */
    fun shareImage(context: Context, filePath: String) {
        try {
            var img = getShareUri(context, filePath)
            if (img == null) {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show()
                return
            }

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, img)
            context.startActivity(
                    Intent.createChooser(
                            intent, "分享图片"
                    )
            );

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 文件下载并且分享
     */
    fun downloadAndShare(context: Context, url: String, type: String, localFileName: String) {
        CacheUtils.clearAllCache()
        var localFileName = localFileName
        // For example, type "PDF" with localFileName "report" gives "report.pdf". Any other type
        // string adds no extension, and ShareCallback then shares nothing.
        if (type == ShareType.PDF.name) {
            localFileName += ".pdf"
        } else if (type == ShareType.EXCEL.name) {
            localFileName += ".xls"
        } else if (type == ShareType.IMAGE.name) {
            localFileName += ".jpeg"
        }
        // On Android 11 and above, cacheDir is switched to a subfolder of the app's external files
        // directory. Because it is object state, the change stays for all later calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cacheDir = MintsApplication.getContext().getExternalFilesDir("com.seltalia.smartscan")!!.path + "/cache/"
        }
        // The file is saved as cacheDir plus localFileName, the same two parts ShareCallback joins
        // to find it again.
        PRDownloader.download(url, cacheDir, localFileName)
                .build()
                .setOnProgressListener { }
                .start(ShareCallback(type, context, localFileName))
    }

    /**
     * 下载并分享回调
     */
    class ShareCallback(
            private var type: String,
            private var context: Context,
            private var fileName: String
    ) : OnDownloadListener {

        /**
         * For example, cacheDir ".../cache/" plus "report.pdf" gives the path that is shared. A
         * type outside the three names does nothing.
         */
        override fun onDownloadComplete() {
            when (type) {
                ShareType.PDF.name, ShareType.EXCEL.name -> {
                    shareFile(context, SystemShare.cacheDir + fileName)
                }
                ShareType.IMAGE.name -> {
                    shareImage(context, SystemShare.cacheDir + fileName)
                }
            }
        }

        /**
         * On failure the user is told and the cache is cleared.
         */
        override fun onError(error: Error) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
            CacheUtils.clearAllCache()
        }

    }

}

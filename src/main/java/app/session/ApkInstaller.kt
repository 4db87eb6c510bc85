package app.session

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.widgets.DownloadProgressDialog
import com.seltalia.smartscan.utils.CacheUtils
import com.seltalia.smartscan.utils.HashUtils
import java.io.File

/**
 * Holds the Activity in a static field until release() clears it, so every call must be paired
 * with release().
 */
@SuppressLint("StaticFieldLeak")
object ApkInstaller {

    private var dialog: DownloadProgressDialog? = null      // 下载进度框
    /**
     * Fixed once at first use of this object. The file path is this prefix plus fileName.
     */
    private val downloadDir = "${MintsApplication.getContext().externalCacheDir?.path}/Download/"        // 安装文件路径
    private var fileName = ""                             // 文件名
    private var activity: Activity? = null                  // 上下文，注意内存泄露
    private var listener: InstallListener? = null
    /**
     * Set when the unknown-sources settings screen is opened. Cleared only once
     * resumeAfterPermission sees the grant.
     */
    private var waitingForPermission = false
    interface InstallListener {
        fun onInstalled(path: String)
        fun onFailed()
    }

    /**
     * Both callbacks do nothing once the Activity is gone or finishing.
     */
    internal class DownloadCallback : OnDownloadListener {
        override fun onDownloadComplete() {
            if (activity?.isFinishing == false) {
                dialog?.dismiss()
                try {
                    // The listener gets the path before the install starts. An exception from
                    // either is caught, so a listener failure also skips the install.
                    listener?.onInstalled(downloadDir + fileName)
                    installOrRequestPermission()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onError(error: Error) {
            if (activity?.isFinishing == false) {
                dialog?.dismiss()
                // Clears the whole cache, not just this download.
                CacheUtils.clearAllCache()
            }
        }
    }

    /**
     * 1、异步下载apk
     */
    private fun startDownload(url: String) {
        activity?.let {
            dialog = DownloadProgressDialog(it)
            dialog?.show()
            MintsApplication.getContext()
            PRDownloader.download(url, downloadDir, fileName)
                .build()
                .setOnProgressListener { progress -> onProgress(progress) }
                .start(DownloadCallback())
            }
    }

    private fun onProgress(progress: Progress) {
        val current = activity
        if (current?.isFinishing == false) {
            // runOnUiThread runs inline when already on the UI thread, otherwise it posts.
            current.runOnUiThread { updateProgress(progress) }
        }
    }

    private fun updateProgress(progress: Progress) {
        dialog?.setProgress(progress)
    }

    private fun openApk() {
        activity?.let {
            try {
                val install = Intent(Intent.ACTION_VIEW)
                val apkFile = File(downloadDir + fileName)
                install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val authority = "${it.packageName}.fileprovider"
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    FileProvider.getUriForFile(it, authority, apkFile)
                } else {
                    Uri.fromFile(apkFile)
                }
                install.setDataAndType(uri, "application/vnd.android.package-archive")
                val resInfoList =
                    it.packageManager.queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY)
                // Grants read access to every activity that can handle the install intent, not
                // only the one the user picks.
                resInfoList.forEach { resolveInfo ->
                    it.grantUriPermission(
                        resolveInfo.activityInfo.packageName,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
                it.startActivity(install)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Below Oreo the per-app unknown-sources grant does not exist, so the install opens directly.
     */
    private fun installOrRequestPermission() {
        activity?.let {
            val isOpenUnknown = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MintsApplication.getContext().packageManager.canRequestPackageInstalls()
            } else {
                true
            }
            if (!isOpenUnknown) {
                showDialog(
                    it, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限"
                ) { dialogInterface: DialogInterface, i: Int -> onPermissionDialogConfirm(dialogInterface, i) }
            } else {
                openApk()
            }
        }
    }

    private fun onPermissionDialogConfirm(dialogInterface: DialogInterface, i: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openInstallSettings()
        }
    }

    private fun showDialog(
        context: Context,
        title: String,
        message: String,
        listener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("确定", listener)
        // Not cancelable, so the dialog closes only through the confirm button.
        builder.setCancelable(false)
        builder.setIcon(R.mipmap.ic_launcher_main)
        builder.create().show()
    }

    private fun openInstallSettings() {
        activity?.let {
            waitingForPermission = true
            val packageURI = Uri.parse("package:" + it.packageName)
            val intent =
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            it.startActivity(intent)
        }
    }

    fun release() {
        dialog = null
        activity = null
        listener = null
        // Cancels every PRDownloader request, including ones started outside this class.
        PRDownloader.cancelAll()
    }


    /**
     * Each call makes a new file name from the current time and user id, so an earlier file is
     * never overwritten.
     */
    fun install(activity: Activity, url: String) {
        this.activity = activity
        fileName = HashUtils.hash(
            System.currentTimeMillis().toString() + UserManager.getInstance().userId + ""
        ) + ".apk"
        listener?.onFailed()
        startDownload(url)
    }

    /**
     * Call this when the Activity resumes. Without a grant the flag stays set, so a later resume
     * tries again.
     */
    fun resumeAfterPermission() {
        try {
            if (this.waitingForPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MintsApplication.getContext().packageManager.canRequestPackageInstalls()) {
                openApk()
                this.waitingForPermission = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Shows a centered download-progress dialog that cannot be cancelled. Callers feed PRDownloader
 * Progress values into setProgress. The quit icon cancels all PRDownloader downloads, clears the
 * cache through CacheUtils and dismisses the dialog.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.downloader.PRDownloader
import com.downloader.Progress
import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.CacheUtils

import com.seltalia.smartscan.utils.FileUtils

import com.seltalia.smartscan.utils.ClickUtils

class DownloadProgressDialog(context: Context) : Dialog(context, R.style.dialog),
    View.OnClickListener {


    /**
     * Nullable only because it is looked up in init after the layout is set.
     */
    private var tvDownloadProgress: TextView? = null

    init {
        setContentView(R.layout.dialog_download_progress)
        val win: Window = getWindow()!!
        val lp = win.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        win.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The back key is consumed, so the quit icon is the user's only way to close the dialog.
        setOnKeyListener { dialog, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        findViewById<ImageView>(R.id.iv_download_quit).setOnClickListener(this)
        tvDownloadProgress = findViewById(R.id.tv_download_progress)
    }

    override fun onClick(v: View) {
        // Clicks for which ClickUtils.isFastClick reports true for this view id are dropped.
        if (ClickUtils.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.iv_download_quit -> {
                // cancelAll stops every PRDownloader request, not just the one shown here, and it
                // does so before the cache is cleared.
                PRDownloader.cancelAll()
                CacheUtils.clearAllCache()
                dismiss()
            }
        }
    }

    /**
     * This updates a TextView, so it has to be called on the main thread.
     */
    fun setProgress(progress: Progress) {
        // Shows progress as bytes done of total bytes, formatted by FileUtils.formatSize.
        tvDownloadProgress?.text = "正在下载  ${FileUtils.formatSize(progress.currentBytes, progress.totalBytes)}"
    }
}

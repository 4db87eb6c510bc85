/*
 * A stand-in for PhotoViewer (com.github.wanglu1209:PhotoViewer), not PhotoViewer itself: that
 * library is served by no registry. It keeps the single-image calls the app makes: the image is
 * shown full screen in a zoomable view (PictureSelector's PhotoView) on a black dialog, loaded
 * through the caller's ShowImageViewInterface; a tap closes it.
 */
package com.wanglu.photoviewerlibrary

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.photoview.PhotoView

object PhotoViewer {

    interface ShowImageViewInterface {
        fun show(iv: ImageView, url: String)
    }

    private var url: String? = null
    private var showImageViewInterface: ShowImageViewInterface? = null

    fun setClickSingleImg(data: String, view: View): PhotoViewer {
        url = data
        return this
    }

    fun setShowImageViewInterface(i: ShowImageViewInterface): PhotoViewer {
        showImageViewInterface = i
        return this
    }

    fun start(activity: AppCompatActivity) {
        val imageUrl = url ?: return
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val photoView = PhotoView(activity)
        photoView.setBackgroundColor(Color.BLACK)
        photoView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(
            photoView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        showImageViewInterface?.show(photoView, imageUrl)
        dialog.show()
    }
}

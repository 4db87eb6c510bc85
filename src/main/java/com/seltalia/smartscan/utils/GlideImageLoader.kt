/*
 * Supplies the picture library's ImageEngine through Glide, so previews, grid thumbnails and
 * folder covers all load through one engine. The detailed loadImage overload decodes to a bitmap
 * and then shows it either in the ordinary ImageView or, for images MediaUtils judges long, in a
 * SubsamplingScaleImageView that can pan and zoom, reporting loading start and end through the
 * optional callback. Grid and folder images are downscaled and center-cropped, and folder covers
 * also get rounded corners. getInstance hands out one shared instance.
 */
package com.seltalia.smartscan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

class GlideImageLoader : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String,
        imageView: ImageView, longImg: SubsamplingScaleImageView?,
        listener: OnImageCompleteCallback?
    ) {
        // asBitmap is needed because both the long-image check and SubsamplingScaleImageView work
        // on the decoded Bitmap and its width and height.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap>(imageView) {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    listener?.onShowLoading()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    listener?.onHideLoading()
                }

                override fun setResource(resource: Bitmap?) {
                    // Loading is hidden before the null check, so the indicator stops even when no
                    // bitmap arrives.
                    listener?.onHideLoading()
                    if (resource != null) {
                        val isLongImage = MediaUtils.isLongImg(resource.width, resource.height)
                        // longImg must be non-null whenever a bitmap arrives, because the !!
                        // throws otherwise; exactly one of the two views is left visible.
                        longImg!!.visibility = if (isLongImage) View.VISIBLE else View.GONE
                        imageView.visibility = if (isLongImage) View.GONE else View.VISIBLE

                        if (isLongImage) {
                            longImg.setQuickScaleEnabled(true)
                            longImg.setZoomEnabled(true)
                            longImg.setPanEnabled(true)
                            longImg.setDoubleTapZoomDuration(100)
                            longImg.setMinimumScaleType(2)
                            longImg.setDoubleTapZoomDpi(2)
                            longImg.setImage(
                                ImageSource.bitmap(resource),
                                ImageViewState(0f, PointF(0f, 0f), 0)
                            )
                        } else {
                            imageView.setImageBitmap(resource)
                        }
                    }
                }
            })
    }

    fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    val drawable = RoundedBitmapDrawableFactory.create(context.resources, resource).apply {
                        // cornerRadius is in pixels, not dp, so the rounding looks smaller on
                        // denser screens.
                        cornerRadius = 8f
                    }
                    imageView.setImageDrawable(drawable)
                }
            })
    }

    companion object {
        private var instance: GlideImageLoader? = null

        fun getInstance(): GlideImageLoader? {
            // Double-checked locking: the unlocked check skips the monitor once the instance
            // exists, and the second check inside the lock stops two racing callers from each
            // creating one.
            if (instance == null) {
                synchronized(GlideImageLoader::class.java) {
                    if (instance == null) {
                        instance = GlideImageLoader()
                    }
                }
            }
            return instance
        }

    }
}

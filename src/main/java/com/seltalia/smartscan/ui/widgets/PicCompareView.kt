/*
 * Shows two images stacked so they can be compared: a background, and a foreground whose width is
 * set to a split position, with a divider line and an icon marking the split. setImageUrl loads
 * both bitmaps through Glide and fits each into the view with resetImgMatrix. It then sizes the
 * line and this view to the background and puts the split at half. Every split change goes through
 * trans, which is fed both by touch moves and by the updates of a reversing, endless ValueAnimator
 * that autoPlay starts. stop and detaching from the window end that sweep.
 */
package com.seltalia.smartscan.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.seltalia.smartscan.R

class PicCompareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {
    internal val mBg: ImageView
    internal val mFg: ImageView
    internal val mLine: View
    internal val mIcon: View
    private val mTv: TextView
    /**
     * Length of one sweep in milliseconds. With REVERSE, a full left-right-left cycle takes twice
     * this, 3000 ms.
     */
    private val duration = 1500
    private var mAutoPlay: Boolean = false
    /**
     * Set by startAnim and cleared by stop. Null means no sweep has been started since the last
     * stop.
     */
    private var animatorLine: ValueAnimator? = null

    init {
        // Being clickable makes the FrameLayout's onTouchEvent accept the down event, so the move
        // events that drive the split keep arriving.
        isClickable = true
        val root = inflate(context, R.layout.view_pic_compare, this)
        mBg = root.findViewById(R.id.bg)
        mFg = root.findViewById(R.id.fg)
        mLine = root.findViewById(R.id.line)
        mIcon = root.findViewById(R.id.iv_icon)
        mTv = root.findViewById(R.id.tv)
    }

    /**
     * Uses the system display metrics rather than this view's resources, and truncates the result.
     * For example, 2dp at density 2.75 is 5.5, which becomes 5px.
     */
    private fun dp2px(dp: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    /**
     * 根据图片尺寸进行缩放的居中适应
     */
    internal fun resetImgMatrix(bitmap: Bitmap, imageView: ImageView) {
        // Picks the largest uniform scale that fits the whole bitmap in the view. For example, a
        // 1000x2000 bitmap in a 600x800 view takes 800/2000 = 0.4 from the height, giving a width
        // of 400, which fits.
        val viewWidth = width
        val viewHeight = height
        val imgWidth = bitmap.width
        val imgHeight = bitmap.height
        var scale: Float
        if (imgHeight > imgWidth) {
            scale = 1.0f * viewHeight / imgHeight
            val realWidth = scale * imgWidth
            if (realWidth > viewWidth) {
                // Too wide at the height's scale, so the width sets the scale instead.
                scale = 1.0f * viewWidth / imgWidth
            }
        } else {
            // Wide or square bitmaps try the width first. A 2000x1000 bitmap in 600x800 gets 0.3
            // and a height of 300, which fits. A 1000x1000 bitmap in 1200x800 gets 1.2, but its
            // height of 1200 exceeds 800, so it falls back to 0.8.
            scale = 1.0f * viewWidth / imgWidth
            val realHeight = scale * imgHeight
            if (realHeight > viewHeight) {
                scale = 1.0f * viewHeight / imgHeight
            }
        }
        // The matrix only scales from the top-left corner; the centring is done by the padding
        // below.
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        imageView.imageMatrix = matrix
        // Left and top padding of half the leftover space centres the scaled image. In the
        // 1000x2000 example, paddingH = (600 - 400) / 2 = 100 and paddingV = 0. Right and bottom
        // padding stay 0.
        val paddingH = (viewWidth - scale * imgWidth) / 2
        val paddingV = (viewHeight - scale * imgHeight) / 2
        imageView.setPadding(paddingH.toInt(), paddingV.toInt(), 0, 0)
    }

    private fun startAnim() {
        // Sweeps from 0 to the content width inside the padding, so the range depends on a measure
        // having already happened.
        animatorLine = ValueAnimator.ofFloat(0f, (measuredWidth - paddingStart - paddingEnd).toFloat()).setDuration(duration.toLong())
        animatorLine?.run {
            // REVERSE with INFINITE sweeps right and then back left without end, and each frame
            // calls onAnimationUpdate.
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(this@PicCompareView)
            start()
        }
    }

    /**
     * Posted to mBg so the width is read after its pending layout. For example, a width of 600
     * puts the split at 300.
     */
    internal fun toHalf() {
        mBg.post {
            val halfWidth = (mBg.width / 2).toFloat()
            trans(halfWidth)
        }
    }

    /**
     * Only mFg's params are reassigned. That requests a layout in which the in-place margin edits
     * to the line, text and icon params also take effect.
     */
    private fun trans(offset: Float) {
        val layoutParams = mFg.layoutParams
        layoutParams.width = offset.toInt()
        mFg.layoutParams = layoutParams

        val lineParams = mLine.layoutParams as LayoutParams
        // Each marker sits a fixed distance left of the split. At offset 300 with density 2, the
        // line starts at 296 and the icon at 270.
        lineParams.leftMargin = offset.toInt() - dp2px(2f)
        // The text moves only during autoplay, since autoPlay is what makes it visible.
        if (mAutoPlay) {
            val tvParams = mTv.layoutParams as LayoutParams
            tvParams.leftMargin = offset.toInt() - dp2px(20f)
        }

        val iconParams = mIcon.layoutParams as LayoutParams
        iconParams.leftMargin = offset.toInt() - dp2px(15f)
    }

    /**
     * 自动播放
     */
    fun autoPlay() {
        mTv.visibility = View.VISIBLE
        mAutoPlay = true
        startAnim()
    }

    /**
     * animatedValue is a Float because startAnim builds the animator with ofFloat.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation.animatedValue as Float
        trans(offset)
    }

    /**
     * 手动滑动
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only moves change the split, using x in this view's coordinates. Down and up leave it in
        // place while super still handles click state.
        if (event.action == MotionEvent.ACTION_MOVE) {
            trans(event.x)
        }
        return super.onTouchEvent(event)
    }

    /**
     * The foreground load starts only once the background is ready, so both bitmaps are set
     * together. If either load fails, neither image is set.
     */
    fun setImageUrl(bgUrl: Any, fgUrl: Any) {
        Glide.with(context).asBitmap().load(bgUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }
            override fun onResourceReady(bgBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                Glide.with(context).asBitmap().load(fgUrl).into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                    override fun onResourceReady(fgBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        mBg.setImageBitmap(bgBitmap)
                        mFg.setImageBitmap(fgBitmap)
                        resetImgMatrix(bgBitmap, mBg)
                        resetImgMatrix(fgBitmap, mFg)

                        // Posted so mBg's size is read after layout. The line takes its full
                        // height, and this view takes its width and height.
                        mBg.post {
                            mLine.visibility = View.VISIBLE
                            mIcon.visibility = View.VISIBLE
                            mFg.visibility = View.VISIBLE
                            val layoutParams = mLine.layoutParams
                            layoutParams.height = mBg.height
                            mLine.layoutParams = layoutParams

                            val lp = this@PicCompareView.layoutParams
                            lp.width = mBg.width
                            lp.height = mBg.height
                            this@PicCompareView.layoutParams = lp
                        }
                        // toHalf posts after the block above, so the split is set once the markers
                        // and foreground are shown.
                        toHalf()
                    }

                })
            }
        })
    }

    /**
     * Hides the line, icon and foreground before loading, so no earlier comparison stays visible
     * while only the background is shown.
     */
    fun setSimpleImage(bgUrl: Any) {
        mLine.visibility = View.GONE
        mIcon.visibility = View.GONE
        mFg.visibility = View.GONE
        Glide.with(context).asBitmap().load(bgUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                mBg.setImageBitmap(resource)
                resetImgMatrix(resource, mBg)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The looping animator would otherwise run on, holding this view, after it is gone.
        animatorLine?.cancel()
    }

    /**
     * Hides the text and pauses and drops the animator; the split stays where the sweep left it. A
     * later autoPlay builds a fresh animator.
     */
    fun stop() {
        mAutoPlay = false
        mTv.visibility = View.GONE
        if (animatorLine != null) {
            animatorLine?.pause()
        }
        animatorLine = null
    }

}

package com.seltalia.smartscan.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Horizontal progress bar for a wait of unknown length: startOneAnim fills it once, slowing down
 * and stopping just short of full; setCompleteNoAnim shows it full at once.
 */
class LoadingProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E6E9FF") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5A73FF") }
    private val rect = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun startOneAnim() {
        // A restart begins again from 0.
        animator?.cancel()
        // Stops at 0.95, so only setCompleteNoAnim shows it full. Decelerating over 30 s, it
        // creeps near the end.
        animator = ValueAnimator.ofFloat(0f, 0.95f).apply {
            duration = 30_000L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun setCompleteNoAnim() {
        animator?.cancel()
        animator = null
        progress = 1f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the height as radius makes both ends fully round.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // The fill uses the track's radius. At progress 0 its width is 0.
        rect.set(0f, 0f, width * progress, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}

package com.seltalia.smartscan.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.seltalia.smartscan.R

/**
 * Scanning overlay: while playing, a scan line sweeps from the top to the bottom of the frame
 * (the view less the frame paddings) once every [duration] ms; stopped, it draws nothing.
 */
class ScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var duration = 3000
    private var frameLeft = 0
    private var frameTop = 0
    private var frameRight = 0
    private var frameBottom = 0
    private var lineLeft = 0
    private var lineTop = 0
    private var lineRight = 0
    private var lineBottom = 0
    private var scanLineDrawable: Drawable? = null
    private var scanLineHeight = 0

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5A73FF") }
    private var animator: ValueAnimator? = null
    private var fraction = 0f

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScanView)
        // Milliseconds, 3000 by default. play() reads it each time it starts.
        duration = a.getInt(R.styleable.ScanView_duration, duration)
        val framePadding = a.getDimensionPixelSize(R.styleable.ScanView_framePadding, 0)
        // Each side falls back to framePadding, then to 0. The line paddings below work the same
        // way.
        frameLeft = a.getDimensionPixelSize(R.styleable.ScanView_framePaddingLeft, framePadding)
        frameTop = a.getDimensionPixelSize(R.styleable.ScanView_framePaddingTop, framePadding)
        frameRight = a.getDimensionPixelSize(R.styleable.ScanView_framePaddingRight, framePadding)
        frameBottom = a.getDimensionPixelSize(R.styleable.ScanView_framePaddingBottom, framePadding)
        val linePadding = a.getDimensionPixelSize(R.styleable.ScanView_linePadding, 0)
        lineLeft = a.getDimensionPixelSize(R.styleable.ScanView_linePaddingLeft, linePadding)
        lineTop = a.getDimensionPixelSize(R.styleable.ScanView_linePaddingTop, linePadding)
        lineRight = a.getDimensionPixelSize(R.styleable.ScanView_linePaddingRight, linePadding)
        lineBottom = a.getDimensionPixelSize(R.styleable.ScanView_linePaddingBottom, linePadding)
        scanLineDrawable = a.getDrawable(R.styleable.ScanView_scanLineDrawable)
        // 3 dp by default.
        scanLineHeight = a.getDimensionPixelSize(
            R.styleable.ScanView_scanLineHeight,
            (3 * resources.displayMetrics.density).toInt()
        )
        a.recycle()
    }

    fun play() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@ScanView.duration.toLong()
            // Each repeat restarts at 0, so the line jumps back to the top after every pass.
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only a playing view draws. stop() clears animator and invalidates, which erases the
        // line.
        if (animator == null) return
        val left = frameLeft + lineLeft
        val right = width - frameRight - lineRight
        val top = frameTop + lineTop
        // The distance the line can travel. Height 500, top 20, frameBottom plus lineBottom 20 and
        // a line height of 3 give 457.
        val travel = height - frameBottom - lineBottom - scanLineHeight - top
        // Nothing is drawn when the paddings leave no width or no room for the line.
        if (right <= left || travel < 0) return
        val y = top + (travel * fraction).toInt()
        val drawable = scanLineDrawable
        if (drawable != null) {
            // The drawable is stretched to the line's rectangle on every frame.
            drawable.setBounds(left, y, right, y + scanLineHeight)
            drawable.draw(canvas)
        } else {
            canvas.drawRect(left.toFloat(), y.toFloat(), right.toFloat(), (y + scanLineHeight).toFloat(), linePaint)
        }
    }

    override fun onDetachedFromWindow() {
        // An infinite animator keeps running until cancelled, so it is ended with the view.
        stop()
        super.onDetachedFromWindow()
    }
}

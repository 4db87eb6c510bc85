/*
 * Draws a round colour swatch that can show a check mark: a gray disc, a smaller disc filled with
 * either a solid colour or a gradient from BG_COLOR_BLUE to white, and a white or gray tick when
 * checked. onMeasure stores the measured size in mWidth and mHeight, which onDraw uses to centre
 * and size the circles. setColor and setChecked change state and call invalidate to redraw. All
 * shapes share one Paint, so onDraw resets its shader, colour and style before each one.
 */
package com.seltalia.smartscan.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.seltalia.smartscan.R


class BgChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Keys accepted by setColor: onDraw passes the three hex strings to Color.parseColor, while
     * BG_COLOR_BLUE_GRADUAL is matched by equality and selects the gradient fill instead.
     */
    companion object {
        const val BG_COLOR_RED = "#FF0000"
        const val BG_COLOR_BLUE = "#00BFF3"
        const val BG_COLOR_WHITE = "#FFFFFF"
        const val BG_COLOR_BLUE_GRADUAL = "BLUE_GRADUAL"
    }

    private var mWidth = 0f
    private var mHeight = 0f
    private var mIsChecked = false
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mColor = BG_COLOR_BLUE
    /**
     * Read once at construction and used for the outer ring, and for the check mark on a
     * BG_COLOR_WHITE swatch, where a white tick would not stand out.
     */
    private val mGray = context.resources.getColor(R.color.id_photo_gray)

    init {
        mPaint.strokeWidth = 6f
    }


    /**
     * Follows the same rules as measureWidth. For example, UNSPECIFIED with spec size 0 and a
     * suggested minimum of 48 gives 48.
     */
    private fun measureHeight(defaultHeight: Int, heightMeasureSpec: Int): Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        val specSize = MeasureSpec.getSize(heightMeasureSpec)
        result = when (specMode) {
            MeasureSpec.AT_MOST -> specSize
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.UNSPECIFIED -> maxOf(defaultHeight, specSize)
            else -> result
        }
        return result
    }

    /**
     * Determines the width of this view
     *
     * @param defaultWidth A sensible default width if the View is AT_MOST or
     *                     UNSPECIFIED.
     * @param widthMeasureSpec The widthMeasureSpec passed into this View's
     *                         onMeasure method.
     *
     * @return The width of this View.
     */
    private fun measureWidth(defaultWidth: Int, widthMeasureSpec: Int): Int {
        var result = defaultWidth
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        val specSize = MeasureSpec.getSize(widthMeasureSpec)
        result = when (specMode) {
            MeasureSpec.AT_MOST -> specSize
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.UNSPECIFIED -> maxOf(defaultWidth, specSize)
            else -> result
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.shader = null
        mPaint.color = mGray
        mPaint.style = Paint.Style.FILL
        // The outer disc has a radius of half the width. The coloured disc drawn next is 12 px
        // smaller, which leaves a 12 px gray ring.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint)

        if(mColor == BG_COLOR_BLUE_GRADUAL){
            val positions = floatArrayOf(0f,1f)
            val color=intArrayOf(Color.parseColor(BG_COLOR_BLUE),Color.WHITE)
            // Runs from BG_COLOR_BLUE at y=0 to white at the view's bottom edge. MIRROR only
            // affects pixels outside that range.
            val linearGradient = LinearGradient(0f,0f,0f,mHeight,color,positions,Shader.TileMode.MIRROR)
            mPaint.shader = linearGradient
        }else {
            mPaint.shader = null
            mPaint.color = Color.parseColor(mColor)
            mPaint.style = Paint.Style.FILL
        }
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - 12, mPaint)

        //画√
        if (mIsChecked) {
            mPaint.style = Paint.Style.STROKE
            // The gradient of BG_COLOR_BLUE_GRADUAL would otherwise colour the check too.
            mPaint.shader = null
            mPaint.color = Color.WHITE
            if (mColor == BG_COLOR_WHITE)
                mPaint.color = mGray
            // The tick is traced from the translated origin, because a Path starts at (0,0). For a
            // 100x100 view its points land at (25,50), (50,70) and (75,30). The translation comes
            // last so the circles are not moved.
            canvas.translate(mWidth / 2 - 25, mHeight / 2)
            val path = Path()
            path.lineTo(25f, 20f)
            path.lineTo(50f, -20f)
            canvas.drawPath(path, mPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthDesired = suggestedMinimumWidth
        val heightDesired = suggestedMinimumHeight
        val width: Int = measureWidth(widthDesired, widthMeasureSpec)
        val height: Int = measureHeight(heightDesired, heightMeasureSpec)
        // onDraw centres and sizes both circles from these stored values.
        mWidth=width.toFloat()
        mHeight=height.toFloat()
        setMeasuredDimension(width, height)
    }

    fun setChecked(isChecked: Boolean) {
        mIsChecked = isChecked
        invalidate()
    }

    /**
     * Any string other than BG_COLOR_BLUE_GRADUAL must be accepted by Color.parseColor. Otherwise
     * that call throws IllegalArgumentException inside onDraw.
     */
    fun setColor(color: String) {
        mColor = color
        invalidate()
    }

}

/*
 * Shows a downloaded image with numbered circle markers over detected items and lets the user add
 * or remove markers by tapping. loadData fetches the image in a background task and scales each
 * result box into view pixels. It then fills dataCache, which onDraw and togglePoint share. A tap,
 * detected in onTouchEvent, removes the box under it or adds a new one. Every change to the list
 * reports the new count through the optional OnCountChangeCallback.
 */
package com.seltalia.smartscan.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.luck.picture.lib.thread.PictureThreadUtils
import com.seltalia.smartscan.mvp.model.CountBean
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.abs

class MyView : AppCompatImageView {
    /**
     * Down (x1, y1) and up (x2, y2) positions of the current touch, compared on release to tell a
     * tap from a drag.
     */
    private var x1 = 0f
    private var x2 = 0f
    private var y1 = 0f
    private var y2 = 0f
    private var orgX = -1f
    private var orgY = -1f

    /**
     * Marker boxes in view pixels, in drawing order; the position in this list gives each marker
     * its displayed number, starting at 1.
     */
    val dataCache = mutableListOf<MyLocation>()

    // 画笔
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeWidth = 10f
    }
    private var mTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        strokeWidth = 3f
        textAlign = Paint.Align.CENTER
    }

    private var myBean: CountBean? = null
    var mScale = 1f
    /**
     * Size given to a new marker when dataCache is empty; it is copied from the first loaded box
     * and stays 0 until a load with results succeeds.
     */
    var defaultDotWidth = 0
    var defaultDotHeight = 0

    private var mOnCountChangeCallback: OnCountChangeCallback? = null


    constructor(context: Context) : super(context) {
        scaleType = ImageView.ScaleType.FIT_XY
        adjustViewBounds = true
        // Being clickable makes the superclass consume ACTION_DOWN; without that, the following
        // ACTION_UP would not reach onTouchEvent and taps would be lost.
        isClickable = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        scaleType = ImageView.ScaleType.FIT_XY
        adjustViewBounds = true
        isClickable = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        scaleType = ImageView.ScaleType.FIT_XY
        adjustViewBounds = true
        isClickable = true
    }


    private fun togglePoint(x: Int, y: Int) {

        var rectWidth = defaultDotWidth
        var rectHeight = defaultDotHeight

        // Starting distance for the nearest-left-edge search, so a box whose left edge is 1000 px
        // or more from the tap never supplies the size.
        var offsetX = 1000

        // For each box, the hit test uses the size of the box with the closest left edge seen so
        // far, which is not necessarily the current box.
        dataCache.forEach {
            if (abs(it.left.minus(x)) < offsetX) {
                offsetX = abs(it.left.minus(x))
                rectWidth = it.width
                rectHeight = it.height
            }
            // A hit needs the tap within half a size of the box centre on both axes; with left 100
            // and width 40, x 130 gives |130-20-100| = 10 < 20, while x 145 gives 25 and misses.
            if (
                abs(
                    x - rectWidth / 2 - it.left
                ) < rectWidth / 2
                && abs(
                    y - rectHeight / 2 - it.top
                ) < rectHeight / 2
            ) {
                // Returning right after the removal ends the loop before the modified list is
                // iterated again.
                dataCache.remove(it)
                mOnCountChangeCallback?.onCountChange(dataCache.size)
                invalidate()
                return
            }
        }
        // When no box is hit, a new one is centred on the tap, using the nearest box's size, or
        // the default size when the list is empty.
        val myLocation = MyLocation(
            x - rectWidth / 2,
            y - rectHeight / 2,
            rectWidth,
            rectHeight
        )
        dataCache.add(myLocation)
        mOnCountChangeCallback?.onCountChange(dataCache.size)
        invalidate()
    }

    fun loadData(result: CountBean) {
        myBean = result
        PictureThreadUtils.executeByIo(object : PictureThreadUtils.SimpleTask<Bitmap?>() {
            override fun doInBackground(): Bitmap? {
                var url: URL? = null
                try {
                    url = URL(result.innerUrl)
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
                var bmp: Bitmap? = null
                try {
                    // On an IO error the result stays null, and onSuccess then leaves the view
                    // unchanged.
                    val conn = url!!.openConnection() as HttpURLConnection
                    conn.doInput = true
                    conn.connect()
                    val `is` = conn.inputStream
                    bmp = BitmapFactory.decodeStream(`is`)
                    `is`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return bmp
            }

            override fun onSuccess(bitmap: Bitmap?) {
                if (null != bitmap) {
                    setImageBitmap(bitmap)
                    // Result boxes are in bitmap pixels; a 1080-wide display and a 2160-wide
                    // bitmap give 0.5, so left 400 becomes 200. This matches the view only when it
                    // is as wide as the display.
                    mScale = screenWidth.toFloat() / bitmap.width.toFloat()
                    dataCache.clear()
                    result.results.forEach {
                        dataCache.add(
                            MyLocation(
                                (it.location.left * mScale).toInt(),
                                (it.location.top * mScale).toInt(),
                                (it.location.width * mScale).toInt(),
                                (it.location.height * mScale).toInt()
                            )
                        )
                    }
                    if (dataCache.isNotEmpty()) {
                        defaultDotWidth = dataCache[0].width
                        defaultDotHeight = dataCache[0].height
                    }

                    mOnCountChangeCallback?.onCountChange(dataCache.size)
                }
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * 画图
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        for (index in dataCache.indices) {
            val i = index + 1
            val myLocation = dataCache[index]
            val halfWidth = myLocation.width / 2
            val halfHeight = myLocation.height / 2
            // The fill and the outline share mPaint, so its style and colour are set again for
            // each pass.
            mPaint.style = Paint.Style.FILL
            mPaint.color = Color.parseColor("#80000000")
            // The radius is half the box width; the height only positions the centre and the text.
            canvas?.drawCircle(
                (myLocation.left + halfWidth).toFloat(),
                (myLocation.top + halfHeight).toFloat(),
                myLocation.width.toFloat() / 2,
                mPaint
            )
            mPaint.style = Paint.Style.STROKE
            mPaint.color = Color.BLUE
            canvas?.drawCircle(
                (myLocation.left + halfWidth).toFloat(),
                (myLocation.top + halfHeight).toFloat(),
                myLocation.width.toFloat() / 2,
                mPaint
            )
            // Text size is half the width, and the baseline sits a third of the half-height below
            // the centre; width and height 60 give size 30 and a baseline 10 px down, roughly
            // centring the digits.
            mTextPaint.textSize = myLocation.width.toFloat() / 2
            canvas?.drawText(
                "$i",
                (myLocation.left + halfWidth).toFloat(),
                (myLocation.top + halfHeight + halfHeight / 3).toFloat(),
                mTextPaint
            )
        }
    }

    /**
     * Display width in pixels, read on each access and used as the numerator of the load scale.
     */
    val screenWidth: Int
        get() {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return windowManager.defaultDisplay.width
        }

    /**
     * Marker box given as its top-left corner and size in view pixels.
     */
    data class MyLocation(val left: Int, val top: Int, val width: Int, val height: Int, var isHighLight: Boolean = false)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    x1 = event.x
                    y1 = event.y
                }

                MotionEvent.ACTION_UP -> {
                    x2 = event.x
                    y2 = event.y
                    // The touch counts as a tap only if it moved less than CLICK_LIMIT pixels on
                    // both axes between down and up.
                    if (abs(x1 - x2) < CLICK_LIMIT && abs(y1 - y2) < CLICK_LIMIT) {
                        orgX = event.x
                        orgY = event.y
                        togglePoint(orgX.toInt(), orgY.toInt())
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private val CLICK_LIMIT = 5

    /**
     * Receives the size of dataCache after every load, addition or removal.
     */
    interface OnCountChangeCallback {
        fun onCountChange(count: Int)
    }

    fun setOnCountChangeCallback(onCountChangeCallback: OnCountChangeCallback) {
        mOnCountChangeCallback = onCountChangeCallback
    }
}

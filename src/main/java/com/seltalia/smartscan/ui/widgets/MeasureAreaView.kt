/*
 * Lets the user tap points on an image to outline a polygon, then draws the filled shape with
 * labelled, selectable edges. Taps add points to dataCache. Each onDraw joins the point centers,
 * snaps the last point onto the first when they nearly meet, marks the shape closed and builds
 * lineCache with one edge per pair of points. Once the shape is closed, taps select edges instead
 * of adding points. setOneLineLength passes the points and one known edge length to
 * PolygonCalculator, whose segments become edge labels and whose area getResult formats.
 */
package com.seltalia.smartscan.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.DimensionUtils
import com.seltalia.smartscan.utils.PolygonCalculator
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

/**
 * @desc: 量取面积控件
 */
@SuppressLint("ClickableViewAccessibility")
class MeasureAreaView : AppCompatImageView {
    /**
     * Distance in px, on both left and top, under which the last point snaps onto the first and
     * closes the shape; e.g. first at (100, 200) and last at (112, 190) differ by 12 and 10, so
     * they snap.
     */
    private val DRAW_OFFSET = 20
    private val CLICK_LIMIT = 5

    /**
     * Unit suffix added to edge labels and to the area string; it stays empty until setData or
     * setOneLineLength supplies one.
     */
    private var lineTextUnit = ""

    //原始数据
    val dataCache = mutableListOf<MyLocation>()

    //原始数据Pool
    private val forwardCache = mutableListOf<MyLocation>()

    //线数据
    val lineCache = mutableListOf<LineLocation>()

    //xy转换工具类 用于计算面积
    private val polygonCalculator = PolygonCalculator()

    /**
     * One paint is shared by every drawing step, so each step sets its own color and style first;
     * the previous step leaves them changed.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Set by the snap in onDraw or by setData; while true, taps select edges instead of adding
     * points.
     */
    private var isClose = false

    /**
     * Pointer position at ACTION_DOWN (x1, y1) and at ACTION_UP (x2, y2), compared to tell a tap
     * from a drag.
     */
    private var x1 = 0F
    private var y1 = 0F
    private var x2 = 0F
    private var y2 = 0F

    /**
     * Reused outline path, reset at the start of each onDraw.
     */
    private val mPath = Path()

    private var mOnMeasureAreaListener: OnMeasureAreaListener? = null


    /**
     * Every constructor runs initPaint and then initTouch, so paint and tap handling are ready
     * however the view is created.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
        initTouch()
    }

    constructor(context: Context) : super(context) {
        initPaint()
        initTouch()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
        initTouch()
    }

    /**
     * Default blue fill; the 4 px stroke width applies to the point rings and edge lines drawn in
     * STROKE style.
     */
    private fun initPaint() {
        mPaint.color = Color.parseColor("#2C83FF")
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 4F
    }

    private fun initTouch() {
        // The listener returns true for every event, so the view takes the whole gesture and the
        // image view's own click handling does not run.
        setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    x1 = event.x
                    y1 = event.y
                }
                MotionEvent.ACTION_UP -> {
                    x2 = event.x
                    y2 = event.y
                    if (isClose) {
                        var has = false
                        // Clears every highlight, then highlights only the first edge whose stored
                        // bounds contain the release point and reports its index; a tap outside
                        // all edges leaves none highlighted.
                        lineCache.forEachIndexed { index, line ->
                            val rectF = line.rectF
                            line.isHighLight = false
                            if (!has && rectF!!.contains(x2, y2)) {
                                has = true
                                lineCache[index].isHighLight = true
                                mOnMeasureAreaListener?.onClickLine(index)
                            }
                        }

                        invalidate()
                    } else {
                        // Movement under CLICK_LIMIT (5 px) on both axes counts as a tap that adds
                        // a point.
                        if (abs(x1 - x2) < CLICK_LIMIT && abs(y1 - y2) < CLICK_LIMIT) {
                            addPoint(event.x.toInt(), event.y.toInt())
                        }
                    }
                }
            }
            true
        }
    }

    //添加面控
    private fun addPoint(x: Int, y: Int) {
        // Stores a 30 by 30 box centered on the tap, so left + width / 2 gives back the tapped x;
        // e.g. a tap at (200, 300) gives left 185, top 285.
        val myLocation = MyLocation(x - 15, y - 15, 30, 30)
        dataCache.add(myLocation)
        // A new point ends the redo history, as in clearData.
        forwardCache.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Closed state before this pass. Edges are rebuilt only while this is false, so once
        // closed, lineCache with its labels, highlights and bounds survives later redraws.
        val wasClosed = isClose
        mPath.reset()

        dataCache.forEachIndexed { index, myLocation ->
            //最后一个点靠近第一个点时，吸附到第一个点并闭合
            val me: MyLocation = if (index > 1 && index == dataCache.size - 1) {
                val first = dataCache[0]
                if (abs(myLocation.left - first.left) < DRAW_OFFSET
                    && abs(myLocation.top - first.top) < DRAW_OFFSET) {
                    isClose = true
                    // Replaces the last entry with the first point itself, so the stored outline
                    // ends exactly where it began.
                    dataCache[index] = first
                    first
                } else {
                    myLocation
                }
            } else {
                myLocation
            }

            if (index == 0) {
                mPath.moveTo((me.left + me.width / 2).toFloat(), (me.top + me.height / 2).toFloat())
            } else {
                mPath.lineTo((me.left + me.width / 2).toFloat(), (me.top + me.height / 2).toFloat())
            }
        }
        // onClose or onNoClose is called on every redraw, not only when the closed state changes.
        if (isClose) {
            mPath.close()
            mPaint.style = Paint.Style.FILL

            mPaint.color = context.resources.getColor(R.color.ban_transparent)
            canvas?.drawPath(mPath, mPaint)

            mOnMeasureAreaListener?.onClose()

        } else {
            mOnMeasureAreaListener?.onNoClose()
        }
        if (!wasClosed) lineCache.clear()
        dataCache.forEachIndexed { index, location ->
            val x = index + 1
            if (!wasClosed) {
                //添加线段
                if (x <= dataCache.size - 1) {
                    // When closed, the last edge points back to index 0, which is the same
                    // position as the snapped last entry; n points give n - 1 edges, e.g. four
                    // taps with the fourth snapped onto the first give a three-edge triangle.
                    val next = if (x == dataCache.size - 1 && isClose) 0 else x
                    val nextLocation = dataCache[next]
                    val line = LineLocation(
                        ((location.left + location.width / 2)).toFloat(),
                        ((location.top + location.width / 2)).toFloat(),
                        ((nextLocation.left + location.width / 2)).toFloat(),
                        ((nextLocation.top + location.width / 2)).toFloat()
                    )
                    lineCache.add(line)
                }

                // Points are drawn as a white disc with a blue ring of radius width / 2 only while
                // the shape is open; the closing pass and later ones show only the fill and edges.
                if (!isClose) {
                    //画点
                    mPaint.style = Paint.Style.FILL
                    mPaint.color = Color.WHITE
                    canvas?.drawCircle(
                        (location.left + location.width / 2).toFloat(),
                        (location.top + location.height / 2).toFloat(),
                        location.width.toFloat() / 2,
                        mPaint
                    )
                    mPaint.style = Paint.Style.STROKE
                    mPaint.color = Color.parseColor("#2C83FF")
                    canvas?.drawCircle(
                        (location.left + location.width / 2).toFloat(),
                        (location.top + location.height / 2).toFloat(),
                        location.width.toFloat() / 2,
                        mPaint
                    )
                }
            }
        }
        // Edges are drawn after the fill so they lie on top of it.
        drawLine(canvas)


    }

    //画线 写线上文字
    private fun drawLine(canvas: Canvas?) {
        // Edges are drawn on every redraw, open or closed, in red when highlighted and blue
        // otherwise.
        lineCache.forEachIndexed { index, it ->
            val color = if (lineCache[index].isHighLight) {
                Color.RED
            } else {
                Color.parseColor("#2C83FF")
            }
            mPaint.color = color

            mPaint.style = Paint.Style.STROKE

            val path = Path()
            val rect = RectF()
            path.moveTo(it.startX, it.startY)
            path.lineTo(it.endX, it.endY)
            canvas?.drawPath(path, mPaint)

            mPaint.style = Paint.Style.FILL

            //写上线文字
            val textL = it.text
            mPaint.textSize = DimensionUtils.dp2px(14).toFloat()
            // Each labelled edge calls onSet on every redraw; the label starts at half the edge's
            // horizontal span along the path and is offset -10 px from it.
            textL?.let { text ->
                mOnMeasureAreaListener?.onSet()

                val start = if (it.startX > it.endX) it.startX else it.endX
                val end =
                    if (it.startX > it.endX) it.endX else it.startX
                canvas?.drawTextOnPath(
                    text,
                    path,
                    (start - end) / 2,
                    -10f,
                    mPaint
                )
            }

            // The edge's exact bounds are stored for the tap hit test in initTouch, so an edge can
            // be selected only after it has been drawn once.
            path.computeBounds(rect, true)
            lineCache[index].rectF = rect
        }

    }

    /**
     * Rounds to two decimals with US symbols so the decimal separator is always '.', which toFloat
     * can parse; e.g. 3.14159 becomes "3.14" and then 3.14F.
     */
    private fun formatFloat(f: Double): Float {
        return DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(f).toFloat()
    }

    /**
     * Callbacks fired from onDraw, drawLine and the touch handler.
     */
    interface OnMeasureAreaListener {
        fun onClose()
        fun onNoClose()
        fun onSet()
        fun onNoSet()
        fun onClickLine(index: Int)
    }

    fun setOnMeasureAreaListener(onMeasureAreaListener: OnMeasureAreaListener) {
        mOnMeasureAreaListener = onMeasureAreaListener
    }

    //后退
    fun back() {
        // Undo: the removed point goes onto the redo stack, and the shape is reopened so the next
        // onDraw rebuilds the edges from the remaining points.
        if (dataCache.isEmpty()) return

        forwardCache.add(dataCache[dataCache.size - 1])
        dataCache.removeAt(dataCache.size - 1)
        lineCache.clear()
        isClose = false

        invalidate()
    }

    //前进
    fun forward() {
        // Redo takes the most recently undone point; onDraw then rebuilds the edges and may snap
        // closed again if that point lies near the first.
        if (forwardCache.isEmpty()) return

        isClose = false

        dataCache.add(forwardCache[forwardCache.size - 1])
        forwardCache.removeAt(forwardCache.size - 1)
        invalidate()
    }


    //清空数据
    fun clearData() {
        // Clears the redo history too, so forward has nothing to restore afterward.
        forwardCache.clear()
        dataCache.clear()
        lineCache.clear()
        isClose = false

        invalidate()
    }

    fun getResult(): String {
        // Reads the area held by polygonCalculator, so it reflects the last setOneLineLength call;
        // e.g. area 12.5 with unit m gives "12.5m²".
        return "${formatFloat(polygonCalculator.area)}${lineTextUnit}²"
    }

    fun getUnitStr() = lineTextUnit

    fun setData(_dataCache: List<MyLocation>, _lineCache: List<LineLocation>, unit: String) {
        // Restores a finished shape: with isClose true, onDraw keeps the given lines as they are
        // and draws no point markers.
        isClose = true
        dataCache.clear()
        lineCache.clear()

        dataCache.addAll(_dataCache)
        lineCache.addAll(_lineCache)

        lineTextUnit = unit

        invalidate()
    }

    fun setOneLineLength(index: Int, value: Int, lineTextUnit: String) {
        // Feeds each stored point's top-left corner to the calculator, including the trailing copy
        // of the first point in a closed shape.
        polygonCalculator.resetValues()
        polygonCalculator.clearPoints()
        dataCache.forEach {
            polygonCalculator.addPoint(it.left.toDouble(), it.top.toDouble())
        }

        this.lineTextUnit = lineTextUnit

        // Subtracting 15, half the 30 px point box, turns the edge's center coordinates back into
        // the top-left corners added above; e.g. a center at 200 gives 185.
        polygonCalculator.setValues(
            lineCache[index].startX.toDouble() - 15,
            lineCache[index].startY.toDouble() - 15,
            lineCache[index].endX.toDouble() - 15,
            lineCache[index].endY.toDouble() - 15,
            value.toDouble()
        )

        // Each edge label is the fifth value of the matching segment plus the unit, so segments
        // needs at least as many rows as lineCache.
        val segments = polygonCalculator.segments
        lineCache.forEachIndexed { i, it ->
            it.text = segments[i][4].toString() + lineTextUnit
        }

        invalidate()
    }

    /**
     * One edge between two point centers; isHighLight, rectF and text are filled in later by the
     * touch handler, drawLine and setOneLineLength.
     */
    class LineLocation(
        val startX: Float,
        val startY: Float,
        val endX: Float,
        val endY: Float,
        var isHighLight: Boolean = false,
        var rectF: RectF? = null,
        var text: String? = null,
    ) : Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; the highlight flag is a byte,
         * 1 for true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(RectF::class.java.classLoader),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(startX)
            parcel.writeFloat(startY)
            parcel.writeFloat(endX)
            parcel.writeFloat(endY)
            parcel.writeByte(if (isHighLight) 1 else 0)
            parcel.writeParcelable(rectF, flags)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LineLocation> {
            override fun createFromParcel(parcel: Parcel): LineLocation {
                return LineLocation(parcel)
            }

            override fun newArray(size: Int): Array<LineLocation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A point stored as its touch box; the center of the box is the polygon vertex.
     */
    class MyLocation(val left: Int, val top: Int, val width: Int, val height: Int) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(left)
            parcel.writeInt(top)
            parcel.writeInt(width)
            parcel.writeInt(height)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MyLocation> {
            override fun createFromParcel(parcel: Parcel): MyLocation {
                return MyLocation(parcel)
            }

            override fun newArray(size: Int): Array<MyLocation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Bundles points, edges, unit and result string so a measurement can travel in a Parcel;
     * either list may be null.
     */
    class AreaData(
        val dataCache: ArrayList<MyLocation>?,
        val lineCache: ArrayList<LineLocation>?,
        val unit: String?,
        val result: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(MyLocation.CREATOR),
            parcel.createTypedArrayList(LineLocation.CREATOR),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        /**
         * Write order must match the Parcel constructor: points, edges, unit, then result.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(dataCache)
            parcel.writeTypedList(lineCache)
            parcel.writeString(unit)
            parcel.writeString(result)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AreaData> {
            override fun createFromParcel(parcel: Parcel): AreaData {
                return AreaData(parcel)
            }

            override fun newArray(size: Int): Array<AreaData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

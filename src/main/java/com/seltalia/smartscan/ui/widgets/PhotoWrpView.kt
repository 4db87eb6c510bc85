/*
 * Displays a photo scaled to one of four size presets and centred in the view, framed by gray
 * dimension guides with a text label on each side and, optionally, three rotated watermark lines.
 * onMeasure records the view size. setBitmap then calls calculatePosition, which derives the
 * target pixel size from that width and the preset and sets the four labels, and getNewBitmap
 * scales the bitmap to that size. onDraw reads the mBitmap, mPhotoSize and labels that setBitmap
 * left, so setBitmap must follow measuring for anything to appear. turnOnWaterMark only toggles
 * the watermark flag and redraws.
 */
package com.seltalia.smartscan.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View


/**
 * 带有水印的照片
 */
class PhotoWrpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Shared by the bitmap draw and every guide line, as a gray 2 px stroke.
     */
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keeps the default left alignment, so watermark text starts at its anchor point instead of
     * centring on it.
     */
    private var mWaterMarkPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var mTopStr:String?=null
    private var mBottomStr:String?=null
    private var mLeftStr:String?=null
    private var mRightStr:String?=null
    private var mWidth = 0f
    private var mHeight = 0f
    private val mPaintWidth = 2f
    private var mBitmap:Bitmap?=null
    private var mPhotoSize:IntArray?=null
    private var mWaterMarkOnOff=false

    /**
     * The size code read by calculatePosition. Only PHOTO_INCH_ONE, PHOTO_INCH_TWO,
     * PHOTO_INCH_BIG_ONE and PHOTO_INCH_SMALL_TWO yield a non-zero size.
     */
    private var mCurrentPhotoInch = PHOTO_INCH_ONE

    companion object{
        const val PHOTO_INCH_ONE = 1
        const val PHOTO_INCH_TWO = 2
        const val PHOTO_INCH_BIG_ONE = 3
        const val PHOTO_INCH_SMALL_TWO = 5
        const val WATER_MARK_STR="保存后不显示此文字"
    }

    init {
        mPaint.strokeWidth = mPaintWidth
        mPaint.color = Color.GRAY
        mPaint.style = Paint.Style.STROKE

        //正常字体
        mTextPaint.strokeWidth = 1f
        mTextPaint.textSize = dp2px(context, 12f)
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = Color.GRAY
        mTextPaint.style = Paint.Style.FILL

        //水印
        mWaterMarkPaint.strokeWidth = 10f
        mWaterMarkPaint.textSize = dp2px(context, 18f)
        mWaterMarkPaint.color = Color.GRAY
        mWaterMarkPaint.style = Paint.Style.FILL
    }

    /**
     * Multiplies by scaledDensity, so sizes follow the user's font scale as well as screen
     * density. With scaledDensity 3, 12 gives 36.5.
     */
    private fun dp2px(context: Context, dpValue: Float): Float {
        val scale = context.resources.displayMetrics.scaledDensity
        return dpValue * scale + 0.5f
    }

    /**
     * EXACTLY and AT_MOST both return the spec size, UNSPECIFIED returns the larger of spec size
     * and default, and any other mode returns the default.
     */
    private fun measureHeight(measureSpec: Int, defaultHeight: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            MeasureSpec.AT_MOST -> {
                specSize
            }
            MeasureSpec.UNSPECIFIED -> {
                maxOf(defaultHeight, specSize)
            }
            else -> {
                defaultHeight
            }
        }
    }

    private fun measureWidth(measureSpec: Int, defaultWidth: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            MeasureSpec.AT_MOST -> {
                specSize
            }
            MeasureSpec.UNSPECIFIED -> {
                maxOf(defaultWidth, specSize)
            }
            else -> {
                defaultWidth
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setBitmap has run with a bitmap it could scale. That call also
        // fills mPhotoSize and the four labels, so the !! uses below rely on this order.
        if(mBitmap==null)
            return
        // Centres the photo. With a 1000x1200 view and a 600x840 photo, mLeft is 200 and mTop is
        // 180.
        val mLeft = (mWidth - mPhotoSize!![0]) / 2
        val mTop = (mHeight - mPhotoSize!![1]) / 2
        val mRightRect = mPhotoSize!![0] + mLeft
        val mBottomRect = mPhotoSize!![1] + mTop
        val dst = Rect(mLeft.toInt(), mTop.toInt(), mRightRect.toInt(), mBottomRect.toInt())
        // The source is the whole scaled bitmap, which getNewBitmap sized to mPhotoSize.
        val src = Rect(0, 0, mPhotoSize!![0], mPhotoSize!![1])
        canvas.drawBitmap(mBitmap!!, src, dst, mPaint)

        //第一条线
        canvas.drawLine(mLeft, mTop - 50, mLeft, mTop, mPaint)
        canvas.drawLine(mLeft, mTop - 40, mLeft + mPhotoSize!![0] / 3, mTop - 40, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0] / 3 * 2, mTop - 40, mLeft + mPhotoSize!![0], mTop - 40, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0], mTop - 50, mLeft + mPhotoSize!![0], mTop, mPaint)
        canvas.drawText(mTopStr!!, mWidth / 2, mTop - 30, mTextPaint)

        //第二条线
        canvas.drawLine(mLeft + mPhotoSize!![0], mTop, mLeft + mPhotoSize!![0] + 50, mTop, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0] + 40, mTop, mLeft + mPhotoSize!![0] + 40, mTop + mPhotoSize!![1] / 3, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0], mTop + mPhotoSize!![1], mLeft + mPhotoSize!![0] + 50, mTop + mPhotoSize!![1], mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0] + 40, mTop + mPhotoSize!![1] / 3 * 2, mLeft + mPhotoSize!![0] + 40, mTop + mPhotoSize!![1], mPaint)
        // The label is rotated -90 degrees about its anchor so it reads bottom to top. mHeight/2
        // is the photo's vertical centre because the photo is centred.
        drawAngleText(canvas, mRightStr!!, mLeft + mPhotoSize!![0] + 50, mHeight / 2, mTextPaint, -90f)

        //第三条线
        canvas.drawLine(mLeft, mTop + mPhotoSize!![1], mLeft, mTop + mPhotoSize!![1] + 50, mPaint)
        canvas.drawLine(mLeft, mTop + mPhotoSize!![1] + 40, mLeft + mPhotoSize!![0] / 3, mTop + mPhotoSize!![1] + 40, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0] / 3 * 2, mTop + mPhotoSize!![1] + 40, mLeft + mPhotoSize!![0], mTop + mPhotoSize!![1] + 40, mPaint)
        canvas.drawLine(mLeft + mPhotoSize!![0], mTop + mPhotoSize!![1], mLeft + mPhotoSize!![0], mTop + mPhotoSize!![1] + 50, mPaint)
        canvas.drawText(mBottomStr!!, mWidth / 2, mTop + mPhotoSize!![1] + 50, mTextPaint)

        //第四条线
        canvas.drawLine(mLeft - 50, mTop, mLeft, mTop, mPaint)
        canvas.drawLine(mLeft - 40, mTop, mLeft - 40, mTop + mPhotoSize!![1] / 3, mPaint)
        canvas.drawLine(mLeft - 40, mTop + mPhotoSize!![1] / 3 * 2, mLeft - 40, mTop + mPhotoSize!![1], mPaint)
        canvas.drawLine(mLeft - 50, mTop + mPhotoSize!![1], mLeft, mTop + mPhotoSize!![1], mPaint)
        drawAngleText(canvas, mLeftStr!!, mLeft - 30, mHeight / 2, mTextPaint, -90f)

        //水印
        if (!mWaterMarkOnOff)
            return
        // Three parallel copies rotated -30 degrees, each starting a sixth of the photo width in,
        // at 3/6, 4/6 and 5/6 of its height. For an 840 px photo that is 420, 560 and 700 px below
        // mTop.
        drawAngleText(canvas, WATER_MARK_STR, mLeft + mPhotoSize!![0] / 6, mTop + mPhotoSize!![1] / 6 * 3, mWaterMarkPaint, -30f)
        drawAngleText(canvas, WATER_MARK_STR, mLeft + mPhotoSize!![0] / 6, mTop + mPhotoSize!![1] / 6 * 4, mWaterMarkPaint, -30f)
        drawAngleText(canvas, WATER_MARK_STR, mLeft + mPhotoSize!![0] / 6, mTop + mPhotoSize!![1] / 6 * 5, mWaterMarkPaint, -30f)
    }

    /**
     * 画角度文字
     *
     * @param canvas 画布
     * @param text 文本
     * @param x x坐标
     * @param y y坐标
     * @param paint 画笔
     * @param degrees 旋转角度
     */
    private fun drawAngleText(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
        degrees: Float
    ) {
        // Rotating about (x,y) and then back again keeps the turn local to this text. A zero angle
        // skips both rotations.
        if (degrees != 0f) {
            canvas.rotate(degrees, x, y)
        }
        canvas.drawText(text, x, y, paint)
        if (degrees != 0f) {
            canvas.rotate(-degrees, x, y)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = suggestedMinimumWidth
        val heightSize = suggestedMinimumHeight
        val width: Int = measureWidth(widthMeasureSpec, widthSize)
        val height: Int = measureHeight(heightMeasureSpec, heightSize)

        // Stored for calculatePosition and for centring in onDraw. mPhotoSize is not recomputed
        // here, so after a size change the old photo size stays until setBitmap runs again.
        mWidth=width.toFloat()
        mHeight=height.toFloat()

        setMeasuredDimension(width, height)
    }

    /**
     * 设置图片
     */
    fun setBitmap(bitmap: Bitmap?,photoInch:Int){
        // A null bitmap leaves the current photo and labels unchanged.
        if(bitmap==null)
            return
        // Sizes come from mWidth, so this needs a measured view. Before measuring, or for an
        // unknown size code, the target size is 0 x 0 and no photo is drawn.
        mCurrentPhotoInch=photoInch
        mPhotoSize=calculatePosition()
        mPhotoSize?.let {
            mBitmap=if (it[0] > 0 && it[1] > 0) getNewBitmap(bitmap, it[0], it[1]) else null
        }
        invalidate()
    }

    /**
     * 获取缩放后的图片
     */
    private fun getNewBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 得到图片的宽，高
        val width = bitmap.width
        val height = bitmap.height
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * 获取宽度高度
     */
    private fun calculatePosition():IntArray{
        // Both stay 0 for an unrecognised code, and the labels from the previous call are left as
        // they were.
        var width=0
        var height=0
       when(mCurrentPhotoInch){
           PHOTO_INCH_ONE->{
               // The four strings set in each branch are the labels onDraw prints on the top,
               // bottom, left and right guides.
               mTopStr="295px"
               mBottomStr="25mm"
               mLeftStr="35mm"
               mRightStr="413px"
               // Every known code takes 60% of the view width. Height is 1.4 times that for
               // PHOTO_INCH_ONE and PHOTO_INCH_SMALL_TWO, and 1.45 times for PHOTO_INCH_TWO and
               // PHOTO_INCH_BIG_ONE. For a 1080 px view, PHOTO_INCH_ONE gives 648x907 and
               // PHOTO_INCH_TWO gives 648x939.
               width=(mWidth*0.6).toInt()
               height=(width*1.4).toInt()
           }
           PHOTO_INCH_TWO->{
               mTopStr="413px"
               mBottomStr="35mm"
               mLeftStr="49mm"
               mRightStr="579px"
               width=(mWidth*0.6).toInt()
               height=(width*1.45).toInt()
           }
           PHOTO_INCH_BIG_ONE->{
               mTopStr="390px"
               mBottomStr="33mm"
               mLeftStr="48mm"
               mRightStr="567px"
               width=(mWidth*0.6).toInt()
               height=(width*1.45).toInt()
           }
           PHOTO_INCH_SMALL_TWO->{
               mTopStr="413px"
               mBottomStr="35mm"
               mLeftStr="45mm"
               mRightStr="531px"
               width=(mWidth*0.6).toInt()
               height=(width*1.4).toInt()
           }
       }
        return intArrayOf(width,height)
    }

    /**
     * 设置水印开关
     */
    fun turnOnWaterMark(isTurnOn:Boolean){
        // Only onDraw reads this flag. The watermark appears only while a bitmap is shown, since
        // onDraw returns earlier without one.
        mWaterMarkOnOff=isTurnOn
        invalidate()
    }
}

/*
 * Draws the four corner brackets of a scan frame as stroked L-shaped lines, with line width and
 * color read from XML attributes. onLayout stores the measured size. Each onDraw derives the frame
 * from that size, rebuilds the corner path and strokes it. The frame either fills the view inset
 * by 10 on every side or, in square mode, is the largest square that fits that inset, centered in
 * the view. setIsSquare switches between the modes and redraws.
 */
package com.seltalia.smartscan.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.seltalia.smartscan.R;

/**
 * 描述:  扫一扫样式
 */
public class ScanRectView extends View {

    private Paint mPaint;  //画笔对象

    private Path mLinePath;   //四条小线段的路径

    private Rect mFrame;  //画笔框

    private int lineWidth;  //画笔线条宽度

    private int lineColor; //画笔颜色

    private int measuredHeight; //View的高度

    private int measuredWidth; //View的宽度

    private boolean isSquare = false;  //画笔框是否是正方形模式

    private float mCornerLineLen; //小线段长度

    /**
     * Each bracket arm is this fraction of the frame width, so the arms grow with the frame.
     */
    private float mCornerLineLenRatio = 0.05f; //小线段长度占打线段的比例

    public ScanRectView(Context context) {
        this(context, null);
    }

    public ScanRectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取用户自定义的属性值
        initTypedArray(context, attrs);

        init();
    }

    /**
     * 画框
     */
    private void drawRect(Canvas canvas) {
        int height = measuredHeight - 10;
        int width = measuredWidth  - 10;

        if (isSquare) {  //如果是正方形
            // Example for a 1080x600 view: width 1070, height 590, so min is 590. Then l =
            // (1080-590)/2 = 245 and t = (600-590)/2 = 5, giving the frame (245,5)-(835,595).
            int min = width > height ? height : width;
            int l = (measuredWidth - min) / 2;
            int t = (measuredHeight - min) / 2;
            mFrame = new Rect(l, t, l + min, t + min);
        } else {   //如果不是正方形
            //四边各向内缩进10
            mFrame = new Rect(10, 10, width, height);
        }

        //初始化框的四条小线段路径
        initBoundary();

        if (mFrame == null || mLinePath == null) return;
        canvas.drawPath(mLinePath, mPaint);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   //抗锯齿
        // The stroke is centered on the path, so half the line width lies outside the frame edges;
        // the 10px inset keeps lines up to 20px wide inside the view.
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(lineColor);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    private void initBoundary() {
        if (mLinePath != null){
            mLinePath.reset();
        }
        // The square example above gives arms of 0.05 × 590 = 29.5px.
        mCornerLineLen = mCornerLineLenRatio * mFrame.width();
        mLinePath = new Path();
        //脚
        mLinePath.moveTo(mFrame.left, mFrame.top + mCornerLineLen);
        mLinePath.lineTo(mFrame.left, mFrame.top);
        mLinePath.lineTo(mFrame.left + mCornerLineLen, mFrame.top);

        //脚
        mLinePath.moveTo(mFrame.right - mCornerLineLen, mFrame.top);
        mLinePath.lineTo(mFrame.right, mFrame.top);
        mLinePath.lineTo(mFrame.right, mFrame.top + mCornerLineLen);

        //脚
        mLinePath.moveTo(mFrame.right, mFrame.bottom - mCornerLineLen);
        mLinePath.lineTo(mFrame.right, mFrame.bottom);
        mLinePath.lineTo(mFrame.right - mCornerLineLen, mFrame.bottom);

        //脚
        mLinePath.moveTo(mFrame.left + mCornerLineLen, mFrame.bottom);
        mLinePath.lineTo(mFrame.left, mFrame.bottom);
        mLinePath.lineTo(mFrame.left, mFrame.bottom - mCornerLineLen);
    }

    //获取用户自定义的属性值
    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanRectView);

        // The fallback of 5 is in pixels, not dp.
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.ScanRectView_scanRectLineWidth, 5);

        lineColor = typedArray.getColor(R.styleable.ScanRectView_lineColor, context.getResources().getColor(R.color.main_mints));

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRect(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached here because drawRect reads these fields, not the view's getters.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置是否是正方形
     *
     * @param square
     */
    public void setIsSquare(boolean square) {
        // An unchanged value returns early, which avoids a needless redraw.
        if (this.isSquare == square) return;
        this.isSquare = square;
        invalidate();
    }
}

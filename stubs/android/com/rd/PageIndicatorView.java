// A stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), not that library, which no
// registry serves here: a row of dots, the selected one drawn in full colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // This stub reads no piv_ attributes from XML, unlike PageIndicatorView.
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    private float radius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = radius();
        int width = (int) (count * 2 * r + Math.max(0, count - 1) * 2 * r) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * r) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float total = count * 2 * r + Math.max(0, count - 1) * 2 * r;
        float x = (getWidth() - total) / 2f + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x, y, r, paint);
            x += 4 * r;
        }
    }
}

/*
 * Draws a dark overlay over the whole view with a rounded clear cutout around another view, places
 * a guide image above that cutout, and hides itself on the first touch. setView must run after the
 * target view is laid out, so that its window-global bounds are known. onDraw then shapes the
 * cutout from those bounds and the fillet radius. While isHoldUpTouch is true, any touch saves a
 * preference flag and sets the view GONE, and only touches inside the stored bounds are passed to
 * the default handling.
 */
package com.seltalia.smartscan.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seltalia.smartscan.R;
import com.seltalia.smartscan.utils.TrayStore;
import com.seltalia.smartscan.utils.ScreenUtils;

public class MaskPierceView extends View {

    private final Paint paint = new Paint();
    private float top;
    private float left;
    private float right;
    private float bottom;
    private float fillet;
    private Path mPath = new Path();
    private boolean isHoldUpTouch = true;


    public MaskPierceView(Context context) {
        this(context, null);
    }

    public MaskPierceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean isHoldUpTouch() {
        return isHoldUpTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);//填充
        paint.setColor(Color.parseColor("#B8000000"));
        // The clear area extends 14px above and 20px below the target's bounds, while the touch
        // test uses the bounds without this padding.
        RectF rectF = new RectF(left, top - 14.0F, right, bottom + 20.0F);

        // This rect has zero height, so it adds no area; the fill comes from the inverse fill type
        // below. The path is rebuilt on each draw so only the current cutout stays clear.
        mPath.reset();
        mPath.addRect(0, 0, ScreenUtils.getScreenWidth(getContext()), 0, Path.Direction.CCW);
        mPath.addRoundRect(rectF, fillet, fillet, Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, paint);


        Bitmap scrBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_guide_main);
        Matrix matrix = new Matrix();
        // The image's top-left goes half its width plus 200 left of the cutout's right edge, and
        // its height plus 100 above the cutout's top. For example, right 900, width 400, top 1000
        // and height 300 give (500, 600). Half the width uses integer division.
        matrix.postTranslate(right-(scrBitmap.getWidth()/2+200),
                this.top -scrBitmap.getHeight()-100.0F);
        canvas.drawBitmap(scrBitmap, matrix, paint);
        // The bitmap is decoded again on every draw and released right after drawing.
        scrBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isHoldUpTouch) {
            TrayStore.INSTANCE.getTray().put("first_newcamera", true);
            setVisibility(View.GONE);
            // In both branches the flag is already stored and the view hidden; touches outside the
            // bounds are consumed here by returning true.
            if (event.getX() >= left && event.getX() <= right && event.getY() >= top && event.getY() <= bottom) {
                //处理透明区域触摸事件
                return super.onTouchEvent(event);
            }
            return true;
        }
        return super.onTouchEvent(event);


    }

    public void setHoldUpTouch(boolean holdUpTouch) {
        isHoldUpTouch = holdUpTouch;
    }

    public void setView(View view, float fillet) {
        if (view == null) return;
        Rect rect = new Rect();
        // These bounds are in window coordinates; until setView runs, all four edges and the
        // fillet stay 0.
        view.getGlobalVisibleRect(rect);
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;

        this.fillet = fillet;
    }
}

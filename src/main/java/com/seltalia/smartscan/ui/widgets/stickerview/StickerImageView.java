package com.seltalia.smartscan.ui.widgets.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A sticker picture: while it can be touched, one finger moves it and two fingers scale and turn
 * it. The hint items are the dashed frame around the picture, the control items its corner marks.
 */
public class StickerImageView extends AppCompatImageView {

    private final Matrix stickerMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean canTouch = false;
    private boolean hintItemsHidden = false;
    private boolean controlItemsHidden = false;

    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    private boolean moved;

    public StickerImageView(Context context) {
        super(context);
        // Only the MATRIX scale type draws through setImageMatrix; any other type ignores
        // stickerMatrix.
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        // Dashes 6 dp long with 4 dp gaps.
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    public boolean getCanTouch() {
        return canTouch;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setHintItemsHidden(boolean hidden) {
        hintItemsHidden = hidden;
        invalidate();
    }

    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unmoved, at its natural size with its top-left at the view's
        // origin.
        stickerMatrix.reset();
        setImageMatrix(stickerMatrix);
    }

    /** The picture's bounds on screen, or null without a picture. */
    private float[] corners() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // The corners go clockwise from the top-left as x, y pairs; mapping them through the
        // matrix makes the frame follow every move, scale and turn.
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        stickerMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] pts = corners();
        if (pts == null) {
            return;
        }
        if (!hintItemsHidden) {
            for (int i = 0; i < 4; i++) {
                // j wraps to 0, so the fourth side joins the last corner back to the first.
                int j = (i + 1) % 4;
                canvas.drawLine(pts[2 * i], pts[2 * i + 1], pts[2 * j], pts[2 * j + 1], framePaint);
            }
        }
        if (!controlItemsHidden) {
            float radius = 5 * getResources().getDisplayMetrics().density;
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius, cornerPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the sticker cannot be touched, the view handles touches as usual.
        if (!canTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes this a gesture, so lifting it will not count as a click.
                moved = true;
                // The baseline is set only when the second finger lands; a third finger changes
                // nothing, because moves use pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;
                    // lastDistance is 0 when both fingers landed on the same spot; skipping the
                    // scale then avoids dividing by zero.
                    if (lastDistance > 0) {
                        // Scales by the ratio of finger spans around their midpoint, e.g. 200 px
                        // apart, then 300 px, gives ×1.5.
                        stickerMatrix.postScale(distance / lastDistance, distance / lastDistance, cx, cy);
                    }
                    // When atan2 jumps from 179 to -179 degrees, the step is -358, which is the
                    // same turn as +2.
                    stickerMatrix.postRotate(angle - lastAngle, cx, cy);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // A drag of more than 8 px rules out a click; smaller jitter still moves the
                    // sticker but keeps the tap.
                    if (Math.hypot(event.getX() - lastX, event.getY() - lastY) > 8) {
                        moved = true;
                    }
                    stickerMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                setImageMatrix(stickerMatrix);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one of two fingers lifts, dragging continues from the finger that stays;
                // without this, the next move jumps by the gap between them.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;

            default:
                break;
        }
        // Takes the whole gesture so that the later events keep arriving here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The direction of the line from finger 0 to finger 1, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

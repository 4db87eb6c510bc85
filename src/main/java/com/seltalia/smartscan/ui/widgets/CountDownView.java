package com.seltalia.smartscan.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.seltalia.smartscan.R;

/**
 * A round countdown: an arc around a filled circle that runs for cd_animator_time seconds, with
 * the seconds left and cd_animator_time_unit (e.g. "s") written in the middle. The arc starts at
 * cd_location (1 left, 2 top, 3 right, 4 bottom). start(retreatType) runs it: retreat type 1
 * (back) empties a full arc, any other fills an empty one; at the end the OnLoadingFinishListener
 * hears loadFinish(). reset(retreatType) stops it and shows the start state.
 */
public class CountDownView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final long durationMillis;
    private final float arcWidth;
    private final float circleRadius;
    private final float startAngle;
    private final String timeUnit;
    private int retreatType;
    private float progress;
    private ValueAnimator animator;
    private OnLoadingFinishListener onLoadingFinishListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // Whole seconds, 3 by default.
        int time = a.getInt(R.styleable.CountDownView_cd_animator_time, 3);
        String unit = a.getString(R.styleable.CountDownView_cd_animator_time_unit);
        int arcColor = a.getColor(R.styleable.CountDownView_cd_arc_color, Color.WHITE);
        arcWidth = a.getDimension(R.styleable.CountDownView_cd_arc_width, 4 * density);
        int bgColor = a.getColor(R.styleable.CountDownView_cd_bg_color, Color.TRANSPARENT);
        // 0 means no fixed radius, and onDraw then fits the circle to the view.
        circleRadius = a.getDimension(R.styleable.CountDownView_cd_circle_radius, 0);
        int location = a.getInt(R.styleable.CountDownView_cd_location, 2);
        // Type 1 (back) by default, until start or reset gives another.
        retreatType = a.getInt(R.styleable.CountDownView_cd_retreat_type, 1);
        int textColor = a.getColor(R.styleable.CountDownView_cd_text_color, Color.WHITE);
        float textSize = a.getDimension(R.styleable.CountDownView_cd_text_size, 16 * density);
        a.recycle();

        // Long multiply: 3 s gives 3000 ms.
        durationMillis = time * 1000L;
        timeUnit = unit == null ? "" : unit;
        // Canvas angles start at 3 o'clock and run clockwise. Location 1 gives 180 (left), 2 gives
        // 270 (top), 3 gives 0 (right) and 4 gives 90 (bottom).
        startAngle = (location * 90f + 90f) % 360f;
        circlePaint.setColor(bgColor);
        circlePaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLoadingFinishListener(OnLoadingFinishListener onLoadingFinishListener) {
        this.onLoadingFinishListener = onLoadingFinishListener;
    }

    public void start(int retreatType) {
        // A running countdown is dropped first, so it can't report a finish of its own.
        stopAnimator();
        this.retreatType = retreatType;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
            // The linear run ends on exactly 1. animator is cleared before loadFinish, so a start
            // or reset from the listener leaves the finishing animator alone.
            if (progress >= 1f) {
                animator = null;
                if (onLoadingFinishListener != null) {
                    onLoadingFinishListener.loadFinish();
                }
            }
        });
        animator.start();
    }

    public void reset(int retreatType) {
        stopAnimator();
        this.retreatType = retreatType;
        progress = 0f;
        invalidate();
    }

    private void stopAnimator() {
        if (animator != null) {
            // Listeners go before cancel, so the cancelled run can't update progress or call
            // loadFinish.
            ValueAnimator old = animator;
            animator = null;
            old.removeAllUpdateListeners();
            old.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown ended this way never calls loadFinish.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Without cd_circle_radius, the circle takes the smaller half-side less half the stroke,
        // keeping the arc inside the view. 200x200 with a 4 px arc gives radius 98.
        float radius = circleRadius > 0 ? circleRadius : Math.min(cx, cy) - arcWidth / 2;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Type 1 shrinks the sweep from 360 to 0. Any other type grows it from 0 to 360.
        float sweep = retreatType == 1 ? 360f * (1f - progress) : 360f * progress;
        canvas.drawArc(arcRect, startAngle, sweep, false, arcPaint);
        // Rounded up, so 3 shows until a second has passed and 0 shows only at the end. For a 3 s
        // run, progress 0.5 gives ceil(1.5) = 2.
        long secondsLeft = (long) Math.ceil(durationMillis * (1f - progress) / 1000f);
        // Ascent is negative and descent positive, so this shift centres the text vertically on
        // cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(secondsLeft + timeUnit, cx, textY, textPaint);
    }

    public interface OnLoadingFinishListener {
        void loadFinish();
    }
}

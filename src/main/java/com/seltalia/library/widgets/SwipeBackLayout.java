package com.seltalia.library.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Lets a screen be closed by dragging it to the right from its left edge: the screen follows the
 * finger, and is finished when let go past a third of its width.
 */
public class SwipeBackLayout extends FrameLayout {

    private final Activity activity;
    private final ViewDragHelper dragHelper;
    private View content;

    private SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags that start at the left edge are tracked. onEdgeTouched sets fromEdge, and
        // tryCaptureView requires it.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Moves the activity's content into a SwipeBackLayout; call after setContentView.
     */
    public static void attachTo(Activity activity) {
        // The screen below shows through while this one is dragged away.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Activity.setTranslucent is public only from API 30 (R), hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken whole into this layout, so the drag moves everything it
        // holds.
        View decorChild = decor.getChildAt(0);
        // It must leave the decor before addView, as a view can have only one parent.
        decor.removeView(decorChild);
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.content = decorChild;
        layout.addView(decorChild);
        decor.addView(layout);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming, which the drag helper needs.
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives the settle started in onViewReleased: each frame moves the view and asks for the
        // next.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        private boolean fromEdge;

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the content can be dragged, and only after a left-edge touch.
            return child == content && fromEdge;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            fromEdge = (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range lets the helper capture the drag even over children that take
            // clicks.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between 0 and the layout width, so it can't go past the left edge
            // or beyond the right.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(@NonNull View child, float xvel, float yvel) {
            // Integer third of the width: with a width of 1080, the screen closes once its left is
            // past 360.
            boolean close = child.getLeft() > getWidth() / 3;
            // The next gesture must start at the edge again.
            fromEdge = false;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Once the content is fully off screen, finish with no exit animation. isFinishing
            // stops a second finish as more position changes arrive.
            if (left >= getWidth() && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}

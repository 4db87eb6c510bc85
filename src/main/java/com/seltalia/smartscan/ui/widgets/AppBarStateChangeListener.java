/*
 * Turns the app bar's raw vertical offset into three coarse states and reports only the
 * transitions between them, so subclasses implement onStateChanged instead of reacting to every
 * scrolled pixel.
 */
package com.seltalia.smartscan.ui.widgets;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//展开状态
        COLLAPSED,//折叠状态
        IDLE//中间状态
    }

    /**
     * Starts as IDLE, so a first offset partway through the range fires no callback, while a first
     * offset of 0 or the full range does.
     */
    private State mCurrentState = State.IDLE;

    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            mCurrentState = State.IDLE;
        }
    }

    /**
     * Notifies when the state changes, for you to implement
     *
     * @param appBarLayout bar
     * @param state        state
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}

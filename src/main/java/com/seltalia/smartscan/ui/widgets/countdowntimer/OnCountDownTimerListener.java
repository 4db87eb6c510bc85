package com.seltalia.smartscan.ui.widgets.countdowntimer;

/**
 * Callbacks of CountDownTimerSupport, on the main thread.
 */
public interface OnCountDownTimerListener {

    /**
     * Gets the time left, always above zero.
     */
    void onTick(long millisUntilFinished);

    /**
     * Comes once, after the last tick; never after stop().
     */
    void onFinish();
}

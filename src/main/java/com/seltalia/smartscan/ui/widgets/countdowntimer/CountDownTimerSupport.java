package com.seltalia.smartscan.ui.widgets.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be stopped. Every countDownInterval it reports the time
 * left, an exact multiple of the interval counted down from millisInFuture (31000/1000 gives
 * 30000, 29000, ... 1000), then onFinish once no time is left. stop() ends it without onFinish.
 */
public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;
    private long startTime;
    private int ticks;
    private boolean running;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick already running when stop() is called ends here without reporting.
            if (!running) return;
            ticks++;
            // The time left comes from the tick count, not the clock, so a late tick still reports
            // an exact step: 31000 - 3 * 1000 = 28000. With a countDownInterval of 0, left never
            // drops and onFinish never comes.
            long left = millisInFuture - ticks * countDownInterval;
            if (left > 0) {
                if (listener != null) listener.onTick(left);
                // Each tick is scheduled from startTime rather than from now, so a late tick does
                // not push the later ones back.
                handler.postAtTime(this, startTime + (ticks + 1) * countDownInterval);
            } else {
                running = false;
                if (listener != null) listener.onFinish();
            }
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops any pending tick so that a restart never runs two chains at once.
        handler.removeCallbacks(tickRunnable);
        running = true;
        ticks = 0;
        startTime = SystemClock.uptimeMillis();
        handler.postAtTime(tickRunnable, startTime + countDownInterval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}

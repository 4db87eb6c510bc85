package com.seltalia.smartscan.ui.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down millisInFuture and shows the time left in the TextView as minutes, seconds and
 * hundredths ("mm:ss:SS"), refreshed every 10 ms.
 */
public class MilliCountDownTimer extends CountDownTimer {

    private final TextView textView;

    public MilliCountDownTimer(long millisInFuture, TextView textView) {
        // Ticks every 10 ms. CountDownTimer may skip ticks when busy, and the text then jumps.
        super(millisInFuture, 10);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(format(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // The last onTick may come above 0, so the end is always shown as 00:00:00.
        textView.setText(format(0));
    }

    private static String format(long millis) {
        long minutes = millis / 60000;
        long seconds = millis / 1000 % 60;
        // For example, 83456 ms gives 01:23:45. Minutes above 99 print in full.
        long hundredths = millis / 10 % 100;
        return String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, hundredths);
    }
}

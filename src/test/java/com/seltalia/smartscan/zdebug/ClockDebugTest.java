package com.seltalia.smartscan.zdebug;

import android.os.Looper;
import android.os.SystemClock;

import com.seltalia.smartscan.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClockDebugTest {
    private static void p(String what) {
        System.out.println("CLOCK " + what + " ctm=" + System.currentTimeMillis() + " up=" + SystemClock.uptimeMillis()
                + " inst=" + java.time.Instant.now().toEpochMilli() + " nano=" + System.nanoTime() / 1000000);
    }

    @Test
    public void clocks() throws Exception {
        p("start");
        Thread.sleep(1000);
        p("after Thread.sleep 1000");
        java.util.concurrent.TimeUnit.MILLISECONDS.sleep(1000);
        p("after TimeUnit.sleep 1000");
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        p("after 50 idle+sleep20");
        new java.util.Timer().schedule(new java.util.TimerTask() { public void run() { System.out.println("CLOCK timer fired at up=" + SystemClock.uptimeMillis()); } }, 500);
        Thread.sleep(1500);
        p("after timer");
    }
}

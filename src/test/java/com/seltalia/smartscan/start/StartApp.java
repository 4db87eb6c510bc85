package com.seltalia.smartscan.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): runs AppWalk, i.e. the app under Robolectric as Android would start
 * it, with the stand-in server. The arguments are ids of views to tap, in order.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("start.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppWalk.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.seltalia.smartscan.shadows;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Umeng's analytics and APM, which ChannelReporter starts (preInit at start, init once the privacy
 * consent is given), report to Umeng's own hosts from threads of their own. Runs and tests contact
 * no outside host, so under Robolectric Umeng is not started (init is only noted, for
 * getInitStatus).
 */
@Implements(UMConfigure.class)
public class ShadowUMConfigure {

    /** Set back before each test by AppTestRunner. */
    private static boolean initialised;

    /**
     * Does nothing; only init changes what getInitStatus reports.
     */
    @Implementation
    protected static void preInit(Context context, String appKey, String channel) {
    }

    @Implementation
    protected static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Only this flag records the call. It stays true until AppTestRunner clears it before the
        // next test.
        initialised = true;
    }

    @Implementation
    protected static boolean getInitStatus() {
        return initialised;
    }

    /**
     * The consent answer is dropped; it does not change getInitStatus.
     */
    @Implementation
    protected static void submitPolicyGrantResult(Context context, boolean granted) {
    }
}

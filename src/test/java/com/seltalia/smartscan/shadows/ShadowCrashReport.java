package com.seltalia.smartscan.shadows;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly's CrashReport.initCrashReport, which MintsApplication calls once the privacy consent is
 * given, reaches Bugly's own host (android.bugly.qq.com). Runs and tests contact no outside host,
 * so under Robolectric the crash reporter is not started.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    /**
     * Left empty, so no reporter starts and nothing is sent; the app goes on as if the reporter
     * had started.
     */
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}

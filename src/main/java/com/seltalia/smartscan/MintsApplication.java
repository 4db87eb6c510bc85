/*
 * Application class that installs MultiDex and, on Android 9 and later, gives each secondary
 * process its own WebView data directory before anything else runs. onCreate stores the
 * application context used by the static getters, pre-initialises channel reporting, then calls
 * initThirdParty. That method starts the remaining SDKs, the downloader, the logger and crash
 * reporting only once a stored flag is false. API clients and the IO scheduler are created on
 * first request and reused, and exitApp asks the rest of the app to close through a local
 * broadcast.
 */
package com.seltalia.smartscan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.seltalia.smartscan.utils.TrayStore;
import com.seltalia.smartscan.utils.SdkInitializer;
import com.seltalia.smartscan.utils.AppMetaData;

import java.util.List;

import com.downloader.PRDownloader;

import com.downloader.PRDownloaderConfig;

import rx.Scheduler;

import app.session.ChannelReporter;
import app.session.DeviceInfoCollector;

import app.net.ApiService;
import app.net.TerminalApi;

import rx.schedulers.Schedulers;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import com.tencent.bugly.crashreport.CrashReport;

public class MintsApplication extends MultiDexApplication {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        initWebViewDataDir();
    }

    /**
     * Shared by the whole process; created on first use from appContext.
     */
    private static LocalBroadcastManager localBroadcastManager;

    private ApiService apiService;

    private TerminalApi terminalApi;

    private Scheduler ioScheduler;

    private static Context appContext;

    public static String extraTag = "";

    /**
     * The device's OAID, sent with the device info; "" until one is known.
     */
    public static String OAID = "";

    /**
     * Returns the same RxJava IO scheduler on every call after the first.
     */
    public Scheduler getIoScheduler() {
        if (ioScheduler == null) {
            ioScheduler = Schedulers.io();
        }
        return ioScheduler;
    }

    public void exitApp() {
        Intent intent = new Intent();
        // Receivers registered for the "package.exit" action on the local broadcast manager react
        // to this; the method itself only broadcasts and then requests a garbage collection.
        intent.setAction("package.exit");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        getLocalBroadcastManager().sendBroadcast(intent);
        System.gc();
    }

    /**
     * Built from this application on the first call and reused after that.
     */
    public ApiService getApiService() {
        if (apiService == null) {
            apiService = ApiService.ApiFactory.create(this);
        }
        return apiService;
    }

    public TerminalApi getTerminalApi() {
        if (terminalApi == null) {
            terminalApi = TerminalApi.TerminalApiFactory.create();
        }

        return terminalApi;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (localBroadcastManager == null) {
            // appContext is set in onCreate; a call made before that passes null to LocalBroadcastManager.
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        return localBroadcastManager;
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context cxt) {
        try {
            if (cxt == null) return null;
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return null;
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            // Finds the entry whose pid matches this process. Null is returned when none matches,
            // when the context or service is missing, or when the lookup throws.
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == android.os.Process.myPid()) {
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initWebViewDataDir() {
        // Android 9 and later do not let two processes share one WebView data directory. Each
        // non-main process therefore gets the suffix "dds_" plus its name, so a process "app:push"
        // uses "dds_app:push". The main process, whose name equals the package name, keeps the
        // default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix("dds_" + processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public void initThirdParty() {

        // The flag defaults to true when the key is absent, so on a fresh install the method
        // returns before any SDK starts. It does its work only after something stores false.
        boolean firstLaunch = TrayStore.INSTANCE.getTray().getBoolean("loan_permission_flag", true);
        if (firstLaunch) {
            return;
        }
        // Full channel reporting init follows the preInit done in onCreate and uses the same
        // CHANNEL_NAME manifest metadata.
        ChannelReporter.INSTANCE.init(this, AppMetaData.INSTANCE.getMetaData(this, "CHANNEL_NAME"));
        SdkInitializer.init(this);
        initDownloader();
        initLogger();
        CrashReport.initCrashReport(this, "YOUR_APP_ID", false);
        DeviceInfoCollector.instance.grantPolicy();

    }

    private void initDownloader() {
        // The database is enabled so the downloader keeps its download records in storage.
        PRDownloader.initialize(this, PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build());
    }

    private void initLogger() {
        // methodCount 0 drops the stack-trace lines from each log entry, and showThreadInfo false
        // drops the thread line; every entry carries the given tag.
        FormatStrategy config = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("mints---network")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(config));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initThirdParty, which may read getLocalBroadcastManager.
        appContext = getApplicationContext();
        // preInit runs on every launch, even when initThirdParty returns early.
        ChannelReporter.INSTANCE.preInit(this, AppMetaData.INSTANCE.getMetaData(this, "CHANNEL_NAME"));
        initThirdParty();
    }
}

/*
 * A stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves; not
 * PRDownloader itself. Downloads run as DownloadRequest (HttpURLConnection on a background thread,
 * callbacks on the main thread).
 */
package com.downloader;

import android.content.Context;

public class PRDownloader {

    public static void initialize(Context context, PRDownloaderConfig config) {
        // The context is not used by this stub.
        DownloadRequest.config = config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}

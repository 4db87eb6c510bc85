// A stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves; not
// PRDownloader. Downloads a URL to dirPath/fileName over HttpURLConnection on a background thread
// and reports progress, completion and errors on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Set<DownloadRequest> RUNNING = ConcurrentHashMap.newKeySet();

    private static PRDownloaderConfig config;

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancelAll() {
        for (DownloadRequest request : RUNNING) {
            request.cancelled = true;
        }
        RUNNING.clear();
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private OnProgressListener progressListener;
        volatile boolean cancelled;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public int start(final OnDownloadListener listener) {
            final int id = NEXT_ID.incrementAndGet();
            RUNNING.add(this);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch();
                        if (!cancelled) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadComplete();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (!cancelled) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(new Error(e.getMessage()));
                                }
                            });
                        }
                    } finally {
                        RUNNING.remove(DownloadRequest.this);
                    }
                }
            });
            return id;
        }

        private void fetch() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new java.io.IOException("HTTP " + code);
                }
                final long total = connection.getContentLengthLong();
                File dir = new File(dirPath);
                dir.mkdirs();
                File target = new File(dir, fileName);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new java.io.IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (progressListener != null) {
                            final Progress progress = new Progress(done, total);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}

/*
 * A stand-in for PRDownloader's com.downloader.request.DownloadRequest, not PRDownloader itself:
 * one download, run with HttpURLConnection on a background thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    static PRDownloaderConfig config;

    private static final int TIMEOUT_MS = 20_000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Set<DownloadRequest> RUNNING = ConcurrentHashMap.newKeySet();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId = IDS.incrementAndGet();
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        RUNNING.add(this);
        EXECUTOR.execute(() -> run(listener));
        return downloadId;
    }

    static void cancelAll() {
        for (DownloadRequest request : RUNNING) {
            request.cancelled = true;
        }
        RUNNING.clear();
    }

    private void run(OnDownloadListener listener) {
        HttpURLConnection connection = null;
        File file = new File(dirPath, fileName);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                finishWithError(listener, new Error(true, false));
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            long lastReport = 0;
            // This stub always writes from the first byte straight into the target file, whereas
            // PRDownloader downloads into a temp file and can resume.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastReport >= 100) {
                        lastReport = now;
                        final Progress progress = new Progress(done, total);
                        MAIN.post(() -> {
                            if (!cancelled) onProgressListener.onProgress(progress);
                        });
                    }
                }
            }
            // Cancelling here ends with no callback at all, whereas PRDownloader reports it to an
            // OnCancelListener.
            if (cancelled) {
                file.delete();
                return;
            }
            if (onProgressListener != null) {
                final Progress progress = new Progress(done, total);
                MAIN.post(() -> onProgressListener.onProgress(progress));
            }
            RUNNING.remove(this);
            MAIN.post(() -> {
                if (!cancelled) listener.onDownloadComplete();
            });
        } catch (IOException e) {
            file.delete();
            finishWithError(listener, new Error(false, true));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finishWithError(OnDownloadListener listener, Error error) {
        RUNNING.remove(this);
        MAIN.post(() -> {
            if (!cancelled) listener.onError(error);
        });
    }
}

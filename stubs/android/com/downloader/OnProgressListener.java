// A stand-in for PRDownloader's com.downloader.OnProgressListener, which no registry serves; not PRDownloader.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}

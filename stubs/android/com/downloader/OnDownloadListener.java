// A stand-in for PRDownloader's com.downloader.OnDownloadListener, which no registry serves; not PRDownloader.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}

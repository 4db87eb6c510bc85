/*
 * A stand-in for PRDownloader's com.downloader.Error, not PRDownloader itself.
 */
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;

    public Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}

// A stand-in for PRDownloader's com.downloader.Error, which no registry serves; not PRDownloader.
package com.downloader;

public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

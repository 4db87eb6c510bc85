// A stand-in for PRDownloader's com.downloader.PRDownloaderConfig, which no registry serves; not PRDownloader.
// The stand-in keeps no database of downloads, so the setting is only recorded.
package com.downloader;

public class PRDownloaderConfig {

    private final boolean databaseEnabled;

    private PRDownloaderConfig(Builder builder) {
        databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean databaseEnabled;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}

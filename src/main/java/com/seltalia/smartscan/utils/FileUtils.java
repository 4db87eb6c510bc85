package com.seltalia.smartscan.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Working directories for captured and compressed images, and byte-size text.
 */
public class FileUtils {

    /** Directory for captured photos: externalCacheDir/photos (cacheDir when there is no external one). */
    public static File getImageDir(Context context) {
        return dir(context, "photos");
    }

    /** Directory the compressor writes its output files to. */
    public static File getCompressOutputFile(Context context) {
        return dir(context, "compress");
    }

    /** Progress text "done/total", e.g. "1.20MB/5.30MB". */
    public static String formatSize(long current, long total) {
        return toMb(current) + "/" + toMb(total);
    }

    private static String toMb(long bytes) {
        // For example, 1258291 bytes gives "1.20MB".
        return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
    }

    private static File dir(Context context, String name) {
        // The external cache directory is null when external storage is not available.
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, name);
        // Created on first use; the File is returned in any case.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}

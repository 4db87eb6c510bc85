package com.seltalia.smartscan.utils;

import android.content.Context;

import com.seltalia.smartscan.MintsApplication;

import java.io.File;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtils {

    /** Deletes everything inside the internal and external cache directories. */
    public static void clearAllCache() {
        Context context = MintsApplication.getContext();
        deleteContents(context.getCacheDir());
        // The external cache directory may be null when there is no external storage;
        // deleteContents skips null.
        deleteContents(context.getExternalCacheDir());
    }

    /** Total size of both cache directories, e.g. "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        // A null or missing file counts as 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles gives null for a directory that cannot be read; that directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory is emptied first, because File.delete removes only empty
                // directories.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        // Under 1024 bytes shows as "0KB". For example, 1310720 bytes is 1280 KB, which is
        // "1.25MB".
        if (kb < 1) return "0KB";
        double mb = kb / 1024;
        // Locale.US keeps the decimal point a dot whatever the device language.
        if (mb < 1) return String.format(java.util.Locale.US, "%.2fKB", kb);
        double gb = mb / 1024;
        if (gb < 1) return String.format(java.util.Locale.US, "%.2fMB", mb);
        return String.format(java.util.Locale.US, "%.2fGB", gb);
    }
}

/*
 * Measures and empties the app's internal and external cache folders by walking them recursively.
 * getTotalCacheSize sums file lengths into a readable string such as "5.00 kB".
 * cleanApplicationData deletes the folders' contents, plus those of any extra paths given, and
 * leaves the top folders themselves in place.
 */
package com.ralsavan.kifa.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void cleanApplicationData(Context context, String... filepath) {
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        if (filepath != null) {
            for (String path : filepath) {
                deleteFilesByDirectory(new File(path));
            }
        }
    }

    private static long getFolderSize(File directory) {
        long size = 0;
        // getExternalCacheDir can return null when external storage is unavailable, and listFiles
        // returns null for a missing path or a plain file, so both cases count as zero.
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // A folder's children are removed first because File.delete fails on a non-empty
                // folder. For a plain file this call finds nothing to list and only the delete
                // below acts.
                deleteFilesByDirectory(file);
                file.delete();
            }
        }
    }
}

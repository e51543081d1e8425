/*
 * Formats a byte count for the song rows.
 */
package com.ixvodex.media.file;

import java.util.Locale;

public class FileUtility {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Human-readable size with one decimal above bytes, e.g. 1258291 gives "1.2 MB". */
    public static String convertFileSize(long size) {
        // Any size below 1024, negative sizes included, is printed as whole bytes with no decimal.
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 once per unit and stops at TB: 1536 gives "1.5 KB", and sizes past 1024
        // TB stay in TB. Locale.US keeps the decimal point a dot.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}

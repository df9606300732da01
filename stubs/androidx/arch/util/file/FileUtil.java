// Stand-in for the app framework's file helpers (androidx.arch, not AndroidX).
package androidx.arch.util.file;

import java.util.Locale;

public final class FileUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileUtil() {
    }

    /**
     * Size in 1024 steps with one decimal, e.g. 1572864 -> "1.5 MB"; bytes have no decimal.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}

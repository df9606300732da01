package com.file.explorer.clean;

import java.util.Locale;

/**
 * Splits a byte count into a number and a unit for the size display. A value above 900 moves on
 * to the next unit (1024 based), so 1000 bytes read "1.0 KB".
 */
public final class SizeFormatter {

    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static UnitSize format(long bytes) {
        if (bytes <= 900) {
            return new UnitSize(String.valueOf(Math.max(bytes, 0)), UNITS[0]);
        }
        double value = bytes;
        int unit = 0;
        while (value > 900 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new UnitSize(String.format(Locale.getDefault(), "%.1f", value), UNITS[unit]);
    }

    public static final class UnitSize {
        public final String size;
        public final String unit;

        public UnitSize(String size, String unit) {
            this.size = size;
            this.unit = unit;
        }

        @Override
        public String toString() {
            return size + " " + unit;
        }
    }
}

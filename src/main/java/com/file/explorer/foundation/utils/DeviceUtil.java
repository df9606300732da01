package com.file.explorer.foundation.utils;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class DeviceUtil {

    /**
     * Makers whose system UI restyles custom notification layouts.
     */
    public static final List<String> RESTYLING_MAKERS =
            Arrays.asList("xiaomi", "huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu");

    /**
     * True on devices that need the simple notification layout.
     */
    public static boolean isCompatDevice(Context context) {
        String maker = Build.MANUFACTURER;
        return maker != null && RESTYLING_MAKERS.contains(maker.toLowerCase(Locale.ROOT));
    }
}

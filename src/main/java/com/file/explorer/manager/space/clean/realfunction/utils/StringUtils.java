package com.file.explorer.manager.space.clean.realfunction.utils;

import android.content.Context;

import com.file.explorer.manager.space.clean.R;

/**
 * Tells the labels of the system app-details page apart: its force-stop control and the confirm
 * button of the dialog that follows, as listed in the app's string arrays.
 */
public class StringUtils {

    public static boolean isForceStopText(Context context, String text) {
        return matches(context.getResources().getStringArray(R.array.toolkit_force_stop_labels), text);
    }

    public static boolean isConfirmText(Context context, String text) {
        return matches(context.getResources().getStringArray(R.array.toolkit_confirm_labels), text);
    }

    private static boolean matches(String[] labels, String text) {
        for (String label : labels) {
            if (label.equalsIgnoreCase(text.trim())) {
                return true;
            }
        }
        return false;
    }
}

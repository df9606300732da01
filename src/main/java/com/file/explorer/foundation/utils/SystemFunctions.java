package com.file.explorer.foundation.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.arch.app.components.AppContextLike;

public final class SystemFunctions {

    /**
     * Shows a short toast from any thread; it is posted to the main thread.
     */
    public static void showToast(@StringRes int resId) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AppContextLike.getAppContext(), resId, Toast.LENGTH_SHORT).show());
    }
}

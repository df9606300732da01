/*
 * Each logging overload ends in logEventWithParams, which writes one info line under the
 * StatisUtils tag.
 */
package com.file.explorer.foundation.utils;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * Analytics events. This build has no analytics service, so every event is written to the log.
 */
public final class StatisUtils {

    public static final String TAG = "StatisUtils";

    public static void logEvent(Context context, String name) {
        logEventWithParams(context, name, Collections.emptyMap());
    }

    /**
     * Gives the same result as logEventWithParam: the pair is wrapped in an immutable one-entry
     * map.
     */
    public static void logEvent(Context context, String name, String key, String value) {
        logEventWithParams(context, name, Collections.singletonMap(key, value));
    }

    public static void logEventWithParam(Context context, String name, String key, String value) {
        logEventWithParams(context, name, Collections.singletonMap(key, value));
    }

    public static void logEventWithParams(Context context, String name, Map<String, String> params) {
        // Example: name "scan" with no params logs "scan"; with {from=home} it logs "scan
        // {from=home}".
        Log.i(TAG, params.isEmpty() ? name : name + " " + params);
    }
}

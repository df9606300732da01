/*
 * Static helpers for a temperature range check, an activity liveness check and keyword
 * highlighting in a TextView. Two launchers open the store page or a feedback mail. Both go
 * through the private startActivity and catch ActivityNotFoundException, so a missing handler only
 * logs a warning.
 */
package com.file.explorer.foundation.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.file.explorer.foundation.BuildConfig;
import com.file.explorer.foundation.R;

public final class Utils {

    /**
     * Readings outside this range (in °C) come from a missing or broken sensor.
     */
    public static final float MIN_VALID_TEMPERATURE = 20f;
    public static final float MAX_VALID_TEMPERATURE = 100f;

    public static boolean isValidTemperature(float temperature) {
        // Both bounds are inclusive: 20 and 100 pass, while 19.9 and 100.1 fail.
        return temperature >= MIN_VALID_TEMPERATURE && temperature <= MAX_VALID_TEMPERATURE;
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null activity counts as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Shows text with the first occurrence of keyword in color (e.g. "#e9424f").
     */
    public static void setHighlightText(TextView textView, String text, String keyword, String color) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        // A null or empty keyword skips the search. Otherwise indexOf finds the first match: for
        // text "junk files" and keyword "files", start is 5 and the span covers 5 to 10.
        int start = TextUtils.isEmpty(keyword) ? -1 : text.indexOf(keyword);
        if (start < 0) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // The exclusive-exclusive flags keep text inserted at either edge out of the color;
        // parseColor throws IllegalArgumentException on a malformed color string.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + keyword.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Opens this app's page in the installed store app, or on the store's web site.
     */
    public static void openStoreRating(Context context) {
        String pkg = context.getPackageName();
        try {
            // The market scheme is tried first. If no app handles it, the https store page is
            // tried, and a warning is logged only when both fail.
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException e1) {
                Log.w("Utils", "no store or browser for " + pkg);
            }
        }
    }

    /**
     * Opens a mail to the feedback address carrying the rating; withDeviceInfo adds the app
     * version and the device.
     */
    public static void openFeedback(Context context, float rating, boolean withDeviceInfo) {
        String address = context.getString(R.string.foundation_feedback_address);
        // The rating is formatted into the body string resource; the device line, when requested,
        // is appended after a newline.
        StringBuilder body = new StringBuilder(context.getString(R.string.foundation_feedback_rating, rating));
        if (withDeviceInfo) {
            body.append("\n").append(context.getString(R.string.foundation_feedback_device,
                    BuildConfig.VERSION_NAME, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE));
        }
        // ACTION_SENDTO with a mailto URI targets mail apps, and the address is also put in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.foundation_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Utils", "no mail app for feedback");
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the
            // flag is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

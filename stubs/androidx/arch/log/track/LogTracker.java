// Stand-in for the app framework's logger (androidx.arch, not AndroidX): writes to logcat.
package androidx.arch.log.track;

import android.util.Log;

public final class LogTracker {

    private static final String TAG = "LogTracker";

    private LogTracker() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}

// Stand-in for the app framework's unit conversions (androidx.arch, not AndroidX).
package androidx.arch.utils;

import android.content.res.Resources;

public final class UnitUtils {

    private UnitUtils() {
    }

    /** Dips to whole pixels at the system display density, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

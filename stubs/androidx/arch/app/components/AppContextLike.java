// Stand-in for the app framework's application-context holder (androidx.arch, not AndroidX):
// hands out the running Application.
package androidx.arch.app.components;

import android.app.Application;

public final class AppContextLike {

    private AppContextLike() {
    }

    /**
     * The process's Application, read from ActivityThread.currentApplication().
     */
    public static Application getAppContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }
}

// Stand-in for the app framework's resource accessor (androidx.arch, not AndroidX): strings and
// colours from the application's resources.
package androidx.arch.app.components;

public final class Resource {

    private Resource() {
    }

    public static String getString(int resId) {
        return AppContextLike.getAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return AppContextLike.getAppContext().getColor(resId);
    }
}

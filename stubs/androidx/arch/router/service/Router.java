// Stand-in for the app framework's router (androidx.arch, not AndroidX). A path resolves to the
// activity of this app whose @Link names it (the manifest's activities are read once); a class
// with @Forward(X) resolves its path to X. Query data reaches a target through its Target$Injector.
package androidx.arch.router.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.arch.router.annotation.Forward;
import androidx.arch.router.annotation.Link;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public final class Router {

    private static final String TAG = "Router";
    private static final Router DEFAULT = new Router();

    private Map<String, Class<?>> routes;

    public static Router getDefault() {
        return DEFAULT;
    }

    public static PathLinker link(String path) {
        return new PathLinker.AppLink(path);
    }

    /**
     * Opens the uri's path with its query parameters as String extras.
     */
    public void enter(Activity activity, Uri uri) {
        PathLinker linker = link(uri.getPath());
        for (String key : uri.getQueryParameterNames()) {
            linker.addQuery(key, uri.getQueryParameter(key));
        }
        linker.go(activity);
    }

    public void injectQueryData(Object target) {
        LinkQueryInjector injector = injectorOf(target);
        if (injector != null) {
            injector.inject(target);
        }
    }

    public void unInjectQueryData(Object target) {
        LinkQueryInjector injector = injectorOf(target);
        if (injector != null) {
            injector.unInject(target);
        }
    }

    /**
     * A forwarded fragment opens through its @Forward activity, so no host is kept here.
     */
    public void attachFragmentActivity(FragmentActivity activity, int containerId, boolean replace) {
    }

    private static LinkQueryInjector injectorOf(Object target) {
        String name = target.getClass().getName() + "$Injector";
        try {
            Class<?> type = Class.forName(name, true, target.getClass().getClassLoader());
            return (LinkQueryInjector) type.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No injector " + name);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Cannot create " + name, e);
        }
        return null;
    }

    /**
     * The class that opens path, or null when no activity of this app declares it.
     */
    synchronized Class<?> resolve(Context context, String path) {
        if (routes == null) {
            routes = readRoutes(context);
        }
        return routes.get(path);
    }

    private static Map<String, Class<?>> readRoutes(Context context) {
        Map<String, Class<?>> routes = new HashMap<>();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No package info", e);
            return routes;
        }
        if (info.activities == null) {
            return routes;
        }
        for (ActivityInfo activity : info.activities) {
            Class<?> type;
            try {
                type = Class.forName(activity.name, false, context.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                Log.w(TAG, "Cannot load " + activity.name);
                continue;
            }
            Link link = type.getAnnotation(Link.class);
            if (link != null) {
                Forward forward = type.getAnnotation(Forward.class);
                routes.put(link.value(), forward != null ? forward.value() : type);
            }
        }
        return routes;
    }
}

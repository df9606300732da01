package com.file.explorer.manager.space.clean.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps a boost would stop: installed user apps with a launcher entry that are not in
 * the stopped state, other than this app.
 */
public final class TargetTaskFetcher {

    /**
     * Reads the package manager; call it off the main thread where possible.
     */
    public static List<TaskInfo> fetchTasks(Context context) {
        PackageManager pm = context.getPackageManager();
        List<TaskInfo> tasks = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (isTarget(context, pm, info)) {
                tasks.add(new TaskInfo(info.packageName, String.valueOf(pm.getApplicationLabel(info)),
                        pm.getApplicationIcon(info), true));
            }
        }
        return tasks;
    }

    public static int countTargetTasks(Context context) {
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (isTarget(context, pm, info)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isTarget(Context context, PackageManager pm, ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && (info.flags & ApplicationInfo.FLAG_STOPPED) == 0
                && !info.packageName.equals(context.getPackageName())
                && pm.getLaunchIntentForPackage(info.packageName) != null;
    }
}

/*
 * Checks TargetTaskFetcher against four installed packages, each built to miss one condition
 * except user.app: the system flag, the stopped flag and the lack of a launcher activity each keep
 * a package out. fetchTasks returns user.app alone and checked, and countTargetTasks agrees with
 * the list's size.
 */
package com.file.explorer.manager.space.clean.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetTaskFetcherTest {

    /**
     * Registers a package with the given ApplicationInfo flags and, when launchable, a main
     * activity the launcher query can resolve.
     */
    private void install(ShadowPackageManager pm, String pkg, int flags, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        pm.installPackage(info);
        if (launchable) {
            ComponentName component = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // Without this MAIN/LAUNCHER filter, a query for launcher activities would not find
            // the component.
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void onlyLaunchableRunningUserAppsOtherThanThisOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        install(pm, "user.app", 0, true);
        install(pm, "system.app", ApplicationInfo.FLAG_SYSTEM, true);
        install(pm, "stopped.app", ApplicationInfo.FLAG_STOPPED, true);
        // service.app has no launcher activity.
        install(pm, "service.app", 0, false);

        List<TaskInfo> tasks = TargetTaskFetcher.fetchTasks(context);
        assertEquals(1, tasks.size());
        assertEquals("user.app", tasks.get(0).getPackageName());
        assertTrue(tasks.get(0).isChecked());
        // The count must match the fetched list, here 1.
        assertEquals(1, TargetTaskFetcher.countTargetTasks(context));
    }
}

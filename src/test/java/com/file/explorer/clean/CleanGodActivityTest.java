/*
 * Robolectric tests of the cleaning screen opened through the router's /clean link. Helpers write
 * zero-filled files under the emulated external storage and install a package whose cache size
 * comes from a proxied storage-stats service. Other helpers run the main looper until a condition
 * holds and look up fragments by their class-name tag. The tests cover a full scan and clean, with
 * sizes checked in the views and in the stored preferences. They also cover a scan error reported
 * from another thread, and the denied and granted answers to the permission request.
 */
package com.file.explorer.clean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.IStorageStatsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.arch.router.service.PathLinker;
import androidx.arch.router.service.Router;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.file.explorer.foundation.dialog.PersuadeDialog;
import com.file.explorer.foundation.preference.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CleanGodActivityTest {

    /**
     * Kept in the order the screen requests, because assertArrayEquals compares the arrays element
     * by element.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();

    static File file(String path, int size) throws Exception {
        // Paths are relative to the external storage root. Zero-filled content of the given length
        // makes each file's size exact for the scan's totals.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Installs pkg with uid 10123, whose cache StorageStatsManager reports on the primary volume. */
    static void installCachedApp(Application app, String pkg, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A primary volume is registered so that the storage-stats query has a volume to ask
        // about.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        // The manager's mService field is swapped by reflection for a dynamic proxy. Every call
        // returns a new StorageStats, and the second argument decides whether cacheBytes or 0 is
        // reported.
        ReflectionHelpers.setField(app.getSystemService(StorageStatsManager.class), "mService",
                Proxy.newProxyInstance(IStorageStatsManager.class.getClassLoader(), new Class<?>[]{IStorageStatsManager.class},
                        (proxy, method, args) -> {
                            StorageStats stats = new StorageStats();
                            stats.cacheBytes = (int) args[1] == 10123 ? cacheBytes : 0;
                            return stats;
                        }));
    }

    /** Runs the main looper (moving its clock by step) until done, for up to 5 s of real time. */
    static void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Sleeping gives background threads time to work. idleFor then runs the main-looper
            // tasks that are due, and a non-zero step also advances the clock so delayed posts
            // run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        // If the condition is still false after all the rounds, the test fails here.
        assertTrue(done.getAsBoolean());
    }

    static <T> T fragment(CleanGodActivity activity, Class<T> type) {
        // This relies on the screen adding its fragments with the class name as the tag. It
        // returns null when no such fragment exists.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    @Test
    public void cleanFromLinkShowsJunkAndCleansTheCheckedPart() throws Exception {
        // Permissions are granted before the activity is built, so it scans without asking.
        shadowOf(app).grantPermissions(STORAGE);
        File apk = file("Download/old.apk", 3000);
        File tmp = file("cache/a.tmp", 1000);
        File log = file("logs/b.log", 500);
        File photo = file("DCIM/photo.jpg", 800);
        installCachedApp(app, "com.example.cached", 2048);
        // A card's volume id is a short FAT id, no UUID: its query errs and the scan goes on.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card",
                new File("/storage/1A2B-3C4D"), "SD card", Process.myUserHandle(), "mounted").setFsUuid("1A2B-3C4D").build());

        // The query parameter travels in the intent and must come back as the fragment's from
        // field.
        Intent intent = ((PathLinker.AppLink) Router.link("/clean").addQuery("from", "home")).toIntent(app);
        CleanGodActivity activity = Robolectric.buildActivity(CleanGodActivity.class, intent).setup().get();
        CleanFragment scan = fragment(activity, CleanFragment.class);
        assertEquals("home", scan.from);
        waitFor(() -> scan.scanDone, Duration.ZERO);
        // 2048 + 3000 + 1000 + 500 bytes
        assertEquals("6.4 KB", scan.sizeText.getText() + " " + scan.sizeUnitText.getText());
        // 6548 bytes / 1024 is about 6.39, which appears above as 6.4 KB. The photo is not
        // counted. The same byte total is stored under clean_cache_size.
        assertEquals(6548, KeyValueStore.get("clean").readLong("clean_cache_size"));

        // uncheck the log files group
        RecyclerView list = scan.listView;
        // An exact measure and layout give the RecyclerView a size, so it binds its rows without
        // being attached to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(4, list.getChildCount());
        View logRow = list.getChildAt(3);
        assertEquals(app.getString(R.string.clean_group_log), ((TextView) logRow.findViewById(R.id.junkName)).getText());
        logRow.findViewById(R.id.junkCheck).performClick();
        // Unchecking the 500-byte log group leaves 6048 bytes, and 6048 / 1024 = 5.906 shows as
        // 5.9.
        assertEquals("5.9", scan.sizeText.getText());

        scan.oneKeyButton.performClick();
        // Each round advances the clock by 200 ms, so delayed posts that lead to the result
        // fragment get to run.
        waitFor(() -> fragment(activity, CleanResultFragment.class) != null, Duration.ofMillis(200));
        assertFalse(apk.exists() || tmp.exists());
        assertTrue(log.exists() && photo.exists());
        // the files freed 4000 bytes; the app cache (not cleaned here) and the log remain
        View result = fragment(activity, CleanResultFragment.class).getView();
        // The apk and tmp files freed 4000 bytes, and 4000 / 1024 = 3.906 shows as 3.9.
        assertEquals("3.9", ((TextView) result.findViewById(R.id.resultSize)).getText());
        assertEquals("KB", ((TextView) result.findViewById(R.id.resultUnit)).getText());
        // 6548 − 4000 = 2548, which is the 2048-byte app cache plus the 500-byte log.
        assertEquals(2548, KeyValueStore.get("clean").readLong("clean_cache_size"));
        assertTrue(KeyValueStore.get("app").getLong("last_clean_time") > 0);
    }

    @Test
    public void scanErrorFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        file("Download/old.apk", 3000);
        Intent intent = ((PathLinker.AppLink) Router.link("/clean").addQuery("from", "home")).toIntent(app);
        CleanGodActivity activity = Robolectric.buildActivity(CleanGodActivity.class, intent).setup().get();
        CleanFragment scan = fragment(activity, CleanFragment.class);
        waitFor(() -> scan.scanDone, Duration.ZERO);
        // The error is reported from a thread that is not the main thread. join makes sure the
        // report has been posted before the looper runs below.
        Thread worker = new Thread(() -> ((CleanPresenter) scan.presenter).onScanError(new Exception("disk")));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The button shows the error title only after the main looper has run the posted update.
        assertEquals(app.getString(R.string.error_title), scan.oneKeyButton.getText().toString());
    }

    @Test
    public void withoutPermissionTheScreenAsksAndFollowsTheAnswer() throws Exception {
        // No storage permission is granted here, so setup makes the screen ask for it.
        CleanGodActivity denied = Robolectric.buildActivity(CleanGodActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // No scan fragment exists until the permission request is answered.
        assertNull(fragment(denied, CleanFragment.class));
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        CleanGodActivity granted = Robolectric.buildActivity(CleanGodActivity.class).setup().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // The grant is made before the answer is delivered, so the granted result matches the
        // permission state the app sees.
        shadowOf(app).grantPermissions(STORAGE);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The fragment commit is applied now, before the lookup that follows.
        granted.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(fragment(granted, CleanFragment.class));
        assertFalse(granted.isFinishing());

        // Up is a back press: the screen's prompt.
        shadowOf(granted).clickMenuItem(android.R.id.home);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PersuadeDialog);
        // The prompt appears while the screen stays open, waiting for the user's choice.
        assertFalse(granted.isFinishing());
    }
}

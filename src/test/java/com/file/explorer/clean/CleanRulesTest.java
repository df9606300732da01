/*
 * Checks three junk-cleaning rules. The first is how CleanModel sorts one cached app and several
 * scanned files into ordered groups and tracks their check state. The second is how SizeFormatter
 * picks a unit. The third is how AboveOCacheService reports cache sizes depending on the last
 * clean time. The fixtures (a cached app, files of set sizes, and waiting on a condition) come
 * from CleanGodActivityTest's static helpers.
 */
package com.file.explorer.clean;

import static com.file.explorer.clean.CleanGodActivityTest.file;
import static com.file.explorer.clean.CleanGodActivityTest.installCachedApp;
import static com.file.explorer.clean.CleanGodActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.foundation.service.SystemCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modelGroupsJunkBySortAndUncheckingTakesSizeOut() throws Exception {
        // The cached app's 700 bytes make up the whole first group, "App cache".
        installCachedApp(app, "com.example.cached", 700);
        String apk = file("a/x.apk", 100).getPath();
        // The upper-case ".TMP" file sits two folders deep and still counts, beside ".temp", so
        // Temporary files holds 20 + 30 = 50 bytes.
        String tmp = file("a/b/y.TMP", 20).getPath();
        String temp = file("z.temp", 30).getPath();
        String log = file("c/w.log", 4).getPath();
        // No group takes a ".txt" file, so its 9 bytes appear in no size or path.
        file("c/notes.txt", 9);
        CleanModel model = new CleanModel(app, new CleanModel.ScanListener() {
            public void onScanProgress(String path, long totalSize) { }
            public void onScanFinished(long totalSize) { }
            public void onScanError(Throwable error) { }
        });
        model.start();
        waitFor(model::isFinished, Duration.ZERO);

        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (JunkGroup group : model.getJunkGroups()) {
            names.add(group.name);
            sizes.add(group.getSize());
            assertTrue(group.isChecked());
        }
        assertEquals(Arrays.asList("App cache", "APK files", "Temporary files", "Log files"), names);
        // The groups come in a fixed order, each with its own sum: cache 700, apk 100, temporary
        // files 50, logs 4.
        assertEquals(Arrays.asList(700L, 100L, 50L, 4L), sizes);
        // 700 + 100 + 50 + 4 = 854; the 9-byte notes file is left out.
        assertEquals(854, model.getTotalSize());
        // The paths cover only scanned files, not the cached package, and are compared as sets
        // because their order is not part of the rule.
        assertEquals(new HashSet<>(Arrays.asList(apk, tmp, temp, log)), new HashSet<>(model.getPaths()));
        // The cached app's selector carries its package name in the path field.
        assertEquals("com.example.cached", model.getSizeSelectors().get(0).path);

        JunkGroup temps = model.getJunkGroups().get(2);
        // Unchecking a single item leaves the group partly checked, which already counts as
        // unchecked. Its checked size drops by that item alone: if the item is the 20-byte file,
        // 30 remains.
        temps.items.get(0).checked = false;
        assertFalse(temps.isChecked());
        assertEquals(50 - temps.items.get(0).size, temps.getCheckedSize());
        // Unchecking the group clears every item, but getSize still reports 50, so the size does
        // not depend on check state.
        temps.setChecked(false);
        assertEquals(0, temps.getCheckedSize());
        assertEquals(50, temps.getSize());
    }

    @Test
    public void sizeFormatterPicksTheUnit() {
        // Each row pairs with the byte count at the same index in the next array.
        String[][] cases = {{"0", "B"}, {"900", "B"}, {"1.5", "KB"}, {"5.0", "MB"}, {"3.0", "GB"}};
        // 1536 / 1024 = 1.5 gives "1.5 KB", so units step by 1024. Values below 1024 stay whole
        // bytes with no decimal, as "900 B" shows.
        long[] bytes = {0, 900, 1536, 5L << 20, 3L << 30};
        for (int i = 0; i < bytes.length; i++) {
            SizeFormatter.UnitSize unitSize = SizeFormatter.format(bytes[i]);
            assertEquals(cases[i][0], unitSize.size);
            assertEquals(cases[i][1], unitSize.unit);
        }
    }

    @Test
    public void cacheServiceReportsZeroForADayAfterACleanAndErrsOnUnknownPackages() {
        installCachedApp(app, "com.example.cached", 2048);
        List<String> reports = new ArrayList<>();
        SystemCacheService.CacheCall call = new SystemCacheService.CacheCall() {
            public void onCacheSize(String pkg, long size) { reports.add(pkg + "=" + size); }
            public void onError(String pkg) { reports.add(pkg + " error"); }
        };
        AboveOCacheService service = new AboveOCacheService();
        List<String> pkgs = Arrays.asList("com.example.cached", "com.example.unknown");

        // With the last clean 23 hours ago, every package reports 0, even the unknown one.
        KeyValueStore.get("clean").put("clean_last_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23));
        service.queryCacheSize(pkgs, call);
        // At 25 hours the real size comes back, and the unknown package gets onError. The list is
        // checked with no waiting, so each call's reports arrive before queryCacheSize returns.
        KeyValueStore.get("clean").put("clean_last_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        service.queryCacheSize(pkgs, call);
        assertEquals(Arrays.asList("com.example.cached=0", "com.example.unknown=0",
                "com.example.cached=2048", "com.example.unknown error"), reports);
    }
}

/*
 * Scans for junk on an io thread: the scan first sums cache sizes for installed packages, then
 * walks shared storage recursively, emitting every path it scans. Each find passes through the
 * synchronized add, which appends the item to its group, records file paths and grows totalSize;
 * once finished is set, add drops everything. stop() sets finished on completion, on error and in
 * release, so anything read after that sees a fixed set. App cache items carry a package name as
 * their path and are kept out of paths, which is how callers tell them from files.
 */
package com.file.explorer.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.file.explorer.foundation.bean.SizeSelector;
import com.file.explorer.foundation.service.SystemCacheService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds junk on an io thread: the cache of installed apps through SystemCacheService, then APK,
 * temporary and log files in shared storage. Every item starts checked. The listener hears the
 * path being scanned and the end on the main thread. After release() or the end nothing more is
 * added, so the groups can be read on the main thread from then on.
 */
public class CleanModel implements CleanContract.Model {

    /**
     * Called on the main thread, because the stream is observed there.
     */
    public interface ScanListener {
        void onScanProgress(String path, long totalSize);

        void onScanFinished(long totalSize);

        void onScanError(Throwable error);
    }

    public final Context context;
    public final SystemCacheService cacheService;
    public final ScanListener listener;
    public final JunkGroup cacheGroup;
    public final JunkGroup apkGroup;
    public final JunkGroup tempGroup;
    public final JunkGroup logGroup;
    /**
     * Holds file items only; app cache items are added with a null path and never land here.
     */
    public final List<String> paths = new ArrayList<>();
    /**
     * Written on the io thread and read on the main thread, always under this object's lock.
     */
    public long totalSize = 0;
    public boolean finished = false;
    /**
     * Null until start() runs; release() checks for that.
     */
    public Disposable disposable;

    public CleanModel(Context context, ScanListener listener) {
        // Only the application context is kept, while the group names below are read from the
        // context that was passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        cacheService = new AboveOCacheService();
        cacheGroup = new JunkGroup(context.getString(R.string.clean_group_cache));
        apkGroup = new JunkGroup(context.getString(R.string.clean_group_apk));
        tempGroup = new JunkGroup(context.getString(R.string.clean_group_temp));
        logGroup = new JunkGroup(context.getString(R.string.clean_group_log));
    }

    @Override
    public void start() {
        // The scan runs inline in the emitter, app caches first and then files, and completes only
        // after both are done.
        disposable = Observable.<String>create(emitter -> {
                    scanAppCaches(emitter);
                    scanFiles(Environment.getExternalStorageDirectory(), emitter);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                // one progress report per 100 ms at most
                .throttleLatest(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> listener.onScanProgress(path, getTotalSize()),
                        error -> {
                            // stop() runs before the listener is told, so anything the listener
                            // reads is already fixed.
                            stop();
                            listener.onScanError(error);
                        },
                        () -> {
                            stop();
                            listener.onScanFinished(getTotalSize());
                        });
    }

    private void scanAppCaches(ObservableEmitter<String> emitter) {
        final PackageManager packageManager = context.getPackageManager();
        // Keyed by package name, so a package listed twice is kept once; the linked map keeps the
        // order the package manager returned.
        final Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            apps.put(info.packageName, info);
        }
        // sizes come once per storage volume
        final Map<String, Long> sizes = new LinkedHashMap<>();
        // sizes is read right after this call returns, so only the sizes reported before
        // queryCacheSize returns are counted.
        cacheService.queryCacheSize(new ArrayList<>(apps.keySet()), new SystemCacheService.CacheCall() {
            @Override
            public void onCacheSize(String pkg, long size) {
                Long known = sizes.get(pkg);
                // Sums one package's reports across volumes: for example, 3 MB on one volume and 1
                // MB on another give 4 MB.
                sizes.put(pkg, known == null ? size : known + size);
            }

            // A failed package gets no entry unless another report for it succeeded.
            @Override
            public void onError(String pkg) {
            }
        });
        for (Map.Entry<String, Long> entry : sizes.entrySet()) {
            // Packages whose cache totals 0 are left out of the group.
            if (entry.getValue() > 0) {
                String label = String.valueOf(packageManager.getApplicationLabel(apps.get(entry.getKey())));
                // The package name goes in as the path and no file path is passed, so this item
                // stays out of paths.
                add(cacheGroup, new SizeSelector(label, entry.getKey(), entry.getValue(), true), null);
                // The package name is what the listener receives as the scanned path.
                emitter.onNext(entry.getKey());
            }
        }
    }

    private void scanFiles(File dir, ObservableEmitter<String> emitter) {
        final File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or for something that is not a
        // directory. The disposed check runs only when a directory is entered, so after release()
        // the walk stops at the next directory.
        if (files == null || emitter.isDisposed()) {
            return;
        }
        // Each directory is reported before its files are examined.
        emitter.onNext(dir.getPath());
        for (File file : files) {
            if (file.isDirectory()) {
                scanFiles(file, emitter);
                continue;
            }
            // Lower-casing with a fixed locale matches ".APK" as well as ".apk", whatever the
            // device language.
            final JunkGroup group = groupOf(file.getName().toLowerCase(Locale.ENGLISH));
            if (group != null) {
                add(group, new SizeSelector(file.getName(), file.getPath(), file.length(), true), file.getPath());
            }
        }
    }

    /**
     * Matches on the last suffix only: "Setup.APK" arrives as "setup.apk" and goes to apkGroup,
     * while "a.tmp.bak" matches nothing and returns null.
     */
    private JunkGroup groupOf(String name) {
        if (name.endsWith(".apk")) {
            return apkGroup;
        }
        if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            return tempGroup;
        }
        if (name.endsWith(".log")) {
            return logGroup;
        }
        return null;
    }

    /**
     * Synchronized with stop(), so nothing is added once finished has been set.
     */
    private synchronized void add(JunkGroup group, SizeSelector item, String path) {
        if (finished) {
            return;
        }
        group.items.add(item);
        if (path != null) {
            paths.add(path);
        }
        totalSize += item.size;
    }

    private synchronized void stop() {
        finished = true;
    }

    public synchronized long getTotalSize() {
        return totalSize;
    }

    /**
     * The groups that hold junk.
     */
    @Override
    public synchronized List<JunkGroup> getJunkGroups() {
        final List<JunkGroup> groups = new ArrayList<>();
        // Groups come out in a fixed order (cache, APK, temp, log) and empty ones are left out.
        for (JunkGroup group : new JunkGroup[]{cacheGroup, apkGroup, tempGroup, logGroup}) {
            if (!group.items.isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    @Override
    public synchronized List<String> getPaths() {
        // Returns a copy, so callers can iterate it while the scan is still adding.
        return new ArrayList<>(paths);
    }

    @Override
    public List<SizeSelector> getSizeSelectors() {
        // Flattens the items in the same group order as getJunkGroups.
        final List<SizeSelector> selectors = new ArrayList<>();
        for (JunkGroup group : getJunkGroups()) {
            selectors.addAll(group.items);
        }
        return selectors;
    }

    @Override
    public synchronized boolean isFinished() {
        return finished;
    }

    /**
     * Stops the scan; what was found so far stays.
     */
    @Override
    public void release() {
        // stop() comes before dispose, so the io thread's later finds are dropped by add even
        // before it notices the disposal.
        stop();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

/*
 * Drives the clean screen. startScan shows the scanning state and starts the model, whose
 * callbacks reach this object on the main thread and update the view's size. When the scan ends or
 * times out, showFound stores the total, hands the groups to the adapter and shows the result;
 * check changes then resize the display to what is checked. cleanJunk sorts the checked items into
 * files and app caches by looking each path up in model.getPaths(), then deletes or cleans them on
 * an io thread and passes the bytes freed to view.showScanFinished.
 */
package com.file.explorer.clean;

import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.foundation.bean.SizeSelector;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.foundation.service.SystemCacheService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the scan through CleanModel, shows what it finds, and cleans the checked junk: checked
 * files are deleted, the checked apps' caches go to SystemCacheService. The size freed counts the
 * deleted files and the apps whose cache was reported cleaned by then.
 */
public class CleanPresenter implements CleanContract.Presenter, CleanModel.ScanListener,
        JunkListAdapter.OnCheckChangedListener {

    public final CleanContract.UI view;
    public final CleanModel model;
    public final JunkListAdapter adapter;
    /**
     * Set by cleanJunk; release() disposes it if a clean was started.
     */
    public Disposable cleanDisposable;

    public CleanPresenter(CleanContract.UI view) {
        this.view = view;
        this.model = new CleanModel(view.getContext(), this);
        this.adapter = new JunkListAdapter(this);
    }

    @Override
    public void start() {
        startScan();
    }

    @Override
    public void startScan() {
        view.showScanning();
        model.start();
    }

    @Override
    public void bindList(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onScanProgress(String path, long totalSize) {
        // The same total fills both size arguments; the flag tells the view whether anything has
        // been found yet.
        view.showScanProgress(totalSize, totalSize > 0, totalSize, path);
    }

    @Override
    public void onScanFinished(long totalSize) {
        showFound(totalSize);
    }

    @Override
    public void onScanError(Throwable error) {
        view.showError();
    }

    /**
     * The scan took too long: it stops and what it found so far is shown.
     */
    public void onScanTimeout() {
        // After a normal end finished is already true, so this does nothing. Otherwise release()
        // disposes the stream, onScanFinished never arrives, and showFound runs only once.
        if (!model.isFinished()) {
            model.release();
            showFound(model.getTotalSize());
        }
    }

    private void showFound(long totalSize) {
        // the exit prompt reads it
        KeyValueStore.get("clean").put("clean_cache_size", totalSize);
        adapter.setGroups(model.getJunkGroups());
        view.showScanProgress(totalSize, totalSize > 0, totalSize, null);
        view.showResult(totalSize);
    }

    @Override
    public void onCheckChanged() {
        // The sum of the groups' checked sizes: for example, 5 MB checked out of 8 MB found shows
        // 5 MB.
        final long checkedSize = getCheckedSize();
        view.showScanProgress(checkedSize, checkedSize > 0, checkedSize, null);
    }

    private long getCheckedSize() {
        long size = 0;
        for (JunkGroup group : model.getJunkGroups()) {
            size += group.getCheckedSize();
        }
        return size;
    }

    @Override
    public void cleanJunk() {
        // A set makes the lookups below constant time.
        final Set<String> files = new HashSet<>(model.getPaths());
        final List<SizeSelector> checkedFiles = new ArrayList<>();
        final Map<String, Long> checkedApps = new HashMap<>();
        for (SizeSelector selector : model.getSizeSelectors()) {
            if (!selector.checked) {
                continue;
            }
            // Only files have their path in model.getPaths(); any other path is a package name and
            // goes to the cache cleaner.
            if (files.contains(selector.path)) {
                checkedFiles.add(selector);
            } else {
                checkedApps.put(selector.path, selector.size);
            }
        }
        view.hideList();
        // Deleting and cleaning run on an io thread; the result comes back on the main thread.
        cleanDisposable = Observable.fromCallable(() -> {
                    // Shared with the ActionCall callback below, which adds to it from inside the
                    // anonymous class.
                    final AtomicLong freed = new AtomicLong();
                    for (SizeSelector file : checkedFiles) {
                        // A failed delete frees nothing: two checked files of 2 MB and 3 MB, where
                        // the second delete fails, count as 2 MB.
                        if (new File(file.path).delete()) {
                            freed.addAndGet(file.size);
                        }
                    }
                    if (!checkedApps.isEmpty()) {
                        model.cacheService.clean(new ArrayList<>(checkedApps.keySet()), new SystemCacheService.ActionCall() {
                            @Override
                            public void onSuccess(String pkg) {
                                freed.addAndGet(checkedApps.get(pkg));
                            }

                            @Override
                            public void onError(String pkg) {
                            }
                        });
                    }
                    return freed.get();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showScanFinished, error -> view.showError());
    }

    @Override
    public void release() {
        // Stops any scan still running and any clean in progress.
        model.release();
        if (cleanDisposable != null) {
            cleanDisposable.dispose();
        }
    }
}

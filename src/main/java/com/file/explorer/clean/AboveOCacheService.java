/*
 * Implements SystemCacheService for Android O and later: it sizes each app's cache through
 * StorageStatsManager and clears it through PackageManager's hidden deleteApplicationCacheFiles,
 * which the constructor looks up once by reflection. clean stamps the current time under
 * clean_last_time in the "clean" KeyValueStore. queryCacheSize reads that stamp back and reports
 * zero for every package within a day of a clean. Results go out per package through callbacks
 * rather than return values: onCacheSize or onError for sizes, onSuccess or onError for cleaning.
 */
package com.file.explorer.clean;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;
import androidx.arch.app.components.AppContextLike;

import com.file.explorer.foundation.service.SystemCacheService;

import com.file.explorer.foundation.preference.KeyValueStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class AboveOCacheService implements SystemCacheService {
    public final StorageStatsManager statsManager;
    public final StorageManager storageManager;
    public final PackageManager packageManager;
    /**
     * Null when the runtime PackageManager class has no such public method; deleteAppCache then
     * returns false for every package.
     */
    public final Method deleteCacheMethod;

    public AboveOCacheService() {
        final Application context = AppContextLike.getAppContext();
        statsManager = context.getSystemService(StorageStatsManager.class);
        storageManager = context.getSystemService(StorageManager.class);
        packageManager = context.getPackageManager();

        // hidden API, looked up by reflection
        Method deleteCacheMethod;
        try {
            deleteCacheMethod =
                    packageManager.getClass().getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            deleteCacheMethod = null;
        }
        this.deleteCacheMethod = deleteCacheMethod;
    }

    /**
     * Reports once per volume, so a package can get several onCacheSize calls, one for each
     * volume, plus onError for volumes whose stats can't be read. The uid is the same for every
     * volume, so a package that isn't installed gets a single onError and the loop stops.
     */
    private void queryPackageCacheSize(final List<StorageVolume> volumes, final String pkgName, final CacheCall call) {
        for (final StorageVolume storageVolume : volumes) {
            final String uuidStr = storageVolume.getUuid();
            final int uid = getAppUid(pkgName);
            if (uid == -1) {
                call.onError(pkgName);
                break;
            }
            try {
                // A volume with a null UUID is the primary storage, which StorageStatsManager
                // addresses as UUID_DEFAULT. A card's short FAT id is no UUID: that volume errs.
                final UUID uuid = uuidStr == null
                        ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                final StorageStats stats = statsManager.queryStatsForUid(uuid, uid);
                call.onCacheSize(pkgName, stats.getCacheBytes());
            } catch (Throwable e) {
                call.onError(pkgName);
            }
        }
    }

    /**
     * Returns -1 when the package isn't installed; queryPackageCacheSize treats -1 as the
     * not-found mark.
     */
    private int getAppUid(final String pkgName) {
        try {
            final ApplicationInfo info = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns true only when the call was made; the outcome arrives later through the observer.
     * False covers both a missing method and a failed invocation.
     */
    private boolean deleteAppCache(final String pkgName, final IPackageDataObserver.Stub observer) {
        if (null != deleteCacheMethod) {
            try {
                deleteCacheMethod.invoke(packageManager, pkgName, observer);
                return true;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void clean(List<String> cachePkgs, final ActionCall call) {
        // record clean time
        KeyValueStore.get("clean").put("clean_last_time", System.currentTimeMillis());

        // One observer is shared by all packages; results are told apart by the package name
        // passed to onRemoveCompleted.
        final IPackageDataObserver.Stub observer = new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                if (succeeded) {
                    call.onSuccess(packageName);
                } else {
                    call.onError(packageName);
                }
            }
        };
        // A package whose deletion can't start is reported here at once; started ones are reported
        // when the observer fires.
        for (final String toClean : cachePkgs) {
            boolean started = deleteAppCache(toClean, observer);
            if (!started) {
                call.onError(toClean);
            }
        }
    }

    @Override
    public void queryCacheSize(List<String> cachePkgs, final CacheCall call) {
        // we need know last clean time
        final long lastClean = KeyValueStore.get("clean").getLong("clean_last_time", -1);
        // With no stamp, the default -1 makes the difference larger than a day, so sizes are
        // queried. Example: a clean 2 hours ago gives 7,200,000 ms, which is under 86,400,000, so
        // each package is reported as 0 without reading storage.
        if ((System.currentTimeMillis() - lastClean) < TimeUnit.DAYS.toMillis(1)) {
            for (final String pkgName : cachePkgs) {
                call.onCacheSize(pkgName, 0);
            }
            return;
        }
        // Volumes are read once and the same list is used for every package.
        final List<StorageVolume> volumes = storageManager.getStorageVolumes();
        for (final String pkgName : cachePkgs) {
            queryPackageCacheSize(volumes, pkgName, call);
        }
    }
}

package com.file.explorer.foundation.service;

import java.util.List;

/**
 * Sizes and clears the cache of installed apps. Results arrive per package.
 */
public interface SystemCacheService {

    void clean(List<String> cachePkgs, ActionCall call);

    void queryCacheSize(List<String> cachePkgs, CacheCall call);

    interface ActionCall {
        void onSuccess(String pkg);

        void onError(String pkg);
    }

    interface CacheCall {
        void onCacheSize(String pkg, long size);

        void onError(String pkg);
    }
}

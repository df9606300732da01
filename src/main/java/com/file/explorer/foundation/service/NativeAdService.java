package com.file.explorer.foundation.service;

/**
 * Ads shown inside result pages.
 */
public interface NativeAdService extends AdService {
}

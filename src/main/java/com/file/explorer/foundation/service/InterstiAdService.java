package com.file.explorer.foundation.service;

/**
 * Full-screen ads shown between pages.
 */
public interface InterstiAdService extends AdService {
}

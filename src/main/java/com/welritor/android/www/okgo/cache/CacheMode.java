package com.welritor.android.www.okgo.cache;

/**
 * How answers are cached: not at all.
 */
public enum CacheMode {
    NO_CACHE
}

package com.norlerel.reader.utils;

import android.app.ActivityManager;
import android.os.Build;

public class BitmapMemoryCacheParamsSupplier implements com.facebook.common.internal.Supplier<com.facebook.imagepipeline.cache.MemoryCacheParams> {
    private ActivityManager activityManager;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public com.facebook.imagepipeline.cache.MemoryCacheParams get() {
        return getCacheParams();
    }

    public com.facebook.imagepipeline.cache.MemoryCacheParams getCacheParams() {
        // The numeric arguments are passed straight to the pipeline's memory cache parameter type.
        // On API 21+ a bounded set of limits is used; older versions leave three limits unbounded.
        return Build.VERSION.SDK_INT >= 21 ? new com.facebook.imagepipeline.cache.MemoryCacheParams(calculateMemoryCacheSize(), 56, 5, 5, 1) : new com.facebook.imagepipeline.cache.MemoryCacheParams(calculateMemoryCacheSize(), 128, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int calculateMemoryCacheSize() {
        // Memory class is in megabytes; times 1048576 gives bytes, e.g. 128 gives 134217728.
        int maxMemory = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
        if (maxMemory < 33554432) {
            return 4194304;
        }
        if (maxMemory < 67108864) {
            return 6291456;
        }
        if (Build.VERSION.SDK_INT <= 9) {
            return 8388608;
        }
        // Under 32 MB heap gives a 4 MB cache; under 64 MB gives 6 MB. Otherwise the cache is a
        // fifth of the heap, e.g. 128 MB gives 26843545 bytes.
        return maxMemory / 5;
    }
}

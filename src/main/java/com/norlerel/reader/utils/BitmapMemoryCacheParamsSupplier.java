/*
 * Supplies Fresco's bitmap memory cache limits, sizing the cache from the app's memory class and
 * choosing the entry and eviction-queue limits by platform level.
 */
package com.norlerel.reader.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private ActivityManager activityManager;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // From Lollipop on, the cache holds at most 56 entries and the remaining limits are small.
        // Older platforms allow 128 entries and leave the other limits unbounded.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new MemoryCacheParams(calculateMemoryCacheSize(), 56, 5, 5, 1) : new MemoryCacheParams(calculateMemoryCacheSize(), 128, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int calculateMemoryCacheSize() {
        // Memory class is in megabytes, e.g. 128 gives 134217728 bytes.
        int maxMemory = Math.min(this.activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        // Below 32 MiB the cache gets 4 MiB, and below 64 MiB it gets 6 MiB. Gingerbread and older
        // get 8 MiB, and anything else gets a fifth of the memory class, so 128 MiB gives 26843545
        // bytes.
        if (maxMemory < 33554432) {
            return 4194304;
        }
        if (maxMemory < 67108864) {
            return 6291456;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return 8388608;
        }
        return maxMemory / 5;
    }
}

package com.norlerel.reader;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.norlerel.reader.utils.BitmapMemoryCacheParamsSupplier;
import com.norlerel.reader.utils.FlurryConfig;

/**
 * Starts what the rest of the app expects to be running: Fresco, with the app's bitmap memory
 * cache limits, and Flurry analytics.
 */
public class ReaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Fresco has to be initialized with this config before any drawee view is inflated.
        // Application.onCreate runs before any activity, which guarantees that order.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(this, config);
        FlurryConfig.init(this);
    }
}

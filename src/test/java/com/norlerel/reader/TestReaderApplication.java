package com.norlerel.reader;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this in place of ReaderApplication (its "Test" + name rule). Robolectric's
 * ApplicationInfo has no native library folder, on which Fresco's SoLoader.init fails; SoLoader's
 * own test mode skips that lookup, and the app's onCreate then runs as written.
 */
public class TestReaderApplication extends ReaderApplication {
    @Override
    public void onCreate() {
        // Must come before super.onCreate, where Fresco's set-up calls SoLoader.init.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

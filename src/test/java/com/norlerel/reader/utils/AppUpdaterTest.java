package com.norlerel.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An upgrade opens the store page of the package where a store app can, else the download url. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private static final String URL = "https://example.com/reader.apk";
    private static final String PKG = "com.norlerel.reader";

    @Test
    public void opensTheStorePageOrElseTheUrl() {
        Application app = RuntimeEnvironment.getApplication();

        AppUpdater.upgrade(app, URL, PKG, 1);
        // getNextStartedActivity takes each started intent off the queue, so each assertion sees
        // only the latest upgrade call.
        assertEquals(Uri.parse(URL), shadowOf(app).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=" + PKG);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // The shadow resolves only an intent equal to this one in action and data, so upgrade must
        // build exactly this market intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        AppUpdater.upgrade(app, URL, PKG, 1);
        assertEquals(market, shadowOf(app).getNextStartedActivity().getData());

        AppUpdater.upgrade(app, URL, PKG, 0);
        assertEquals(Uri.parse(URL), shadowOf(app).getNextStartedActivity().getData());
    }
}

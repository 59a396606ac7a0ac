package com.norlerel.reader.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens where an offered upgrade is installed from: with jumpType 1 the app store's page of the
 * package (market://), otherwise, or when no app opens that, the download url.
 */
public class AppUpdater {

    public static void upgrade(Context context, String url, String pkgName, int jumpType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (jumpType == 1 && !TextUtils.isEmpty(pkgName)) {
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app opens the url, nothing happens beyond the log.
            e.printStackTrace();
        }
    }
}

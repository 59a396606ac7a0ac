/*
 * Builds plain-text share intents, either for the platform chooser or as a ranked list of
 * installed share targets. getShareTargets asks the PackageManager for every activity that accepts
 * a text/plain ACTION_SEND. It wraps each one in a ShareItem that carries an icon, a label, a rank
 * from getSharePriority and an explicit intent aimed at that activity, then sorts by rank and
 * trims the list to a limit. shareText instead leaves the choice of target to the platform
 * chooser.
 */
package com.norlerel.reader.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norlerel.reader.R;
import com.norlerel.reader.model.ShareItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtils {

    /**
     * Sends the text through the platform chooser, whose dialog title comes from a string
     * resource.
     */
    public static void shareText(Context context, String text) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.account_share_dialog_title));
        context.startActivity(chooserIntent);
    }

    public static List<ShareItem> getShareTargets(Context context, String text, int limitSize) {
        List<ShareItem> shareItems = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent shareBase = new Intent(Intent.ACTION_SEND);
        shareBase.setType("text/plain");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareBase, 0);
        // An empty query result skips the loop, so the method returns an empty list.
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resInfo : resolveInfos) {
                ActivityInfo activityInfo = resInfo.activityInfo;
                ShareItem item = new ShareItem();
                // 获取该应用的图标
                item.setIcon(resInfo.loadIcon(packageManager));
                // 获取该应用的标签
                item.setLabel(resInfo.loadLabel(packageManager).toString());
                String pgName = activityInfo.packageName;
                item.setPriority(getSharePriority(pgName));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The explicit component makes the intent open that one activity instead of the
                // chooser, so each ShareItem launches its app directly.
                intent.setComponent(new ComponentName(pgName, resInfo.activityInfo.name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // NEW_TASK lets the caller start this intent from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                item.setIntent(intent);
                shareItems.add(item);
            }
        }
        // Sorts ascending by priority, so rank 0 comes first. Collections.sort is stable, so items
        // with equal rank, such as all unranked ones at 100, keep the PackageManager's order.
        Collections.sort(shareItems, new Comparator<ShareItem>() {
            @Override
            public int compare(ShareItem o1, ShareItem o2) {
                return o1.getPriority() == o2.getPriority() ? 0 : (o1.getPriority() > o2.getPriority() ? 1 : -1);
            }
        });

        List<ShareItem> rs = new ArrayList<>();
        // Copies at most limitSize items: 20 targets with limitSize 5 yield the five best ranked,
        // and a limit of zero or below yields an empty list.
        int showCount = shareItems.size();
        if (showCount > limitSize) {
            showCount = limitSize;
        }
        for (int i = 0; i < showCount; i++) {
            rs.add(shareItems.get(i));
        }
        return rs;
    }

    /**
     * Maps a fixed table of fourteen package names to ranks 0 through 13, where a lower rank is
     * shown earlier; matching is exact and case-sensitive.
     */
    public static int getSharePriority(String pgName) {
        if ("com.facebook.katana".equals(pgName)) {
            return 0;
        } else if ("com.facebook.lite".equals(pgName)) {
            return 1;
        } else if ("com.whatsapp".equals(pgName)) {
            return 2;
        } else if ("com.lenovo.anyshare.gps".equals(pgName)) {
            return 3;
        } else if ("com.facebook.orca".equals(pgName)) {
            return 4;
        } else if ("com.twitter.android".equals(pgName)) {
            return 5;
        } else if ("com.bsb.hike".equals(pgName)) {
            return 6;
        } else if ("com.tencent.mm".equals(pgName)) {
            return 7;
        } else if ("jp.naver.line.android".equals(pgName)) {
            return 8;
        } else if ("com.snapchat.android".equals(pgName)) {
            return 9;
        } else if ("com.tumblr".equals(pgName)) {
            return 10;
        } else if ("com.android.mms".equals(pgName)) {
            return 11;
        } else if ("com.google.android.apps.messaging".equals(pgName)) {
            return 12;
        } else if ("com.google.android.gm".equals(pgName)) {
            return 13;
        } else {
            // Any other package name, including null, gets 100 and sorts after every listed one.
            return 100;
        }
    }

}

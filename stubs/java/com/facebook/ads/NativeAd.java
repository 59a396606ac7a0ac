// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.NativeAd). A load answers "no
// fill" (see NoFill), unless a test's or a run's own call handed an ad in through handInAd (a
// stand-in member, not in the real SDK): then onAdLoaded is posted to the main thread and the ad
// shows that title, body and call to action. As with the real SDK, the ad's fields are null while
// no ad is loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ICON, IMAGE
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static String[] handedInAd;

    private AdListener adListener;
    private String[] loadedAd;

    /** Stand-in only: the ad that the next loads fill with (null title: they answer "no fill"). */
    public static void handInAd(String title, String body, String callToAction) {
        handedInAd = title == null ? null : new String[]{title, body, callToAction};
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final String[] ad = handedInAd;
        if (ad == null) {
            NoFill.report(this, adListener);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        loadAd();
    }

    public void destroy() {
        adListener = null;
    }

    /**
     * Does nothing, so no click or impression reaches the listener, unlike the real SDK.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public String getAdTitle() {
        return loadedAd == null ? null : loadedAd[0];
    }

    public String getAdBody() {
        return loadedAd == null ? null : loadedAd[1];
    }

    public String getAdCallToAction() {
        return loadedAd == null ? null : loadedAd[2];
    }

    /**
     * Null even for a handed-in ad, unlike a real loaded ad, which carries its icon.
     */
    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageURI(android.net.Uri.parse(image.getUrl()));
        }
    }
}

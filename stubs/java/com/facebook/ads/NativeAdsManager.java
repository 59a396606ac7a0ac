// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.NativeAdsManager). No ad is ever
// filled, so nextNativeAd() answers null.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags) {
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}

// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.InterstitialAd): its load answers
// "no fill" (see NoFill), so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}

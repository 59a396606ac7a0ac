// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.AdView): an empty banner whose
// load answers "no fill" (see NoFill).
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public void destroy() {
        adListener = null;
    }
}

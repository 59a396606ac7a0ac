// Stand-in for the Altamob ad SDK (com.mobi.sdk.InterstitialAd): its load answers "no fill"
// (see NoFill), so it is never shown.
package com.mobi.sdk;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String unitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ADError.NO_FILL, ADError.NO_FILL.getMessage());
                }
            }
        });
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}

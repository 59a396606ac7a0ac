// Stand-in for the Altamob ad SDK (com.mobi.sdk.ADNatived): a native ad loader whose load
// answers "no fill" (see NoFill).
package com.mobi.sdk;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ADNatived {
    private boolean destroyed;

    public ADNatived(Context context, String unitId, int count) {
    }

    public void loadAd(final NativedADListener listener) {
        if (listener == null) {
            return;
        }
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onError(ADError.NO_FILL, ADError.NO_FILL.getMessage());
                }
            }
        });
    }

    public void registerViewForInteraction(AD ad, List<View> clickableViews) {
    }

    public void destroy() {
        destroyed = true;
    }
}

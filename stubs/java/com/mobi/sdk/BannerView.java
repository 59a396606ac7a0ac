// Stand-in for the Altamob ad SDK (com.mobi.sdk.BannerView): an empty banner view (it can be
// placed in layouts) whose load answers "no fill" (see NoFill).
package com.mobi.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private BannerAdListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdUnidId(String unitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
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

    public void destroy() {
        listener = null;
    }
}

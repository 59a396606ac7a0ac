// Stand-in for the Altamob ad SDK (com.mobi.sdk.RectBannerView): the rectangle banner, which
// behaves as BannerView (an empty view whose load answers "no fill").
package com.mobi.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class RectBannerView extends BannerView {
    public RectBannerView(Context context) {
        super(context);
    }

    public RectBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

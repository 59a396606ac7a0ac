// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.AdSize), the banner sizes used.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}

// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.AdError). The network can't be
// reached here, so every load ends with NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}

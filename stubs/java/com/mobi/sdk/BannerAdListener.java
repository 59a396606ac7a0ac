// Stand-in for the Altamob ad SDK (com.mobi.sdk.BannerAdListener).
package com.mobi.sdk;

public interface BannerAdListener {
    void onLoaded();

    void onError(ADError error, String message);
}

// Stand-in for the Altamob ad SDK (com.mobi.sdk.InterstitialAdListener).
package com.mobi.sdk;

public interface InterstitialAdListener {
    void onLoaded(AD ad, String message);

    void onShowed();

    void onError(ADError error, String message);

    void onDismissed();

    void onClick();
}

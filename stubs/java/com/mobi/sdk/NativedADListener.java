// Stand-in for the Altamob ad SDK (com.mobi.sdk.NativedADListener).
package com.mobi.sdk;

import java.util.List;

public interface NativedADListener {
    void onLoaded(List<AD> ads, String message);

    void onError(ADError error, String message);

    void onShowed(AD ad, String message);

    void onClick(AD ad, String message);
}

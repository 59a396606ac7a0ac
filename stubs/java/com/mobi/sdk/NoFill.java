// Part of the stand-in for the Altamob ad SDK (com.mobi.sdk): its ad server can't be reached
// here, so every load answers "no fill" through the listener's onError, posted to the main
// thread like an answer from the network, and the app's own no-ad paths run.
package com.mobi.sdk;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void post(Runnable onError) {
        new Handler(Looper.getMainLooper()).post(onError);
    }
}

// Part of the stand-in for Facebook Audience Network 4.x: its ad server can't be reached here, so
// every load answers "no fill" through the listener's onError, posted to the main thread as the
// real SDK does, and the app's own no-ad paths run.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void report(final Ad ad, final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}

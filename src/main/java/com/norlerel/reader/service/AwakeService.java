/*
 * An empty service with no work of its own; onBind returns null, so binding yields no interface.
 */
package com.norlerel.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AwakeService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

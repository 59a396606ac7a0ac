/*
 * Exposes one sync adapter to the system. Every sync it performs only starts AwakeService, and
 * every binding returns that same adapter's binder.
 */
package com.norlerel.reader.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.norlerel.reader.service.AwakeService;

public class UpSyncService extends Service {
    private static SyncAdapter syncAdapter;
    /**
     * Guards the one-time creation of the static adapter, so only the first onCreate builds it and
     * later service instances reuse it.
     */
    private static final Object syncLock = new Object();

    static class SyncAdapter extends AbstractThreadedSyncAdapter {
        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient contentProviderClient, SyncResult syncResult) {
            // The sync moves no data of its own and writes nothing to syncResult.
            getContext().startService(new Intent(getContext(), AwakeService.class));
        }
    }

    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}

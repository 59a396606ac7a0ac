/*
 * Keeps push tags and a sync account set up for the app and shows a recall notification in the
 * evening. onCreate stores the context, initialises JPush (which attempts tag registration),
 * registers the time receiver, starts a worker thread and posts the account setup to it. After
 * each failed tag registration, retryHandler tries again a minute later. A stored flag stops
 * further attempts until a start intent with flag 1 clears it. The service restarts itself from
 * onDestroy.
 */
package com.norlerel.reader.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlerel.reader.R;
import com.norlerel.reader.utils.AppInfo;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 1. 注册极光服务tag
 * 2. 同步账号
 */
public class MangaService extends Service {

    /**
     * Set first in onCreate; updateAliasAndTags and the time receiver both read it.
     */
    private Context context;
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Bound to the main thread's looper, since the service is created there; message 1001 is the
     * delayed retry of tag registration.
     */
    Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                updateAliasAndTags();
            }
        }
    };

    BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (StoragePaths.suppressRecall) {
                    return;
                }
                long serverTime = JsonUtils.getServerTime(MangaService.this.context);
                long current = System.currentTimeMillis();
                // No recall is considered until a positive server time is stored.
                if (serverTime > 0) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Only ticks from 21:00 local time onward pass, and ACTION_TIME_TICK arrives
                    // every minute, so the checks repeat through the evening.
                    if (hour < 21)
                        return;
                    long lastUse = PrefUtils.getLastLaunchTime(MangaService.this.context);
                    long gap = current - lastUse;
                    // This counts whole days since the last launch, truncated: 30 hours gives 1
                    // and passes, while 23 hours gives 0 and returns.
                    if ((gap / 1000 / 60 / 60 / 24) < 1)
                        return;
                    long lastRecall = PrefUtils.getLastRecallTime(MangaService.this.context);
                    Calendar recallCalendar = Calendar.getInstance();
                    recallCalendar.setTimeInMillis(lastRecall);
                    // Day numbers here are epoch days in UTC, not local days. A recall earlier on
                    // the same UTC day, stamped at or after 21:00 local, suppresses another one.
                    if (current/1000/60/60/24==lastRecall/1000/60/60/24&&recallCalendar.get(Calendar.HOUR_OF_DAY)>=21){
                        return;
                    }
                    // showRecallNotification stamps the recall time, so later ticks stop here.
                    NotificationHelper.getInstance(MangaService.this.context).showRecallNotification();
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // This must precede initJPush, whose tag registration reads the context field.
        context = this;
        initJPush();
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.setPriority(1000);
        registerReceiver(timeReceiver, timeFilter);
        // Started before setupSyncAccount, which posts to the worker handler and would otherwise
        // find it null.
        startWorkerThread();
        setupSyncAccount();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The intent is null on a sticky restart, so only explicit starts can force
            // re-registration.
            int flag = intent.getIntExtra("flag", -1);
            if (flag == 1) {
                // Flag 1 cancels any pending retry and clears the registered flag, so the call
                // below registers again.
                retryHandler.removeCallbacksAndMessages(null);
                PrefUtils.setPushTagsRegistered(context, false);
                updateAliasAndTags();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        retryHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(timeReceiver);
        stopWorkerThread();
        // The service restarts itself unconditionally on every destroy.
        startService(new Intent(this, MangaService.class));
        super.onDestroy();
    }


    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.setPushTime(this, null, 8, 0);
        updateAliasAndTags();
    }

    public void updateAliasAndTags() {
        // Once a registration has succeeded this returns at once, so retries and repeated starts
        // do nothing.
        if (PrefUtils.isPushTagsRegistered(this))
            return;
        String alias = AppInfo.getDeviceId();
        int curGender = PrefUtils.getSex(context);
        Set<String> tags = new LinkedHashSet<>();
        // This gives whole hours of the raw offset, ignoring daylight saving: UTC+8 gives "8", and
        // UTC-5:30 gives -330 minutes and then "-5".
        int offsetHours = java.util.TimeZone.getDefault().getRawOffset() / 60000 / 60;
        tags.add(Integer.toString(offsetHours));
        tags.add("gp");
        tags.add(PrefUtils.getPushTag(context));
        // Gender 1 adds male and 2 adds female; any other value adds no gender tag.
        if (curGender == 1)
            tags.add("male");
        else if (curGender == 2)
            tags.add("female");

        JPushInterface.setAliasAndTags(this, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // On failure, any queued retry is replaced by a single one 60 seconds later, and
                // success sets the flag checked at the top.
                if (responseCode != 0) {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.sendEmptyMessageDelayed(1001, 60000);
                } else {
                    PrefUtils.setPushTagsRegistered(context, true);
                }
            }
        });
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread("init", 5);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private void setupSyncAccount() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread to keep account-manager work off the main thread.
                AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                if (am != null) {
                    Account[] accounts = am.getAccountsByType(getString(R.string.sync_account_type));
                    Account account;
                    // The first existing account of the sync type is reused; otherwise a new one
                    // is named after the app.
                    if (accounts.length > 0) {
                        account = accounts[0];
                    } else {
                        account = new Account(getString(R.string.app_name), getString(R.string.sync_account_type));
                    }
                    // addAccountExplicitly returns false for an account that is already present,
                    // so sync settings are applied only when the account is newly added.
                    if (am.addAccountExplicitly(account, null, null)) {
                        ContentResolver.setSyncAutomatically(account, "com.norlerel.reader.sync.provider", true);
                        // 3600 is the poll period in seconds, so the provider syncs about once an
                        // hour.
                        ContentResolver.addPeriodicSync(account, "com.norlerel.reader.sync.provider", Bundle.EMPTY, 3600);
                    }
                }
            }
        });
    }

    private void stopWorkerThread() {
        if (workerHandler != null) {
            // Queued work is dropped before the looper quits, and the fields are nulled so a
            // second call does nothing.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }

    }
}

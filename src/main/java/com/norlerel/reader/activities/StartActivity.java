/*
 * Launch screen: onCreate logs the launch, starts MangaService, sets up a background init thread
 * and a countdown timer, runs first-launch setup, then shows a skip button. The countdown or the
 * skip button leads to source selection when no source id is stored, otherwise to the main screen.
 * When no source has been chosen yet, the server's default source is fetched meanwhile and saved
 * to preferences, so a reply that arrives in time sends the user straight to the main screen.
 */
package com.norlerel.reader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.activities.source.SourceSelectActivity;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.service.MangaService;
import com.norlerel.reader.thread.LooperTaskScheduler;
import com.norlerel.reader.utils.AnalyticsLogger;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

public class StartActivity extends AppCompatActivity {
    private Handler initHandler;
    private HandlerThread initThread;
    private MangaApi sourceLoader;
    /**
     * Ticks left before leaving automatically; each timer run takes one off.
     */
    private int countdown = 4;
    private TextView skipButton;
    private LooperTaskScheduler countdownTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AnalyticsLogger.logLaunch(this);
        startService(new Intent(this, MangaService.class));
        // Must come before the next two calls, which use initHandler and countdownTimer.
        initBackground();
        prepareLaunch();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared static flag, also kept by BaseActivity, which this screen does not extend.
        StoragePaths.isForeground = true;
    }

    @Override
    protected void onPause() {
        StoragePaths.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending work, quits the init thread and stops the timer so no tick navigates
        // after the screen is gone.
        if (initHandler != null) {
            initHandler.removeCallbacksAndMessages(null);
            initHandler = null;
        }
        if (initThread != null) {
            initThread.quit();
            initThread = null;
        }
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    private void initBackground() {
        // The init looper runs posted jobs off the main thread; 5 is passed as the thread's
        // priority.
        initThread = new HandlerThread("init", 5);
        initThread.start();
        initHandler = new Handler(initThread.getLooper());
        countdownTimer = new LooperTaskScheduler(true);
    }

    private void prepareLaunch() {
        if (PrefUtils.isFirstLaunch(this)) {
            initHandler.post(new Runnable() {
                public void run() {
                    // Runs on the init thread so first-launch setup does not block the launch
                    // screen.
                    JsonUtils.initialize(StartActivity.this);
                }
            });
            // The flag is written right away, before the posted folder setup finishes, so an
            // interrupted first run is not retried.
            PrefUtils.setFirstLaunch(this, false);
            PrefUtils.recordFirstLaunch(StartActivity.this);
        }
    }

    private void setupViews() {


        skipButton = (TextView) findViewById(R.id.launch_screen_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToNextScreen();
            }
        });
        skipButton.setVisibility(View.VISIBLE);
        // Each run lowers countdown by one and shows it; starting from 4 the runs show 3, 2, 1, 0,
        // and the fourth navigates. The countdown > 0 guard keeps any later run from navigating
        // twice.
        countdownTimer.postRepeating(new Runnable() {
            @Override
            public void run() {
                if (countdown > 0) {
                    countdown--;
                    skipButton.setText(String.format(getString(R.string.ad_dimiss_time), countdown));
                    if (countdown <= 0) {
                        goToNextScreen();
                    }
                }
            }
        }, 0, 1000);

        // Fetches a default when no source id is stored or the stored one was never chosen by the
        // user.
        if (PrefUtils.getSourceId(this) == -1 || !PrefUtils.isSourceSelected(this)) {
            // 获取默认的source
            sourceLoader = MangaApi.getInstance(this);
            sourceLoader.getDefaultSource(new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Source source = JsonUtils.fromJson(result, Source.class);
                        // Storing the id here switches goToNextScreen's choice from source
                        // selection to the main screen if it lands before the countdown ends.
                        PrefUtils.setSourceId(StartActivity.this, source.getId());
                        PrefUtils.setSourceName(StartActivity.this, source.getName());
                        PrefUtils.setSourceCountry(StartActivity.this, source.getCountry());
                        // The server's default is not the user's choice, so it is fetched again
                        // on later launches until a source is picked.
                        PrefUtils.setSourceSelected(StartActivity.this, false);
                        PrefUtils.setSourceFilter(StartActivity.this, "0");
                        // A missing home type falls back to 1.
                        PrefUtils.setHomeType(StartActivity.this,
                                source.getHomeType() == null ? 1 : source.getHomeType());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(int statusCode) {
                }
            });
        }
    }

    private void goToNextScreen() {
        // Stopping the timer keeps the countdown from starting the next screen a second time after
        // a skip tap.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }

        if (PrefUtils.getSourceId(StartActivity.this) == -1) {
            startActivity(new Intent(StartActivity.this, SourceSelectActivity.class));
        } else {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
        // Finishing removes the launch screen, so back from the next screen does not return here.
        finish();
    }
}

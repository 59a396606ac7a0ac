/*
 * Base for the app's screens: onCreate inflates the layout a subclass names, binds its annotated
 * views, then calls initData and afterInit. onDestroy marks the screen destroyed, calls onRelease
 * and unbinds. onResume and onPause also keep the shared StoragePaths.isForeground flag in step.
 */
package com.norlerel.reader.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlerel.reader.utils.StoragePaths;

public abstract class BaseActivity extends AppCompatActivity {
    private Unbinder binding;
    private boolean destroyed = false;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView so the views exist, and must come before initData so
        // subclasses find their view fields filled.
        binding = ButterKnife.bind(this);
        initData();
        afterInit();
        destroyed = false;
    }

    protected abstract int getLayoutId();
    protected abstract void initData();
    protected abstract void onRelease();

    public boolean isPaused() {
        return paused;
    }

    protected void afterInit() {}

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        StoragePaths.isForeground = true;
    }

    @Override
    protected void onPause() {
        paused = true;
        StoragePaths.isForeground = false;
        super.onPause();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        // Set first so async callbacks that check isActivityDestroyed stop early; onRelease runs
        // before unbind, while the view fields are still set.
        destroyed = true;
        onRelease();
        binding.unbind();
        super.onDestroy();
    }

    public Unbinder getBinding() {
        return binding;
    }

    public void setBinding(Unbinder binding) {
        this.binding = binding;
    }
}

/*
 * Fills a title bar and a version line when the base activity asks for its layout and data. The
 * back arrow closes the screen, and there is nothing to release.
 */
package com.norlerel.reader.activities.account;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.account_about);
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This stays empty when the package lookup fails, so the version line is formatted with an
        // empty name instead of the screen failing.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.account_about_version, versionName));
    }

    @Override
    protected void onRelease() {

    }
}

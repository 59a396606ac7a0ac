/*
 * Wires the two sign-in buttons to a SocialLoginHelper created in initData. Every activity result
 * is relayed to that helper, since the sign-in flows report back through this activity's
 * onActivityResult, and onRelease frees the helper.
 */
package com.norlerel.reader.activities.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;

/**
 * Sign-in choice (Facebook or Google). It hosts SocialLoginHelper, which finishes this screen with
 * RESULT_OK and the extras type, status, name and uri once the server login succeeded.
 */
public class AccountSelectActivity extends BaseActivity {

    private SocialLoginHandler loginHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_select;
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.account_select_title);
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The helper is created and initialised before the buttons get their listeners, so a click
        // always finds it ready. onActivityResult and onRelease also use this field, so they rely
        // on initData having run.
        loginHandler = new SocialLoginHelper(this);
        loginHandler.init();
        findViewById(R.id.tvLoginFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHandler.startFacebookLogin();
            }
        });
        findViewById(R.id.tvLoginGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHandler.startGoogleLogin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is checked here; every result goes on to the helper.
        super.onActivityResult(requestCode, resultCode, data);
        loginHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRelease() {
        loginHandler.release();
    }
}

package com.norlerel.reader.activities;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norlerel.reader.R;

/**
 * Shows the web page of the "url" extra, under the optional "title" extra; without a url it closes.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tvTitle)).setText(title == null ? "" : title);
        // Looked up before the url check, so webView is set for onRelease even when the screen
        // closes at once without a url.
        webView = (WebView) findViewById(R.id.webView);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onRelease() {
        // Frees the WebView's resources. It must not be used after this call.
        webView.destroy();
    }
}

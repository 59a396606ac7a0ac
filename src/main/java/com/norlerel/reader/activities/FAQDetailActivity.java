/*
 * Shows one FAQ entry whose title and body arrive as HTML strings in the launching intent's
 * "title" and "content" extras.
 */
package com.norlerel.reader.activities;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;

public class FAQDetailActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_faq_title)
    TextView tvFAQTitle;
    @BindView(R.id.tv_faq_content)
    TextView tvFAQContent;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq_detail;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.faq_title);
        final String title = getIntent().getStringExtra("title");
        final String content = getIntent().getStringExtra("content");
        // A missing or empty extra closes the screen; the return is needed because finish does not
        // stop this method.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        // Html.fromHtml turns the markup into styled text, so tags in the extras render instead of
        // showing literally.
        tvFAQTitle.setText(Html.fromHtml(title));
        tvFAQContent.setText(Html.fromHtml(content));
    }

    @Override
    protected void onRelease() {

    }
}

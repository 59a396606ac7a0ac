/*
 * Displays one source's description, website and book count, which arrive as intent extras.
 * createIntent packs the three values, and initData reads them back under the same keys when the
 * screen opens. If the description is missing, the screen closes with a toast. The title bar's
 * left icon also closes it.
 */
package com.norlerel.reader.activities.source;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.utils.ToastUtils;

public class SourceDetailActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSourceDetailDescription)
    TextView tvSourceDetailDescription;

    @BindView(R.id.tvSourceDetailWebsite)
    TextView tvSourceDetailWebsite;

    @BindView(R.id.tvSourceDetailRemark)
    TextView tvSourceDetailRemark;

    /**
     * These defaults hold only until initData, where a missing string extra replaces them with
     * null.
     */
    private String description = "";
    private String website = "";
    private long bookCount = 0;

    /**
     * Extras are read back in initData under these same keys; the book count is carried as a long.
     */
    public static Intent createIntent(Context context, String description, String website, long bookCount) {
        Intent intent = new Intent(context, SourceDetailActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("website", website);
        intent.putExtra("remark", bookCount);
        return intent;
    }

    @OnClick(R.id.ivTitleLeft)
    void back(){
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_source_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null){
            description = intent.getStringExtra("description");
            website = intent.getStringExtra("website");
            // A missing count reads as 0.
            bookCount = intent.getLongExtra("remark", 0);
        }

        // isEmpty treats a null description the same as an empty one. finish only schedules
        // closing, so the views below are still filled during this call.
        if (TextUtils.isEmpty(description)){
            ToastUtils.showToastRes(this, R.string.error_load_data);
            finish();
        }

        tvTitle.setText(R.string.source_detail_title);

        // The description and the website are shown as plain text, exactly as passed in.
        tvSourceDetailDescription.setText(description);

        // The book count is passed into the formatted remark string.
        tvSourceDetailRemark.setText(getString(R.string.remark, bookCount));

        tvSourceDetailWebsite.setText(website);
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

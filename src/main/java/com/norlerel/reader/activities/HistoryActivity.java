/*
 * Screen that hosts a HistoryFragment in the shared fragment layout, titled with the history
 * string, with the left title icon closing it; the fragment is added and asked to load once in
 * initData.
 */
package com.norlerel.reader.activities;

import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.bookrack.HistoryFragment;

public class HistoryActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private HistoryFragment fragment;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.featured_history_title);
        fragment = new HistoryFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_container, fragment, HistoryFragment.class.getSimpleName());
        transaction.show(fragment);
        // Plain commit, unlike the category screen, throws if state was already saved; during
        // onCreate it has not been.
        transaction.commit();
        fragment.loadDataIfReady();
    }

    @Override
    protected void onRelease() {

    }
}

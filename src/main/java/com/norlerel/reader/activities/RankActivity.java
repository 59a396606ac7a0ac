/*
 * Screen showing a RankFragment in its own rank layout, titled with the rank string; the left
 * title icon closes it.
 */
package com.norlerel.reader.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.mall.rank.RankFragment;

public class RankActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private Fragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.rank_title);
        fragment = new RankFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The container is R.id.fl_rank from activity_rank, not the shared fragment container used
        // by the category and history screens.
        transaction.add(R.id.fl_rank, fragment, RankFragment.class.getSimpleName());
        transaction.show(fragment);
        // Committed during onCreate, before any state is saved, so plain commit does not throw for
        // state loss here.
        transaction.commit();
    }

    @Override
    protected void onRelease() {

    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }
}

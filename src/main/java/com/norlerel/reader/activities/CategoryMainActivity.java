/*
 * Screen that shows a CategoryFragment under a title bar whose left icon closes it; the fragment
 * is added once in initData and nothing needs releasing.
 */
package com.norlerel.reader.activities;

import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.mall.CategoryFragment;

public class CategoryMainActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private CategoryFragment fragment;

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
        tvTitle.setText(R.string.featured_category_title);
        fragment = new CategoryFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_container, fragment, CategoryFragment.class.getSimpleName());
        transaction.show(fragment);
        // Unlike commit, this does not throw if the activity's state was already saved, but the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onRelease() {

    }
}

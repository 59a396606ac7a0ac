package com.norlerel.reader.fragments.details;

import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.BaseFragment;

/**
 * Displays the description passed in the arguments under "extras_description".
 */
public class DetailsIntroductionFragment extends BaseFragment {
    @BindView
    TextView tvDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_introduction;
    }

    @Override
    protected void initViews() {
        tvDescription.setText(j().getString("extras_description"));
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    protected void releaseResources() {

    }
}

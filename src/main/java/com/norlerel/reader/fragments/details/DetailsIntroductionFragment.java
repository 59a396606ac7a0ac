/*
 * Shows a detail's description text, kept in the fragment arguments under "extras_description" so
 * that initViews can set it whenever the view is created and setDescription can update it later.
 */
package com.norlerel.reader.fragments.details;

import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.BaseFragment;

public class DetailsIntroductionFragment extends BaseFragment {
    @BindView(R.id.tv_description)
    TextView tvDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_introduction;
    }

    @Override
    protected void initViews() {
        tvDescription.setText(getArguments().getString("extras_description"));
    }

    /** The description of a detail loaded later (another source); kept in the arguments too. */
    public void setDescription(String description) {
        getArguments().putString("extras_description", description);
        // The view is null before binding or after unbind; the argument written above still
        // reaches it through initViews.
        if (tvDescription != null) {
            tvDescription.setText(description);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void releaseResources() {

    }
}

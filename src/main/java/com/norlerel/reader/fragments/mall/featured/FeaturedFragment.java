/*
 * Shows the featured home list in a pull-to-refresh grid and serves as the view for its presenter.
 * initViews creates the presenter, sets the gender preference to 1 on first use, lets the
 * presenter install the adapter and builds the gender switch dialog. Pulling down refreshes
 * through the presenter, and scrolling to the footer row asks for the next page. Both the
 * tv_reload button and the end of the gender animation call reload. The adapter's loading flag is
 * set when a page is requested and cleared by setLoadMoreEnabled, so only one load-more request
 * runs at a time.
 */
package com.norlerel.reader.fragments.mall.featured;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.adapter.FeaturedAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class FeaturedFragment extends BaseFragment implements FeaturedView {
    @BindView(R.id.ptrrv_featured)
    PullToRefreshRecyclerView ptrrvFeatured;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_reload)
    TextView tvReload;

    /**
     * Two views inside the gender dialog; only one is visible at a time while the switch animation
     * plays.
     */
    private View maleView;
    private View femaleView;
    private Dialog genderDialog;

    private RecyclerView recyclerView;
    private FeaturedPresenterContract presenter;

    @Override
    protected void initViews() {
        // Only a pull from the top refreshes; paging is handled by the scroll listener instead.
        ptrrvFeatured.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView = ptrrvFeatured.getRefreshableView();

        presenter = new FeaturedPresenter(getContext(), this);
        // On first launch the gender is marked as set and 1 is stored before presenter.init, so a
        // sex value exists before the presenter starts.
        if (!PrefUtils.isGenderSet(getContext())) {
            PrefUtils.setGenderSet(getContext());
            PrefUtils.setSex(getContext(), 1);
        }
        presenter.init();
        setupGenderDialog();
    }

    private void setupGenderDialog() {
        genderDialog = new Dialog(getContext(), R.style.dlg_transparent);
        // Neither back nor a tap outside closes the dialog; only the end of showAnimation
        // dismisses it.
        genderDialog.setCancelable(false);
        genderDialog.setCanceledOnTouchOutside(false);
        // init gender dialog
        View view = View.inflate(getContext(), R.layout.popup_gender_toast, null);
        // Width is fixed at 168 dp and height wraps the content.
        genderDialog.setContentView(view, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 168), LinearLayout.LayoutParams.WRAP_CONTENT));
        maleView = view.findViewById(R.id.v_male);
        femaleView = view.findViewById(R.id.v_female);
        // animations
        showAnimation.setDuration(400);
        showAnimation.setInterpolator(new DecelerateInterpolator(2));
        hideAnimation.setDuration(400);
        hideAnimation.setInterpolator(new AccelerateInterpolator(2));
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view that just shrank is hidden, and the other is shown and grown back. For
                // example, male collapses to zero width, then female expands from zero.
                if (maleView.getVisibility() == View.VISIBLE) {
                    maleView.clearAnimation();
                    maleView.setVisibility(View.GONE);
                    femaleView.setVisibility(View.VISIBLE);
                    femaleView.startAnimation(showAnimation);
                } else {
                    femaleView.clearAnimation();
                    femaleView.setVisibility(View.GONE);
                    maleView.setVisibility(View.VISIBLE);
                    maleView.startAnimation(showAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maleView.clearAnimation();
                femaleView.clearAnimation();
                // When the growing half ends, the dialog closes and the pages reload with the new
                // gender.
                genderDialog.dismiss();
                reload();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        ptrrvFeatured.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.onRefresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // scroll to bottom to load next page
        ptrrvFeatured.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events that arrive after the view is gone are dropped.
                if (isViewGone()) {
                    return;
                }
                // The cast assumes the presenter installed a GridLayoutManager through setAdapter.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Acts only when scrolling stops with the final row visible and that row's
                    // holder is the footer.
                    if (last == layoutManager.getItemCount() - 1) { // reach last item
                        RecyclerView.ViewHolder holder = FeaturedFragment.this.recyclerView.findViewHolderForAdapterPosition(last);
                        if (holder == null || !(holder instanceof FeaturedAdapter.FooterHolder)) {
                            return;
                        }
                        RecyclerView.Adapter rvAdapter = FeaturedFragment.this.recyclerView.getAdapter();
                        if (rvAdapter == null || !(rvAdapter instanceof FeaturedAdapter)) {
                            return;
                        }
                        // A pull-to-refresh in progress, or no further pages, stops the request.
                        if (ptrrvFeatured.isRefreshing() || !presenter.hasMoreData()) {
                            return; // refreshing or no more data
                        }
                        FeaturedAdapter adapter = (FeaturedAdapter) rvAdapter;
                        // The loading flag blocks a second request until setLoadMoreEnabled resets
                        // it.
                        if (!adapter.isLoading()) {
                            // show loading and load next page
                            ((FeaturedAdapter.FooterHolder) holder).showLoading();
                            presenter.loadMore();
                            adapter.setLoadMoreState(true, presenter.hasMoreData());
                            adapter.setLoading(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void loadData() {
        // Loading data for this tab only scrolls back to the top; the fragment requests nothing
        // itself.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void setAdapter(FeaturedAdapter adapter, GridLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void stopRefresh() {
        // The field is null once the bindings are cleared, so a late call does nothing.
        if (ptrrvFeatured != null) {
            ptrrvFeatured.onRefreshComplete();
        }
    }

    @Override
    public void showList() {
        llEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        llEmpty.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    void reload() {
        // reload both pages (the gender flip and tv_reload land here)
        if (presenter != null) presenter.reload();
    }

    @Override
    public void showRefreshing() {
        // Ignored when the view is gone or the fragment is detached, since the list may no longer
        // exist.
        if (isViewGone() || isDetached()) return;
        // 向上滑到头部
        recyclerView.scrollToPosition(0);
        ptrrvFeatured.setRefreshing(true);
    }

    @Override
    public void advanceBanner() {
        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
        if (rvAdapter == null) return;
        FeaturedAdapter adapter = (FeaturedAdapter) rvAdapter;
        // Row 0 is the banner only when the adapter has a header. If that row is not laid out,
        // nothing happens.
        if (adapter.getHeaderCount() <= 0) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder == null) return;
        ((FeaturedAdapter.HeaderHolder) holder).advancePage();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
        if (rvAdapter != null && rvAdapter instanceof FeaturedAdapter) {
            FeaturedAdapter adapter = (FeaturedAdapter) rvAdapter;
            // Updates the adapter state and clears the loading flag; if the footer row is on
            // screen, its holder is updated directly as well.
            adapter.setLoadMoreState(enabled, presenter.hasMoreData());
            adapter.setLoading(false);
            int last = adapter.getItemCount() - 1;
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(last);
            if (viewHolder != null && viewHolder instanceof FeaturedAdapter.FooterHolder) {
                ((FeaturedAdapter.FooterHolder) viewHolder).setFooterState(enabled, presenter.hasMoreData());
            }
        }
    }

    // 隐藏的显示出来 显示的隐藏掉
    @Override
    public void showGenderSwitch(int oldGender) {
        // An oldGender of 1 starts the animation on the male view, and any other value starts it
        // on the female view. The listener then flips to the other view.
        if (oldGender == 1) { // male
            maleView.setVisibility(View.VISIBLE);
            femaleView.setVisibility(View.GONE);
            maleView.startAnimation(hideAnimation);
        } else {
            maleView.setVisibility(View.GONE);
            femaleView.setVisibility(View.VISIBLE);
            femaleView.startAnimation(hideAnimation);
        }
        genderDialog.show();
    }

    @Override
    public boolean isRefreshing() {
        // Reports true once the bindings are cleared.
        if (ptrrvFeatured != null) {
            return ptrrvFeatured.isRefreshing();
        }
        return true;
    }

    @Override
    public void onPause() {
        // The presenter is notified before the superclass on both pause and resume.
        if (presenter != null) presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (presenter != null) presenter.onResume();
        super.onResume();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_featured;
    }

    @Override
    public void releaseResources() {
        // Scroll listeners are removed before the presenter is destroyed, so scrolling cannot
        // start a load-more during teardown.
        ptrrvFeatured.getRefreshableView().clearOnScrollListeners();
        if (presenter != null) presenter.onDestroy();
    }

    /**
     * Scales only along X, from 1 to 0 here and from 0 to 1 for show, pivoting on the centre of
     * the parent.
     */
    private ScaleAnimation hideAnimation = new ScaleAnimation(1, 0, 1, 1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    private ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 1, 1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
}

/*
 * Shows a pull-to-refresh list of featured recommendations and acts as the view for a presenter
 * that it builds in initData from the launching intent's recommend_id. The presenter drives the
 * screen through the RankView callbacks below: adapter, empty state, description label, refresh
 * and footer state, loading dialog and ads. The activity passes user actions back to it: reload,
 * pull-down refresh, scroll-to-end paging and results from the details screen. Paging state is
 * split between the presenter's canLoadMore and the adapter's loading and hasMore flags, so both
 * must agree before a new page is requested.
 */
package com.norlerel.reader.activities.rank;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.view.DialogUtils;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class RecommendActivity extends BaseActivity implements RankView {
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.tv_label) TextView tvLabel;
    @BindView(R.id.lv_rank) PullToRefreshRecyclerView lvRecommend;
    @BindView(R.id.ll_data) LinearLayout llData;
    @BindView(R.id.ll_empty) LinearLayout llEmpty;

    private Dialog loadingDialog;
    private RecommendPresenter presenter;

    @OnClick(R.id.ivTitleLeft) void back() {
        finish();
    }

    /**
     * Reruns the same first load that initData starts, rather than the refresh path used by
     * pull-down.
     */
    @OnClick(R.id.tv_reload) void reload() {
        presenter.load();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.featured_recommend_title);
        // Strips any compound drawables and hides the label; it stays hidden until setDescription
        // supplies non-empty text.
        tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvLabel.setBackgroundResource(R.color.gray_2828_a42);
        tvLabel.setVisibility(View.GONE);
        // Only pull-down refresh is enabled on the widget. Paging is driven by the scroll listener
        // added in afterInit, so the widget's onLoadMore callback is left empty.
        lvRecommend.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Created once and shared by showFavoriteLoading and hideFavoriteLoading.
        loadingDialog = DialogUtils.createLoadingDialog(this);
        String recommendId = getIntent().hasExtra("recommend_id") ? getIntent().getStringExtra("recommend_id") : "";
        presenter = new RankPresenterImpl(this, this, recommendId);
        // The presenter must be assigned before any click, scroll or result callback runs, because
        // those call it without a null check.
        presenter.load();
    }

    @Override
    protected void onRelease() {
        // Removes the paging listener first, so that no later scroll event can reach the presenter
        // once it is destroyed.
        lvRecommend.getRefreshableView().clearOnScrollListeners();
        // Stops the presenter's handlers and worker thread.
        presenter.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from DetailsActivity, opened with request code 0 in openManga, are handed to the
        // presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void afterInit() {
        lvRecommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull indicator stays visible until the presenter calls stopRefreshing.
                presenter.refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

        // Starts loading the next page once the footer is reached and scrolling stops
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll callbacks can still arrive during teardown; they are ignored then.
                if(isActivityDestroyed()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // The footer is always the adapter's last row, so this checks that scrolling
                    // has stopped on the very end of the list.
                    if(lastPosition == layoutManager.getItemCount() - 1) {
                        RecyclerView.ViewHolder viewHolder = lvRecommend.getRefreshableView().findViewHolderForAdapterPosition(lastPosition);
                        if(viewHolder != null && viewHolder instanceof RecommendAdapter.FooterViewHolder) {
                            RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
                            if(adapter != null && adapter instanceof RecommendAdapter) {
                                // Three guards stop duplicate page requests: a pull refresh is in
                                // progress, the presenter reports no further pages, or a page is
                                // already loading. The loading flag stays true until
                                // setLoadMoreEnabled clears it.
                                if(!lvRecommend.isRefreshing() && presenter.canLoadMore()
                                        && !((RecommendAdapter) adapter).isLoading()) {
                                    ((RecommendAdapter.FooterViewHolder) viewHolder).showLoadingFooter();
                                    // The footer spinner is shown before the request starts. The
                                    // adapter flags are set so that a rebind of the footer keeps
                                    // showing the spinner.
                                    presenter.loadMore();
                                    ((RecommendAdapter) adapter).setHasMore(true);
                                    ((RecommendAdapter) adapter).setLoading(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        lvRecommend.getRefreshableView().addOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call installs a fresh vertical LinearLayoutManager. The scroll listener casts to
        // LinearLayoutManager, so the manager must stay of that type.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lvRecommend.getRefreshableView().setLayoutManager(layoutManager);
        lvRecommend.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefreshing() {
        // Ends the indicator started either by the user's pull or by startRefreshing.
        lvRecommend.onRefreshComplete();
    }

    @Override
    public void setDescription(String description, int style) {
        // The label is filled only once. After a non-empty description makes it visible, later
        // calls are ignored. An empty description leaves it GONE, so a later call can still set
        // it.
        if(tvLabel.getVisibility() == View.GONE) {
            tvLabel.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);
            tvLabel.setText(description);
        }
    }

    @Override
    public void startRefreshing() {
        // Jumps to the top so the refresh header is in view. Clearing hasMore makes the footer
        // draw invisible on its next bind while the list reloads.
        lvRecommend.getRefreshableView().scrollToPosition(0);
        lvRecommend.setRefreshing(true);
        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter != null && adapter instanceof RecommendAdapter) {
            ((RecommendAdapter)adapter).setHasMore(false);
        }
    }

    @Override
    public void openManga(String mangaId) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("event_source", 9);
        // Request code 0; the result comes back through onActivityResult to the presenter.
        startActivityForResult(intent, 0);
    }

    @Override
    public void showEmptyView() {
        // The two containers are toggled together so exactly one of them is visible.
        llData.setVisibility(View.GONE);
        llEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        llData.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setLoadMoreEnabled(boolean hasMore) {
        // Called when a page request finishes. It clears the loading flag so the scroll listener
        // can request again, and records whether more pages exist.
        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter != null && adapter instanceof RecommendAdapter) {
            ((RecommendAdapter) adapter).setLoading(false);
            ((RecommendAdapter) adapter).setHasMore(hasMore);
            // The footer row may already be on screen, and it would not be rebound, so it is
            // updated directly. This returns null when the row is off screen; bindFooter then
            // applies the flags later.
            RecyclerView.ViewHolder viewHolder = lvRecommend.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
            if(viewHolder != null && viewHolder instanceof RecommendAdapter.FooterViewHolder) {
                ((RecommendAdapter.FooterViewHolder) viewHolder).setFooterVisible(hasMore);
            }
        }
    }

    @Override
    public void showFavoriteLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideFavoriteLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showNativeAd(NativeAd nativeAd, int position) {
        // Stores the ad and rebinds the given row, so bindAdPlaceholder expands that slot from
        // zero height.
        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter == null) {
            return;
        }
        ((RecommendAdapter)adapter).setNativeAd(nativeAd);
        ((RecommendAdapter)adapter).notifyItemChanged(position);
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

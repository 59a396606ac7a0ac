/*
 * Shows the latest-updates list as a three-column pull-to-refresh grid and hands all data work to
 * a LatestPresenter. initViews() creates the presenter, and a true result from init() makes it
 * request a reload right away. Pull-to-refresh calls refresh(). Next pages are requested in two
 * ways: the pull control's load-more, and a scroll listener that fires when scrolling stops on the
 * footer row. The adapter's loading flag is set when the scroll listener starts a page and cleared
 * in setLoadMoreEnabled, which blocks a second request while one is running.
 */
package com.norlerel.reader.fragments.mall;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.adapter.LatestAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class LatestFragment extends BaseFragment implements LatestView {
    @BindView(R.id.gvLatest)
    PullToRefreshRecyclerView gvLatest;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * Holds init()'s result, which decides whether loadIfNeeded reloads data.
     */
    private boolean shouldLoadOnStart = false;
    private LatestPresenter presenter;
    private boolean isAttached = true;

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();

        gvLatest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadMore();
            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The listener can fire after the view is gone, so it returns before touching the
                // layout manager or the adapter.
                if (isViewGone()) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // once scrolling stops on the footer, start loading the next page
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Only the last adapter position can hold the footer. With 30 items plus a
                    // footer, the check passes when the last visible position is 30.
                    if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
                        RecyclerView.ViewHolder footerViewHolder = gvLatest.getRefreshableView().findViewHolderForAdapterPosition(lastVisiblePosition);
                        if (footerViewHolder instanceof LatestAdapter.FooterViewHolder) {
                            RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
                            if (adapter == null || !(adapter instanceof LatestAdapter)) {
                                return;
                            }
                            LatestAdapter latestAdapter = (LatestAdapter) adapter;
                            // A running pull-to-refresh, a presenter with no further pages, or a
                            // load already in flight each stop the request.
                            if (gvLatest.isRefreshing() || !presenter.hasMore()) {
                                return;
                            }
                            if (latestAdapter.isLoading()) {
                                return;
                            }
                            ((LatestAdapter.FooterViewHolder) footerViewHolder).showLoading();
                            presenter.loadMore();
                            latestAdapter.setFooterVisible(true);
                            // The loading flag stays set until setLoadMoreEnabled clears it, so
                            // further idle scrolls on the footer do nothing until the presenter
                            // answers.
                            latestAdapter.setLoading(true);
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        gvLatest.getRefreshableView().addOnScrollListener(scrollListener);

    }

    @Override
    protected void initViews() {
        // The pull mode is set before the presenter exists, so the first refresh it starts runs on
        // a control that accepts pulls from the top only.
        setupRefreshMode();
        presenter = new LatestPresenterImpl(getContext(), this);
        shouldLoadOnStart = presenter.init();
        loadIfNeeded();
    }

    @OnClick(R.id.tv_reload)
    void reload() {
        reloadData();
    }

    @Override
    public void loadData() {
        // Only scrolls the list back to the top; no data is requested.
        gvLatest.getRefreshableView().scrollToPosition(0);
    }

    private void setupRefreshMode() {
        gvLatest.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_latest;
    }

    @Override
    public void releaseResources() {
        // The scroll listener is removed before the presenter is torn down, so it cannot call
        // loadMore on a destroyed presenter.
        gvLatest.getRefreshableView().clearOnScrollListeners();
        presenter.onDestroy();
    }

    public void loadIfNeeded() {
        if (shouldLoadOnStart) {
            reloadData();
        }
    }

    public void reloadData() {
        presenter.reload();
    }

    @Override
    public void setAdapter(final LatestAdapter adapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // items of view type 2 take one of the three columns, all others the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: five type-2 items followed by a footer take rows of 3 and 2 columns,
                // then a full row for the footer.
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 3;
            }
        });
        gvLatest.getRefreshableView().setLayoutManager(layoutManager);
        gvLatest.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void onLoadMoreDone() {
        gvLatest.onRefreshComplete();
    }

    @Override
    public void onRefreshDone() {
        gvLatest.onRefreshComplete();
    }

    @Override
    public void showRefreshing() {
        // Each adapter-based method returns early until setAdapter has attached a LatestAdapter.
        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) {
            return;
        }
        ((LatestAdapter) adapter).setFooterVisible(false);
        gvLatest.getRefreshableView().scrollToPosition(0);
        gvLatest.setRefreshing(true);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) {
            return;
        }

        LatestAdapter latestAdapter = (LatestAdapter) adapter;
        // Clearing the loading flag first lets the scroll listener ask for a page again once
        // paging is enabled.
        latestAdapter.setLoading(false);
        latestAdapter.setFooterVisible(enabled);

        // The footer holder exists only while the last row is laid out. If it is off screen, the
        // result is null and only the adapter state changes.
        RecyclerView.ViewHolder holder = gvLatest.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (holder == null || !(holder instanceof LatestAdapter.FooterViewHolder)) {
            return;
        }
        ((LatestAdapter.FooterViewHolder) holder).setIdle(enabled);
    }

    @Override
    public void openDetails(String mangaId) {
        startActivity(new Intent(getContext(), DetailsActivity.class)
                .putExtra("event_source", 5)
                .putExtra("manga_id", mangaId)
        );
    }

    @Override
    public void showEmptyView() {
        llEmpty.setVisibility(View.VISIBLE);
        gvLatest.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        llEmpty.setVisibility(View.GONE);
        gvLatest.setVisibility(View.VISIBLE);

        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) {
            return;
        }

        ((LatestAdapter) adapter).setFooterVisible(false);
    }

    @Override
    public void onFragmentShown() {
        // Show and hide can be reported before initViews creates the presenter, so both are
        // guarded.
        if (presenter != null) {
            presenter.onShow();
        }
    }

    @Override
    public void onFragmentHidden() {
        if (presenter != null) {
            presenter.onHide();
        }
    }
}

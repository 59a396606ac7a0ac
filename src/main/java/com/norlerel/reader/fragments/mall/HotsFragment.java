/*
 * Shows the hot list in a pull-to-refresh grid and serves as the view of a HotsPresenter, which
 * loads pages and calls back to show or hide refreshing, the empty view and the load-more footer.
 * Pulling down reloads the first page, while scrolling to the footer at the end of the list starts
 * the next page. The adapter's loading flag keeps these two from running together. initViews
 * creates the presenter and reloads when its init reports a pending load.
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
import com.norlerel.reader.adapter.HotAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class HotsFragment extends BaseFragment implements HotsView {
    @BindView(R.id.gvHots)
    PullToRefreshRecyclerView gvHots;

    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    private HotsPresenter presenter;

    /**
     * Set from presenter.init(); loadIfPending reloads only while it is true.
     */
    private boolean pendingLoad = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hots;
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onFragmentHidden() {

    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // A pull made while the adapter is loading ends the refresh at once, instead of starting a
        // first-page load over a next-page load.
        gvHots.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (gvHots == null || gvHots.getRefreshableView() == null) {
                    return;
                }
                RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
                if (adapter != null && adapter instanceof HotAdapter) {
                    if (((HotAdapter) adapter).isLoading()) {
                        hideLoading();
                    } else {
                        presenter.loadFirstPage();
                    }
                }
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadNextPage();
            }
        });

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (isViewGone()) {
                    return;
                }
                // The cast relies on the grid layout manager installed in setAdapter.
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();

                // The next page starts only when scrolling stops with the last item visible, that
                // item is the footer, no pull refresh is running, the presenter has another page
                // and no load is in progress.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = manager.findLastVisibleItemPosition();

                    if (lastVisibleItem == manager.getItemCount() - 1) {
                        RecyclerView.ViewHolder holder = gvHots.getRefreshableView().findViewHolderForAdapterPosition(lastVisibleItem);
                        if (holder == null || !(holder instanceof HotAdapter.FooterViewHolder)) {
                            return;
                        }
                        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
                        if (adapter == null || !(adapter instanceof HotAdapter)) {
                            return;
                        }
                        if (!gvHots.isRefreshing() && presenter.hasNextPage()) {
                            HotAdapter hotAdapter = (HotAdapter) adapter;
                            if (!hotAdapter.isLoading()) {
                                hotAdapter.setFooterVisible(true);
                                // Loading is set before the request, so another idle scroll or a
                                // pull does not start a second load; setLoadMoreEnabled clears it
                                // again.
                                hotAdapter.setLoading(true);
                                ((HotAdapter.FooterViewHolder) holder).showLoading();
                                presenter.loadNextPage();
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
        gvHots.getRefreshableView().addOnScrollListener(listener);
    }

    @Override
    protected void initViews() {
        setRefreshMode();
        presenter = new HotsPresenterImpl(getContext(), this);
        // init returns whether a load is still pending; loadIfPending acts on it now and, being
        // public, can run the same check later.
        pendingLoad = presenter.init();

        loadIfPending();
        onFragmentShown();
    }

    @Override
    public void loadData() {
        if (gvHots == null || gvHots.getRefreshableView() == null) {
            return;
        }
        // Returns the list to the top without reloading.
        gvHots.getRefreshableView().scrollToPosition(0);
    }

    @Override
    public void releaseResources() {
        // Removes the scroll listener added in afterViewCreated, then lets the presenter release
        // its work.
        gvHots.getRefreshableView().clearOnScrollListeners();
        presenter.onDestroy();
    }

    @Override
    public void onLoadMoreDone() {
    }

    @Override
    public void showRefreshing() {
        // Ignored when the view is gone or the fragment is detached.
        if (isViewGone() || isDetached()) {
            return;
        }
        // Scrolls to the top and hides the footer before showing the refresh spinner; nothing
        // happens when the adapter is not a HotAdapter.
        gvHots.getRefreshableView().scrollToPosition(0);
        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
        if (adapter != null && adapter instanceof HotAdapter) {
            ((HotAdapter) adapter).setFooterVisible(false);
            gvHots.getRefreshableView().scrollToPosition(0);
            gvHots.setRefreshing(true);
        }
    }


    private void setRefreshMode() {
        gvHots.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void openDetails(String mangaId) {
        // Opens the detail screen for the given id, with event source 10.
        startActivity(new Intent(getContext(), DetailsActivity.class).putExtra("event_source", 10)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void setAdapter(final HotAdapter hotAdapter) {
        // Three columns. View types 0, 1, 3 and 4 fill a whole row, type 2 takes one column so
        // three share a row, and any other type gets span 0.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (hotAdapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    case 1:
                        return 3;
                    case 2:
                        return 1;
                    case 3:
                        return 3;
                    case 4:
                        return 3;
                    default:
                        return 0;
                }
            }
        });
        gvHots.getRefreshableView().setLayoutManager(manager);
        gvHots.getRefreshableView().setAdapter(hotAdapter);
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh spinner; onRefresh also calls this to cancel a pull made during
        // a next-page load.
        gvHots.onRefreshComplete();
    }

    @Override
    public void showEmptyView() {
        // The empty view and the grid are swapped, so only one of them is visible.
        llEmpty.setVisibility(View.VISIBLE);
        gvHots.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        llEmpty.setVisibility(View.GONE);
        gvHots.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        // Clears the loading flag set by the scroll listener and shows the footer only when
        // enabled is true. The footer holder, found as the adapter's last item, is also updated
        // directly when it is on screen.
        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
        if (adapter != null && adapter instanceof HotAdapter) {
            HotAdapter hotAdapter = (HotAdapter) adapter;
            hotAdapter.setLoading(false);
            hotAdapter.setFooterVisible(enabled);

            RecyclerView.ViewHolder holder = gvHots.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
            if (holder != null && holder instanceof HotAdapter.FooterViewHolder) {
                ((HotAdapter.FooterViewHolder) holder).setIdle(enabled);
            }
        }
    }

    @OnClick(R.id.tv_reload)
    void reload() {
        // A reload from the empty view goes straight to the presenter.
        presenter.reload();
    }

    public void loadIfPending() {
        if (pendingLoad) {
            presenter.reload();
        }
    }
}

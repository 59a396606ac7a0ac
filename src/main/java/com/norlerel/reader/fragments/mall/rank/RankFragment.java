/*
 * Hosts the ranking screen: a pull-to-refresh list of ranked entries, a list of category titles,
 * and an empty panel with a reload button. It creates a RankPresenter, which sends adapters and
 * state back through the RankView methods; a pull calls presenter.refresh, and a scroll listener
 * calls presenter.loadMore when the footer comes to rest on screen. The loading flag lives in
 * RankAdapter: the scroll listener sets it before a page request and setHasMore clears it when the
 * presenter reports the outcome.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class RankFragment extends BaseFragment implements RankView {
    @BindView(R.id.lv_rank)
    PullToRefreshRecyclerView lvRank;
    @BindView(R.id.rl_data)
    RelativeLayout rlData;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.rv_title)
    RecyclerView rvTitle;

    private RankPresenterContract presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    protected void initViews() {
        setupList();
    }

    // scrolls the list back to the top
    @Override
    public void loadData() {
        if (lvRank != null) {
            lvRank.getRefreshableView().scrollToPosition(0);
        }
    }

    @OnClick(R.id.tv_reload)
    void reload() {
        // Refetches the category titles; on success the presenter reselects the first title and
        // starts a list refresh.
        presenter.retry();
    }

    /**
     * The presenter constructor calls setListAdapter and setTitleAdapter on this fragment, so
     * lvRank and rvTitle must already be bound here. Without the auto-load preference nothing is
     * fetched at this point.
     */
    protected void setupList() {
        lvRank.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        presenter = new RankPresenter(getContext(), this);

        if (PrefUtils.shouldAutoLoad(getContext())) {
            presenter.start();
        }
    }
    @Override
    protected void releaseResources() {
        // Removing the scroll listener before release stops a settling scroll from calling into
        // the released presenter.
        lvRank.getRefreshableView().clearOnScrollListeners();
        presenter.release();
    }

    @Override
    protected void afterViewCreated() {
        lvRank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refresh();
            }

            // Paging is driven by the scroll listener below instead of this callback.
            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            }
        });

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);

                if(isViewGone()) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // Only the idle state is handled, so load-more is checked once per fling or drag,
                // not on every scrolled pixel.
                if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findLastVisibleItemPosition();

                    // Requires the last adapter row, which RankAdapter makes the footer, to be at
                    // least partly visible.
                    if(position == layoutManager.getItemCount() - 1) {
                        RecyclerView.ViewHolder lastHolder = lvRank.getRefreshableView().findViewHolderForAdapterPosition(position);

                        if(lastHolder == null || !(lastHolder instanceof RankAdapter.LoadMoreViewHolder)) {
                            return;
                        }

                        RecyclerView.Adapter adapter = lvRank.getRefreshableView().getAdapter();
                        if(adapter == null || !(adapter instanceof RankAdapter)) {
                            return;
                        }

                        // No page is requested during a pull-to-refresh or after the last response
                        // reported nextPage as false.
                        if (lvRank.isRefreshing() || !presenter.hasNextPage()) {
                            return;
                        }

                        RankAdapter rankAdapter = (RankAdapter) adapter;
                        // The loading flag stops a later idle event from sending a second request
                        // before the first answers; setHasMore clears it.
                        if(!rankAdapter.isLoading()) {
                            ((RankAdapter.LoadMoreViewHolder) lastHolder).showLoading();
                            presenter.loadMore();
                            // hasMore is set so a footer rebound during the request stays visible.
                            rankAdapter.setHasMore(true);
                            rankAdapter.setLoading(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        lvRank.getRefreshableView().addOnScrollListener(onScrollListener);
    }

    @Override
    public void setListAdapter(RecyclerView.Adapter adapter) {
        // A vertical LinearLayoutManager is required, since the scroll listener casts to it.
        LinearLayoutManager rvlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        lvRank.getRefreshableView().setLayoutManager(rvlayoutManager);
        lvRank.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void setTitleAdapter(RecyclerView.Adapter adapter) {
        LinearLayoutManager rvlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvTitle.setLayoutManager(rvlayoutManager);
        rvTitle.setAdapter(adapter);
    }

    @Override
    public void stopRefresh() {
        lvRank.onRefreshComplete();
    }

    @Override
    public void startRefresh() {
        // Scrolls to the top so the pull indicator shows, then clears hasMore so the footer hides
        // on its next bind. The presenter's refreshContent calls this method, while
        // presenter.refresh itself is reached through the OnRefreshListener set in
        // afterViewCreated.
        lvRank.getRefreshableView().scrollToPosition(0);
        lvRank.setRefreshing(true);
        RecyclerView.Adapter adapter = lvRank.getRefreshableView().getAdapter();

        if(adapter != null && adapter instanceof RankAdapter) {
            ((RankAdapter) adapter).setHasMore(false);
        }
    }

    @Override
    public void openDetails(String mangaId) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("event_source", 11);
        startActivityForResult(intent, 0);
    }

    @Override
    public void showEmpty() {
        rlData.setVisibility(View.GONE);
        llEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData() {
        rlData.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Called by the presenter after each page or after a failed page load; clearing loading
        // lets the scroll listener request again.
        RecyclerView.Adapter listAdapter = lvRank.getRefreshableView().getAdapter();
        if(listAdapter == null || !(listAdapter instanceof RankAdapter)) {
            return;
        }
        RankAdapter adapter = (RankAdapter) listAdapter;
        adapter.setLoading(false);
        adapter.setHasMore(hasMore);

        // The adapter flags take effect only on the next bind, so a footer already on screen,
        // found at the last adapter position, is updated directly.
        RecyclerView.ViewHolder holder = lvRank.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if(holder != null && holder instanceof RankAdapter.LoadMoreViewHolder) {
            ((RankAdapter.LoadMoreViewHolder) holder).setFooterVisible(hasMore);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isRefreshing() {
        // lvRank is null before binding and after unbind clears it.
        return lvRank != null && lvRank.isRefreshing();
    }
}

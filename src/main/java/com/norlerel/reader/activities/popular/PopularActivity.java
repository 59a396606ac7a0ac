/*
 * Shows the popular list as a three-column grid inside a pull-to-refresh container, and acts as
 * the PopularView that PopularPresenterImpl drives. initData creates and attaches the presenter,
 * which hands a PopularAdapter back through showList, and then calls reload. A pull gesture calls
 * presenter.refresh, and a scroll listener asks for the next page when scrolling stops with the
 * footer row as the last visible item. The adapter's hasMore and loading flags are shared state:
 * the scroll listener sets both before loadMore, startRefresh clears hasMore, and updateFooter
 * resets both when the presenter reports a result. onRelease removes the scroll listener and
 * detaches the presenter.
 */
package com.norlerel.reader.activities.popular;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class PopularActivity extends BaseActivity implements PopularView {
    @BindView(R.id.gv_popular)
    PullToRefreshRecyclerView gvPopular;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    private PopularPresenter presenter;

    @Override
    protected void initData() {
        //只允许下拉刷新，加载更多在滚动到最后时触发
        gvPopular.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The activity is passed twice: once as the Context for the API client and adapter, and
        // once as the view the presenter calls back.
        presenter = new PopularPresenterImpl(this, this);
        // attach must come before reload, because reload reads the adapter that attach creates,
        // and attach also installs the GridLayoutManager that the scroll listener casts to.
        presenter.attach();
        presenter.reload();
    }

    @Override
    protected void onRelease() {
        RecyclerView recyclerView = gvPopular.getRefreshableView();
        recyclerView.clearOnScrollListeners();
        // Detaching clears the presenter's pending posts, including the delayed startRefresh.
        presenter.detach();
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @Override
    protected void afterInit() {
        gvPopular.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
        RecyclerView.OnScrollListener scroller = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The listener can still fire while the activity is being torn down, so it returns
                // before touching the adapter or presenter.
                if (isDestroyed()) {
                    return;
                }
                //当前RecyclerView显示出来的最后一个的item的position
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Paging is checked once the scroll comes to rest rather than on every pixel of
                // movement.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滚动已停止
                    int lastPosition = manager.findLastVisibleItemPosition();
                    // The method continues only when the footer, which is always the adapter's
                    // last position, is on screen. For example, with 9 items the footer is
                    // position 9 and itemCount is 10.
                    if (lastPosition != manager.getItemCount() - 1) {
                        return;
                    }
                    // The holder is null if that position is not laid out, and the type check
                    // keeps the cast below valid.
                    RecyclerView.ViewHolder viewHolder = gvPopular.getRefreshableView().findViewHolderForAdapterPosition(lastPosition);
                    if (viewHolder == null || !(viewHolder instanceof PopularAdapter.FooterViewHolder)) {
                        return;
                    }
                    RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
                    if (adapter == null || !(adapter instanceof PopularAdapter)) {
                        return;
                    }

                    // Three guards prevent duplicate requests: no pull refresh is running, the
                    // last response said another page exists, and no earlier loadMore is pending.
                    // loading stays true until updateFooter clears it when the page or an error
                    // arrives.
                    if (!gvPopular.isRefreshing() && presenter.hasMore() && !((PopularAdapter) adapter).isLoading()) {
                        ((PopularAdapter.FooterViewHolder) viewHolder).showLoading();
                        presenter.loadMore();
                        ((PopularAdapter) adapter).setHasMore(true);
                        ((PopularAdapter) adapter).setLoading(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        gvPopular.getRefreshableView().addOnScrollListener(scroller);
    }

    @OnClick(R.id.tv_reload)
    void reload() {
        presenter.reload();
    }


    @Override
    public void showList(final PopularAdapter adapter) {
        // Item rows, of type 2, take one of the three spans, so three covers share a row. The
        // footer takes all three spans and sits alone on the last row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);//这里用线性宫格显示 类似于grid view
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 3;
            }
        });
        gvPopular.getRefreshableView().setLayoutManager(layoutManager);
        gvPopular.getRefreshableView().setAdapter(adapter);
    }


    @Override
    public void finishRefresh() {
        gvPopular.onRefreshComplete();
    }

    @Override
    public void finishLoadMore() {
        // Both finish callbacks close the same pull indicator.
        gvPopular.onRefreshComplete();
    }

    @Override
    public void startRefresh() {
        RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
        // Nothing happens until showList has installed a PopularAdapter.
        if (adapter == null || !(adapter instanceof PopularAdapter)) {
            return;
        }
        ((PopularAdapter) adapter).setHasMore(false);
        // Setting hasMore to false hides the footer while the list is being replaced. Scrolling to
        // position 0 brings the pull indicator into view before it is shown.
        gvPopular.getRefreshableView().scrollToPosition(0);
        gvPopular.setRefreshing(true);
    }

    @Override
    public void updateFooter(boolean showText) {
        // Every call resets loading, so the next scroll can page again. showText is stored as
        // hasMore, so a footer bound later draws the same state. The visible footer is also
        // updated directly, because changing the flags alone does not rebind it.
        RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof PopularAdapter)) {
            return;
        }
        ((PopularAdapter) adapter).setLoading(false);
        ((PopularAdapter) adapter).setHasMore(showText);
        RecyclerView.ViewHolder viewHolder = gvPopular.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (viewHolder == null || !(viewHolder instanceof PopularAdapter.FooterViewHolder)) {
            return;
        }
        ((PopularAdapter.FooterViewHolder) viewHolder).setTextVisible(showText);
    }

    @Override
    public void openDetails(String mangaId) {
        // DetailsActivity receives the id under "manga_id", together with a fixed event_source
        // value.
        startActivity(new Intent(this, DetailsActivity.class)
                .putExtra("event_source", 9)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmpty() {
        // showEmpty and showContent each show one of the two views and hide the other.
        llEmpty.setVisibility(View.VISIBLE);
        gvPopular.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        llEmpty.setVisibility(View.GONE);
        gvPopular.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_popular;
    }
}

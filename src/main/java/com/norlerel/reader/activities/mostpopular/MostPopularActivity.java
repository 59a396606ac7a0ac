/*
 * Hosts the most-popular list screen: a pull-to-refresh RecyclerView, a title bar and an empty
 * view. All data work is delegated to MostPopularPresenterImpl, which reports back through the
 * MostPopularView methods implemented here. initData creates the presenter, which hands back an
 * adapter via setAdapter and schedules a refresh. Pulling down calls loadFirstPage, and a scroll
 * listener asks for the next page once the footer row settles into view. The adapter's loading and
 * hasMore flags are shared between that scroll listener and setLoadMoreEnabled, which the
 * presenter calls when a page finishes.
 */
package com.norlerel.reader.activities.mostpopular;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class MostPopularActivity extends BaseActivity implements MostPopularView {

	@BindView(R.id.ptrrv_most_popular)
	PullToRefreshRecyclerView ptrrvMostPopular;
	@BindView(R.id.tvTitle)
	TextView tvTitle;
	@BindView(R.id.ll_empty)
	LinearLayout llEmpty;

	private RecyclerView recyclerView;
	private MostPopularPresenter presenter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mostpopular;
	}

	@Override
	protected void onRelease() {
		// Removes the paging listener and has the presenter drop pending posts and quit its worker
		// thread, so no scroll or load callback reaches the list afterwards.
		recyclerView.clearOnScrollListeners();
		presenter.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded so the presenter can reload favorite ids; the null check covers a
		// result arriving before initData has created the presenter.
		if (presenter != null) {
			presenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void afterInit() {
		super.afterInit();

		ptrrvMostPopular.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// This listener is the only place in this file that asks the presenter for the
				// first page.
				presenter.loadFirstPage();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {

			}
		});

		RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Scroll events that arrive after the activity is destroyed are ignored.
				if (isActivityDestroyed()) {
					return;
				}
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
					// Paging starts only when the last visible position is the last adapter
					// position, which is always the footer.
					if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
						// findViewHolderForAdapterPosition returns null when the row is not laid
						// out, and the type check rejects any holder other than the footer.
						RecyclerView.ViewHolder footItem = MostPopularActivity.this.recyclerView.findViewHolderForAdapterPosition(lastVisiblePosition);
						if (footItem == null || !(footItem instanceof MostPopularAdapter.FooterViewHolder)) {
							return;
						}
						RecyclerView.Adapter adapter = MostPopularActivity.this.recyclerView.getAdapter();
						if (adapter == null || !(adapter instanceof MostPopularAdapter)) {
							return;
						}
						// Paging is skipped while a pull-to-refresh is in progress, so the two
						// requests never overlap.
						if (ptrrvMostPopular.isRefreshing()) {
							return;
						}
						if (presenter.hasNextPage()) {
							MostPopularAdapter mostPopularAdapter = (MostPopularAdapter) adapter;
							// The adapter's loading flag stays true until setLoadMoreEnabled
							// clears it, so repeated idle events at the bottom send only one page
							// request.
							if (mostPopularAdapter.isLoading()) {
								return;
							}
							((MostPopularAdapter.FooterViewHolder)(footItem)).showLoading();
							presenter.loadNextPage();
							// hasMore keeps the footer visible if the adapter rebinds it while the
							// page is loading.
							mostPopularAdapter.setHasMore(true);
							mostPopularAdapter.setLoading(true);
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	protected void initData() {
		tvTitle.setText(R.string.most_popular_title);

		// recyclerView must be set before the presenter starts, because start() calls setAdapter
		// here, which uses it; refresh() comes after start() because it reads the adapter that
		// start() built.
		recyclerView = ptrrvMostPopular.getRefreshableView();
		presenter = new MostPopularPresenterImpl(this, this);
		presenter.start();
		presenter.refresh();
	}

	@OnClick(R.id.ivTitleLeft)
	void back() {
		finish();
	}

	@Override
	public void setAdapter(MostPopularAdapter adapter) {
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void openDetails(String mangaId) {
		// Opens details for the tapped manga, passing its id and a fixed event source value as
		// extras.
		startActivity(new Intent(this, DetailsActivity.class).putExtra("event_source", 9)
				.putExtra("manga_id", mangaId));
	}

	@Override
	public void setLoadMoreEnabled(boolean enable) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter == null || !(adapter instanceof MostPopularAdapter)){
			return;
		}

		MostPopularAdapter mostPopularAdapter = (MostPopularAdapter)adapter;
		// Clearing loading re-arms the scroll listener for the next page; hasMore decides whether
		// the footer stays visible on later binds.
		mostPopularAdapter.setLoading(false);
		mostPopularAdapter.setHasMore(enable);

		// The footer is always the last adapter position; for example, 20 items plus a header
		// gives a count of 22 and a footer position of 21.
		int position = adapter.getItemCount() - 1;
		RecyclerView.ViewHolder footItem = recyclerView.findViewHolderForAdapterPosition(position);
		if(footItem == null || !(footItem instanceof MostPopularAdapter.FooterViewHolder)){
			return;
		}
		((MostPopularAdapter.FooterViewHolder)footItem).setLoadFinished(enable);
	}

	@Override
	public void stopRefreshing() {
		ptrrvMostPopular.onRefreshComplete();
	}

	@OnClick(R.id.tv_reload)
	void refresh(){
		if (presenter != null) {
			presenter.refresh();
		}
	}

	@Override
	public void showEmptyView() {
		// Showing the empty view hides the whole list, and hideEmptyView reverses both changes.
		llEmpty.setVisibility(View.VISIBLE);
		ptrrvMostPopular.setVisibility(View.GONE);
	}

	@Override
	public void hideEmptyView() {
		llEmpty.setVisibility(View.GONE);
		ptrrvMostPopular.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopLoadMore() {
		// Next-page loading uses the same completion call as a pull refresh.
		ptrrvMostPopular.onRefreshComplete();
	}

	@Override
	public void startRefreshing() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter == null || !(adapter instanceof MostPopularAdapter)){
			return;
		}

		MostPopularAdapter mostPopularAdapter = (MostPopularAdapter)adapter;
		// With hasMore false, the footer is drawn invisible on its next bind while the first page
		// reloads.
		mostPopularAdapter.setHasMore(false);

		recyclerView.scrollToPosition(0);
		ptrrvMostPopular.setRefreshing(true);
	}
}

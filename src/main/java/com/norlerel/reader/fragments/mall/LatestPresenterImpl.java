/*
 * Drives the latest-updates list. init builds the adapter and passes item clicks to the view.
 * reload fills an empty adapter from the local database and schedules a refresh spinner. refresh
 * and loadMore fetch pages from the server. Each network result is written to the database first,
 * then posted through the handler, which applies it to the adapter and view only while the view is
 * alive. One field keeps the server's next-page flag; it enables the view's load-more control and
 * answers hasMore. init must run before reload, refresh or loadMore, since it creates the adapter
 * and clients they use.
 */
package com.norlerel.reader.fragments.mall;

import android.content.Context;
import android.os.Handler;

import com.norlerel.reader.R;
import com.norlerel.reader.adapter.LatestAdapter;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.model.ModelLatest;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestPresenterImpl implements LatestPresenter {

    private MangaApi apiClient;
    /**
     * Bound to the looper of the thread that constructs the presenter. Every UI update from a
     * network callback is posted through it, and onDestroy clears and nulls it.
     */
    private Handler handler = new Handler();
    private Context context;
    private LatestView view;
    private LatestAdapter adapter;
    private ReaderDatabase latestCache;
    /**
     * Last next-page flag reported by the server. It is false until a refresh or load-more
     * succeeds, and failures leave it unchanged.
     */
    private boolean nextPage = false;

    public LatestPresenterImpl(Context context, LatestView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
        // The handler is set to null here. The network callbacks check for null before posting.
        if (handler != null) {
            // Passing null removes every pending runnable and message, including the delayed
            // spinner posted by autoRefresh.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void reload() {
        // The cache is loaded before updateViewState because otherwise, with no network, a cached
        // list would sit behind the empty view.
        restoreFromCache();
        updateViewState();
        autoRefresh();
    }

    private void updateViewState() {
        // A count of one or less means empty, so the adapter is taken to hold one extra row
        // besides the entries. For example, a count of 1 shows the empty view and 2 hides it.
        if (adapter.getItemCount() <= 1) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    private void autoRefresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The empty view is hidden at once and the spinner is shown 500 ms later. With no
            // network nothing is scheduled, and the empty state set by updateViewState stays.
            view.hideEmptyView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showRefreshing();
                }
            }, 500L);
        }
    }

    private void restoreFromCache() {
        // Only an empty adapter is filled from the database, so entries already on screen are not
        // replaced by cached ones.
        if (adapter.getItemCount() <= 1) {
            adapter.setLatest(latestCache.getLatest());
        }
    }

    @Override
    public boolean init() {
        // All three are created here rather than in the constructor, so refresh, loadMore and
        // reload need init to have run. The method always returns true.
        apiClient = MangaApi.getInstance(context);
        latestCache = ReaderDatabase.getInstance(context);
        adapter = new LatestAdapter(context);
        adapter.setOnLatestClickListener(new LatestAdapter.OnLatestClickListener() {
            @Override
            public void onLatestClick(Latest latest) {
                // Null items are ignored; otherwise the entry's manga id goes to the view to open
                // its details.
                if (latest == null) return;
                view.openDetails(latest.getMangaId());
            }
        });
        view.setAdapter(adapter);
        return true;
    }

    @Override
    public void refresh() {
        Map<String, Object> params = new HashMap<>();
        // The source id is sent as a string, and timestamp 0 asks for the first page.
        params.put("sourceId", PrefUtils.getSourceId(context) + "");
        params.put("timestamp", "0");
        apiClient.getLatestBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelLatest model = JsonUtils.fromJson(result, ModelLatest.class);
                final List<Latest> list = model.getList();
                // The cache is replaced even when the view is gone, so the next restoreFromCache
                // shows this page.
                latestCache.clearLatest();
                latestCache.saveLatest(list);

                // Nothing is posted once the view is gone or onDestroy has nulled the handler.
                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the adapter contents, then records the next-page flag before
                        // the empty view is checked again.
                        adapter.setLatest(list);
                        setHasNextPage(model.isNextPage());
                        view.onRefreshDone();
                        updateViewState();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefreshDone();
                        // On failure the adapter keeps what it had, so a cached list stays on
                        // screen and only the spinner stops.
                        updateViewState();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int error) {
                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefreshDone();
                        updateViewState();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    private void setHasNextPage(boolean nextPage) {
        this.nextPage = nextPage;
        view.setLoadMoreEnabled(nextPage);
    }

    @Override
    public void loadMore() {
        Map<String, Object> params = new HashMap<>();
        params.put("sourceId", PrefUtils.getSourceId(context) + "");
        // Entry count without the extra row; the cursor is the timestamp of the last entry. For
        // example, 21 items give latestCount 20 and the timestamp of the entry at index 19.
        int latestCount = adapter.getItemCount() - 1;
        params.put("timestamp", adapter.getLatest(latestCount - 1).getTimestamp().longValue());
        apiClient.getLatestBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelLatest model = JsonUtils.fromJson(result, ModelLatest.class);
                final List<Latest> list = model.getList();
                // Pages are appended to the cache without clearing it, unlike in refresh.
                latestCache.saveLatest(list);

                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Appends rather than replaces, then updates the next-page flag so hasMore
                        // reflects this page.
                        adapter.appendLatest(list);
                        setHasNextPage(model.isNextPage());
                        view.onLoadMoreDone();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onLoadMoreDone();
                        // A failed page turns load-more off in the view, but nextPage keeps its
                        // last value, so hasMore can still return true.
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int error) {
                if (view.isViewGone() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onLoadMoreDone();
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public boolean hasMore() {
        // Flag from the last successful refresh or loadMore; false before either has succeeded.
        return nextPage;
    }
}

/*
 * Loads the popular list from MangaApi in pages and feeds the results to the adapter and the
 * PopularView. A refresh requests the first page with timestamp 0. Each response returns the
 * timestamp to send with the next loadMore, plus a nextPage flag that becomes hasMore. The
 * callbacks parse the JSON, return early if the view is destroyed, and post all adapter and view
 * updates through one Handler, which detach clears. attach must run before the other calls,
 * because it creates the API client and the adapter.
 */
package com.norlerel.reader.activities.popular;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.model.ModelPopular;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularPresenterImpl implements PopularPresenter {

    private Context context;
    private PopularView view;
    private MangaApi apiClient;
    private PopularAdapter adapter;

    /**
     * The Handler is created with the presenter, so posted work runs on the looper of the thread
     * that constructed it.
     */
    private Handler handler = new Handler();

    /**
     * The paging cursor: each response overwrites it, and loadMore sends it.
     */
    private long timestamp = 0;

    private boolean hasNextPage = false;

    public PopularPresenterImpl(Context context, PopularView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void reload() {
        updateEmptyState();
        view.showContent();
        // The pull indicator starts after 500 ms, and detach removes this post if the activity is
        // released first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startRefresh();
            }
        }, 500);
    }

    private void updateEmptyState() {
        // A count of 1 means only the footer row exists.
        if (adapter.getItemCount() <= 1) {
            view.showEmpty();
        } else {
            view.showContent();
        }
    }

    @Override
    public void attach() {
        apiClient = MangaApi.getInstance(context);
        adapter = new PopularAdapter(context);
        adapter.setItemClickListener(new PopularAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ModelPopular item) {
                if (item == null) {
                    return;
                }
                view.openDetails(item.getMangaId());
            }
        });
        view.showList(adapter);
    }

    @Override
    public void refresh() {
        final Map<String, Object> params = new HashMap<>();
        params.put("action", 1);
        params.put("sourceId", PrefUtils.getSourceId(context));
        // Timestamp 0 requests the first page, whatever the stored cursor holds.
        params.put("timestamp", 0);
        apiClient.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String returnString) {
                String bookList;
                try {
                    JSONObject jsonObject = new JSONObject(returnString);
                    bookList = jsonObject.getJSONArray("list").toString();
                    // Both fields are stored before the post, so the Runnable passes the updated
                    // hasNextPage to setHasNextPage.
                    timestamp = jsonObject.getLong("timestamp");
                    hasNextPage = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body takes the same path as a server error. onError receives
                    // -1000 but does not read the code.
                    onError(-1000);
                    return;
                }
                List<ModelPopular> list = JsonUtils.fromJson(bookList, new TypeToken<List<ModelPopular>>() {
                }.getType());
                // UI work is skipped if the activity was destroyed while the request was in
                // flight.
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The items are replaced before updateEmptyState runs, so it sees the new
                        // count.
                        adapter.setItems(list);
                        setHasNextPage(hasNextPage);
                        view.finishRefresh();
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure keeps the current items. The indicator closes, and the empty
                        // view appears only if nothing was loaded before.
                        view.finishRefresh();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishRefresh();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public void loadMore() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 1);
        params.put("sourceId", PrefUtils.getSourceId(context));
        // Sends the cursor returned by the previous response.
        params.put("timestamp", timestamp);
        apiClient.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String returnString) {
                String bookList;
                try {
                    JSONObject jsonObject = new JSONObject(returnString);
                    bookList = jsonObject.getJSONArray("list").toString();
                    timestamp = jsonObject.getLong("timestamp");
                    hasNextPage = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelPopular> list = JsonUtils.fromJson(bookList, new TypeToken<List<ModelPopular>>() {
                }.getType());
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // There is no empty-state check here, because appending cannot lower the
                        // count.
                        adapter.appendItems(list);
                        setHasNextPage(hasNextPage);
                        view.finishLoadMore();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishLoadMore();
                        // updateFooter(false) hides the footer and clears the adapter's loading
                        // flag, while hasNextPage keeps its last value. A later scroll to the
                        // bottom can therefore request the same page again.
                        view.updateFooter(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishLoadMore();
                        view.updateFooter(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Keeps hasMore and the footer in step: true shows the footer row, false hides it, and both
     * reset loading.
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (hasNextPage) {
            view.updateFooter(true);
        } else {
            view.updateFooter(false);
        }
    }

    @Override
    public void detach() {
        if (handler != null) {
            // Drops the delayed startRefresh and any posted results, so none of them reach the
            // view after release.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean hasMore() {
        // Reflects the nextPage flag of the latest successful response, and is false before any
        // response arrives.
        return hasNextPage;
    }

}

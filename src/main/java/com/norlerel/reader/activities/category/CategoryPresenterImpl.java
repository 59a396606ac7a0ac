/*
 * Loads the book list for a category screen through MangaApi and feeds the results to a
 * CategoryAdapter and a CategoryView. attach must run before any load, because it reads the saved
 * source id, gets the API client, and creates and registers the adapter. In mode 0 the presenter
 * searches by category name and filter type, pages with a timestamp returned by the server and
 * also builds the source picker list; in any other mode it lists latest books and pages with the
 * timestamp of the last loaded item. Response callbacks parse the JSON and then post UI work
 * through a Handler on the constructing thread, skipping the post when the view reports it is
 * destroyed.
 */
package com.norlerel.reader.activities.category;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.adapter.SourceAdapter;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPresenterImpl implements CategoryPresenter{

    private Handler handler;
    private Context context;
    private CategoryView view;
    private CategoryAdapter adapter;
    /**
     * Paging cursor used only in mode 0: "0" asks for the first page, and each successful search
     * response replaces it.
     */
    private String timestamp;
    /**
     * Written by every successful response and mirrored to the footer by setHasNextPage; hasMore
     * returns it.
     */
    private boolean hasNextPage;
    /**
     * Read from preferences in attach and changed by onSourceSelected; every request sends this
     * value.
     */
    private int sourceId;
    private String categoryName;
    /**
     * Total reported by the search response; shown in the title.
     */
    private int bookCount;
    /**
     * 0 selects the category search path; any other value selects the latest-books path.
     */
    private int mode;
    private MangaApi apiClient;

    /**
     * Only resets the list and shows the loading state; no request is made here.
     */
    public void refresh() {
        adapter.clearData();
        view.showContent();
        view.showInitialLoading();
    }

    private void refreshEmptyState() {
        // The count includes the footer, so 1 means no items and the empty view is shown.
        if (adapter.getItemCount() <= 1) {
            view.showEmptyView();
        }
        else {
            view.showContent();
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so posted UI work later runs on that
     * thread. The adapter and API client are not created until attach.
     */
    public CategoryPresenterImpl(Context context, CategoryView view, String category, int mode) {
        handler = new Handler();
        timestamp = "0";
        hasNextPage = false;
        bookCount = 0;
        this.context = context;
        this.view = view;
        this.categoryName = category;
        this.mode = mode;
    }

    @Override
    public void attach() {
        sourceId = PrefUtils.getSourceId(context);
        apiClient = MangaApi.getInstance(context);
        adapter = new CategoryAdapter(context);
        // A null item is ignored; otherwise the screen opens that manga by id.
        adapter.setOnLatestClickListener(new CategoryAdapter.OnLatestClickListener() {
            @Override
            public void onLatestClick(Latest latest) {
                if (latest == null) {
                    return;
                }
                view.openManga(latest.getMangaId());
            }
        });
        view.setAdapter(adapter);
    }

    @Override
    public void onSourceSelected(int sourcePos, StickyListHeadersListView lvSource, SourceAdapter sourceAdapter) {
        // List positions include header views, so they are subtracted to get the adapter index,
        // and taps on a header are ignored. For example, with 2 headers, position 5 selects source
        // 3.
        int headerViewCount = lvSource.getHeaderViewsCount();
        if (sourcePos < headerViewCount) return;
        Source source = sourceAdapter.getSource(sourcePos - headerViewCount);
        int curSourceId = source.getId().intValue();
        // Picking the already active source only closes the picker; the list is not cleared.
        if (sourceId != curSourceId) {
            sourceId = curSourceId;
            view.setSourceName(source.getName());
            sourceAdapter.setSelectedId(curSourceId);
            sourceAdapter.notifyDataSetChanged();
            refresh();
        }
        view.hideSourceSelectView();
    }

    @Override
    public void loadFirstPage(int filterType) {
        if (mode == 0) {
            loadByFilter(filterType);
        }
        else {
            fetchLatestPage();
        }
    }

    /**
     * Requests the first latest page with timestamp "0" and leaves the timestamp field alone,
     * since latest paging reads the cursor from the last item instead.
     */
    private void fetchLatestPage() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sourceId", sourceId);
        paramsMap.put("timestamp", "0");
        apiClient.getLatestBooks(paramsMap, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                final String listJson;
                try {
                    JSONObject json = new JSONObject(response);
                    listJson = json.getJSONArray("list").toString();
                    // A missing key raises JSONException, which is turned into this callback's own
                    // onError with -1000, so it shows the generic load error.
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                // Parsing happens in the callback before anything is posted; only the adapter and
                // view updates run through the handler.
                final List<Latest> latests = JsonUtils.fromJson(listJson, new TypeToken<List<Latest>>() {}.getType());
                // isDestroyed is checked when the runnable is posted, not when it runs; detach
                // removes runnables that are still queued.
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(latests);
                            setHasNextPage(hasNextPage);
                            view.hideLoading();
                            refreshEmptyState();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After a failure the loading state is cleared and the empty state
                            // recomputed, so whatever rows were already loaded stay visible.
                            view.hideLoading();
                            refreshEmptyState();
                            ToastUtils.showToastRes(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            refreshEmptyState();
                            ToastUtils.showToastRes(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Searches the first page of the category with the chosen filter. Its success path also sets
     * the paging cursor, the source picker list, the book count and the title.
     */
    private void loadByFilter(int filterType) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("name", categoryName);
        paramsMap.put("type", "1");
        paramsMap.put("sourceId", sourceId);
        paramsMap.put("filterType", filterType);
        paramsMap.put("timestamp", "0");
        apiClient.searchBook(paramsMap, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final String listJson;
                final String sourceListJson;
                try {
                    JSONObject json = new JSONObject(response);
                    listJson = json.getJSONArray("list").toString();
                    sourceListJson = json.getJSONArray("sourceList").toString();
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                    bookCount = json.getInt("bookCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<Latest> latests = JsonUtils.fromJson(listJson, new TypeToken<List<Latest>>() {}.getType());
                final List<Source> sourceList = JsonUtils.fromJson(sourceListJson, new TypeToken<List<Source>>() {}.getType());
                // Sources whose country equals the saved country are moved to the front, and that
                // country goes first in the country list. The other countries follow in first-seen
                // order, each listed once; a null country falls into the second group. For
                // example, [A(JP), B(US), C(JP)] with US saved gives countries [US, JP] and
                // sources [B, A, C].
                final String country = PrefUtils.getSourceCountry(context);
                final List<String> countries = new ArrayList<>();
                List<Source> countrySource = new ArrayList<>();
                List<Source> otherSource = new ArrayList<>();
                for (Source source : sourceList) {
                    if (source.getCountry() != null && source.getCountry().equals(country)) {
                        if (!countries.contains(source.getCountry())) {
                            countries.add(0, source.getCountry());
                        }
                        countrySource.add(source);
                    }
                    else {
                        if (!countries.contains(source.getCountry())) {
                            countries.add(source.getCountry());
                        }
                        otherSource.add(source);
                    }
                }
                // otherSource now holds every source, with the saved country's sources first.
                otherSource.addAll(0, countrySource);
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(latests);
                            view.showSourceList(countries, otherSource);
                            setHasNextPage(hasNextPage);
                            // The title is formatted from the category name and the bookCount
                            // parsed above.
                            view.setTitle(context.getString
                                    (R.string.category_title, categoryName, bookCount));
                            view.hideLoading();
                            refreshEmptyState();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            refreshEmptyState();
                            ToastUtils.showToastRes(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            refreshEmptyState();
                            ToastUtils.showToastRes(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMore(int filterType) {
        if (mode == 0) {
            loadMoreByFilter(filterType);
        }
        else {
            loadMoreLatest();
        }
    }

    /**
     * Requests the latest-books page that follows the last loaded item.
     */
    private void loadMoreLatest() {
        Map<String, Object> paramsMap = new HashMap();
        // The source id is sent as a string.
        paramsMap.put("sourceId", "" + sourceId);
        // The count includes the footer, so dataSize - 1 is the index of the last item.
        int dataSize = adapter.getItemCount() - 1;
        // For example, 20 loaded items give a count of 21, so dataSize is 20 and item 19 supplies
        // the cursor. At least one item must already be loaded.
        paramsMap.put("timestamp", adapter.getItem(dataSize - 1).getTimestamp().longValue());
        apiClient.getLatestBooks(paramsMap, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final String listJson;
                try {
                    JSONObject json = new JSONObject(response);
                    listJson = json.getJSONArray("list").toString();
                    hasNextPage = json.getBoolean("nextPage");
                }catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<Latest> list = JsonUtils.fromJson(listJson, new TypeToken<List<Latest>>() {}.getType());
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appended rows go in before the footer; the footer follows the new
                            // hasNextPage.
                            adapter.appendData(list);
                            setHasNextPage(hasNextPage);
                            view.finishLoadMore();
                        }
                    });

                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.finishLoadMore();
                            // A failed page turns the footer off and leaves the loaded rows as
                            // they are.
                            view.setFooterEnabled(false);
                            ToastUtils.showToastRes(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.finishLoadMore();
                            view.setFooterEnabled(false);
                            ToastUtils.showToastRes(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the cursor from the previous search response and replaces it on success. On failure
     * the cursor is unchanged, so a retry asks for the same page. The source list and title are
     * not refreshed here.
     */
    private void loadMoreByFilter(int filterType) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("name", categoryName);
        paramsMap.put("type", "1");
        paramsMap.put("sourceId", sourceId);
        paramsMap.put("filterType", filterType);
        paramsMap.put("timestamp", timestamp);
        apiClient.searchBook(paramsMap, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final String listJson;
                try {
                    JSONObject json = new JSONObject(response);
                    listJson = json.getJSONArray("list").toString();
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<Latest> latests = JsonUtils.fromJson(listJson, new TypeToken<List<Latest>>() {}.getType());
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.appendData(latests);
                            setHasNextPage(hasNextPage);
                            view.finishLoadMore();
                        }
                    });
                }

            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.finishLoadMore();
                            view.setFooterEnabled(false);
                            ToastUtils.showToastRes(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.finishLoadMore();
                            view.setFooterEnabled(false);
                            ToastUtils.showToastRes(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the flag and enables or disables the footer to match.
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (hasNextPage) {
            view.setFooterEnabled(true);
        }
        else {
            view.setFooterEnabled(false);
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every runnable still queued on this handler, so
     * results that have not been applied yet never reach the view. It does not cancel requests
     * that are already in flight.
     */
    @Override
    public void detach() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reports the result of the most recent successful response; before any load this is false.
     */
    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

}

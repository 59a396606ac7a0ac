/*
 * Drives the search screen. It reads search history and hot terms from ReaderDatabase and hands
 * hot terms to the view seven at a time. Each searched key is saved into a history capped at eight
 * entries, the key is sent through MangaApi, and the parsed results are posted back through a
 * Handler to the view. A native ad is requested once any search returns items. loadHistory must
 * run before search or clearHistory, because both use the history list that it loads.
 */
package com.norlerel.reader.activities.search;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.R;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.SearchHistory;
import com.norlerel.reader.model.ModelSearchResult;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchPresenterImpl implements SearchPresenter {

    private SearchView view;
    private Context context;
    private ReaderDatabase dataManager;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the presenter;
     * the network callbacks move all view updates onto that thread.
     */
    private Handler handler;
    private List<HotSearch> hotSearches = new ArrayList<>();
    /**
     * This stays null until loadHistory assigns it, and it is re-read from the database after
     * every save.
     */
    private List<SearchHistory> history;
    /**
     * Start index of the next hot page; getHotSearchPage advances it and wraps it back to zero.
     */
    private int hotOffset = 0;
    private NativeAd adPlacement;

    public SearchPresenterImpl(Context context, SearchView view) {
        handler = new Handler();
        this.context = context;
        this.view = view;
        dataManager = ReaderDatabase.getInstance(context);
        // Hot terms are read once here; this class never assigns the list anywhere else.
        hotSearches = dataManager.getHotSearches();
    }

    /**
     * Returns subList views backed by hotSearches. With 17 terms: offset 0 returns items 0 to 6
     * and sets the offset to 7; offset 7 returns items 7 to 13 and sets 14; offset 14 returns
     * items 14 to 16 and resets to 0. An empty store returns an empty list.
     */
    private List<HotSearch> getHotSearchPage(int offset) {

        int pageSize = 7;

        int size = hotSearches.size();

        if (size <= 0) return new ArrayList<>();

        if (offset + pageSize < size) {
            hotOffset = offset + pageSize;
            return hotSearches.subList(offset, offset + pageSize);
        } else if (offset < size) {
            hotOffset = 0;
            return hotSearches.subList(offset, size);
        }

        // An offset past the end restarts from zero. Because size is above zero at this point, the
        // recursive call always returns from its first or second branch.
        hotOffset = 0;
        return getHotSearchPage(hotOffset);
    }

    @Override
    public void clearHistory() {
        // Both the stored rows and the in-memory list are emptied, and showing the empty list
        // makes the view drop the history header.
        dataManager.clearSearchHistory();
        history.clear();
        view.showHistory(history);
    }

    @Override
    public void loadHistory() {
        history = dataManager.getSearchHistories();
        view.showHistory(history);
        // One call fills both sections: the history rows first, then the current hot page.
        loadHot();
    }

    @Override
    public void loadHot() {
        view.showHotSearches(getHotSearchPage(hotOffset));
    }

    /**
     * A key that matches an existing entry after trimming has its old row deleted, so it is stored
     * only once. A new key added when eight entries already exist first deletes the last entry in
     * the list. For example, eight stored keys plus a new one gives one deletion and one save,
     * leaving eight.
     */
    private void saveHistory(String keyword) {

        boolean existed = false;

        //check if key is exists in history list
        for (SearchHistory one : history) {
            if (one.getName().trim().equals(keyword.trim())) {
                dataManager.deleteSearchHistory(one);
                existed = true;
                break;
            }
        }

        //remove tail if key is not existed
        if (!existed && history.size() >= 8) {
            dataManager.deleteSearchHistory(history.get(history.size() - 1));
        }

        dataManager.saveSearchHistory(keyword);

        // The list is re-read so that later saves and the cap check see the database's current
        // entries and order.
        history = dataManager.getSearchHistories();
    }

    @Override
    public void search(String key, final boolean first, int type) {
        saveHistory(key);
        view.hideHistory();

        // A first search sends source id 0; any other search sends the saved source id.
        // mangaSourceId always carries the saved value.
        MangaApi.getInstance(context).findBook(
                buildParams(key, first ? 0 : PrefUtils.getSourceId(context), type),
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        // No work is posted once the activity reports itself destroyed.
                        if (view.isActivityDestroyed()) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // convert into group list
                                    List<SearchSourceGroup> groups;
                                    // convert into flat list
                                    List<Latest> latests;

                                    JSONObject jsonObject = new JSONObject(response);
                                    // The response's "list" field is itself a JSON string, which
                                    // Gson parses into one ModelSearchResult per source.
                                    List<ModelSearchResult> results = JsonUtils.fromJson(jsonObject.getString("list"), new com.google.gson.reflect.TypeToken<ArrayList<ModelSearchResult>>() {
                                    }.getType());

                                    groups = new ArrayList<>();
                                    latests = new ArrayList<>();
                                    // Each source becomes a group holding its item count, and its
                                    // items are appended to the flat list in the same order.
                                    // Sources A with 3 items and B with 2 give groups A:3 and B:2
                                    // and five items, with A's items first, so the counts always
                                    // sum to the flat list's size.
                                    for (ModelSearchResult result : results) {
                                        SearchSourceGroup group = new SearchSourceGroup();
                                        group.setSourceName(result.getSourceName());
                                        group.setCount(result.getList().size());
                                        groups.add(group);
                                        latests.addAll(result.getList());
                                    }
                                    view.showResults(groups, latests, first);

                                    if (latests.size() > 0) {
                                        // The ad is requested only when at least one item came
                                        // back.
                                        loadAd();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parsing failure still delivers an empty result, so the
                                    // loading dialog is dismissed and the empty view is shown.
                                    view.showResults(new ArrayList<SearchSourceGroup>(), new ArrayList<Latest>(), first);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (view.isActivityDestroyed()) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showResults(new ArrayList<SearchSourceGroup>(), new ArrayList<Latest>(), first);
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (view.isActivityDestroyed()) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showResults(new ArrayList<SearchSourceGroup>(), new ArrayList<Latest>(), first);
                            }
                        });
                    }
                });

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void release() {
        if (handler != null) {
            // Passing null removes every pending callback and message, so results that were posted
            // but not yet run never reach the view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Request parameters for findBook.
     */
    private Map<String, Object> buildParams(String keyword, int sourceId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", keyword);
        params.put("sourceId", sourceId);
        params.put("type", type);
        params.put("mangaSourceId", PrefUtils.getSourceId(context));
        return params;
    }

    private void loadAd() {
        // The ad is created and loaded only on the first call, so later searches do not request
        // another one.
        if (adPlacement == null) {

            adPlacement = new NativeAd(context, context.getString(R.string.fan_placement_id_search_result_bottom));
            adPlacement.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    if (view.isActivityDestroyed()) return;
                    view.showAd(adPlacement);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    // A clicked ad removes the banner.
                    view.hideAd();
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            // The icon and cover image are cached with the ad, and showAd displays both.
            adPlacement.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
        }
    }

}

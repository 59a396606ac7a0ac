/*
 * Drives the hots screen: it keeps a HotAdapter filled from the local database and from
 * recommended-book requests, and reports loading, paging and empty state to a HotsView. init()
 * must run first, because it creates the API client, the database handle and the adapter that
 * every other method uses. reload() shows cached rows, then schedules a refresh. loadFirstPage()
 * replaces the list and the cache from rank 0, and loadNextPage() appends the page that follows
 * the last shown rank. Network callbacks do their adapter and view work through mainHandler, and
 * they skip it once the view reports it is gone.
 */
package com.norlerel.reader.fragments.mall;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.adapter.HotAdapter;
import com.norlerel.reader.db.Hots;
import com.norlerel.reader.model.ModelHots;
import com.norlerel.reader.model.ModelPopular;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotsPresenterImpl implements HotsPresenter {
    private HotsView view;
    private Context context;
    private MangaApi mangaApi;
    private ReaderDatabase hotsCache;
    /**
     * Mirrors the last page's next-page flag; it is changed only through setHasNextPage so the
     * view's load-more state stays in step.
     */
    private boolean hasNext;

    private HotAdapter hotsAdapter;
    private boolean firstRequest = false;
    /**
     * Bound to the looper of the thread that builds the presenter; callbacks post their UI work
     * through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Created at most once, on the first loadAd() call made while the adapter holds items, and
     * then kept.
     */
    private NativeAdsManager adsManager;

    public HotsPresenterImpl(Context context, HotsView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void reload() {
        // Cache rows are used only when the adapter is empty, so rows already on screen are not
        // replaced.
        loadCachedHots();
        updateEmptyView();
        autoRefresh();
    }

    private void updateEmptyView() {
        // An empty adapter shows the empty view with its reload button; a filled one shows the
        // list.
        if (hotsAdapter.getHotCount() == 0) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    /**
     * Does nothing while there are no hot items. Otherwise, on the first call, it requests one
     * native ad, with icon and image media cached, and gives the manager to the adapter; later
     * calls find the manager set and return.
     */
    void loadAd() {
        if (hotsAdapter.getHotCount() == 0) {
            return;
        }
        if (adsManager == null) {
            adsManager = new NativeAdsManager(context, context.getString(R.string.fan_placement_id_hot), 1);
            adsManager.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
            hotsAdapter.setAdsManager(adsManager);
        }
    }

    private void autoRefresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            view.hideEmptyView();
            // Starts a pull-refresh (the first page) after 500 ms when there is a network, as
            // LatestPresenterImpl.autoRefresh does.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showRefreshing();
                }
            }, 500);
        }
    }

    /**
     * Reading the database on every reload would discard newer rows already in the adapter, so the
     * empty-adapter check guards it.
     */
    private void loadCachedHots() {
        if (hotsAdapter.getHotCount() == 0) {
            hotsAdapter.setHots(hotsCache.getHots());
        }
    }

    /**
     * Builds the adapter and attaches it to the view, and returns true each time so the caller
     * loads at start. A click on a null item is ignored; any other click opens details for that
     * item's manga id.
     */
    @Override
    public boolean init() {
        firstRequest = true;
        mangaApi = MangaApi.getInstance(context);
        hotsCache = ReaderDatabase.getInstance(context);
        hotsAdapter = new HotAdapter(context);
        hotsAdapter.setOnHotClickListener(new HotAdapter.OnHotClickListener() {
            @Override
            public void onHotClick(Hots hots) {
                if (hots == null) {
                    return;
                }
                view.openDetails(hots.getMangaId());
            }
        });
        view.setAdapter(hotsAdapter);
        return true;
    }

    @Override
    public void loadFirstPage() {
        // The popular strip is requested in parallel with its own callback, and its result does
        // not affect the recommended list or the empty view.
        loadPopularList();

        Map map = new HashMap();
        // The source id is sent as a string here, while loadPopularList puts it in as a number.
        map.put("sourceId", "" + PrefUtils.getSourceId(context));
        // A refresh always starts again from rank 0: its result replaces the list and the cache.
        map.put("rank", 0);
        firstRequest = false;
        mangaApi.getRecommendedBooks(map, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final ModelHots hotsResponse = JsonUtils.fromJson(response, ModelHots.class);
                final List<Hots> list = hotsResponse.getList();
                // The cache is cleared and saved before the isViewGone check, so a response that
                // arrives after the view is gone still refreshes the database.
                hotsCache.clearHots();
                hotsCache.saveHots(list);
                if (view.isViewGone()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotsAdapter.setHots(list);
                        view.hideLoading();
                        setHasNextPage(hotsResponse.isNextPage());
                        updateEmptyView();
                        // Runs after setHots, so loadAd sees the new item count.
                        loadAd();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        // The adapter is left as it was, so cached rows stay visible, and the
                        // empty view appears only if nothing is loaded.
                        updateEmptyView();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewGone()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        updateEmptyView();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Requests the popular list with action 0 and timestamp 0. On success it takes the response's
     * "list" array and hands the items to the adapter on the main thread. A malformed body is sent
     * to onError, which ignores it, and an empty list leaves the adapter unchanged.
     */
    private void loadPopularList() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 0);
        params.put("sourceId", PrefUtils.getSourceId(context));
        params.put("timestamp", 0);
        mangaApi.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String popularString;
                try {
                    popularString = new JSONObject(response).getJSONArray("list").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // onError in this callback has an empty body, so parse failures and request
                    // errors both end quietly.
                    onError(-1000);
                    return;
                }
                final List<ModelPopular> popular = JsonUtils.fromJson(popularString, new TypeToken<List<ModelPopular>>() {
                }.getType());
                if (popular.isEmpty()) {
                    return;
                }
                if (view.isViewGone()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotsAdapter.setPopularItems(popular);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public boolean hasNextPage() {
        return hasNext;
    }

    /**
     * Keeps the stored flag and the view's load-more control in step: false turns off further
     * paging until a later response sets it back.
     */
    private void setHasNextPage(boolean val) {
        hasNext = val;
        view.setLoadMoreEnabled(val);
    }

    /**
     * Pages by rank: it asks for the items that follow the rank of the last item in the adapter,
     * so it needs at least one loaded item. For example, if the last shown item has rank 40, the
     * request sends rank 40 and the reply is appended below it.
     */
    @Override
    public void loadNextPage() {
        Map map = new HashMap();
        map.put("sourceId", "" + PrefUtils.getSourceId(context));
        map.put("rank", hotsAdapter.getHot(hotsAdapter.getHotCount() - 1).getRank().longValue());
        mangaApi.getRecommendedBooks(map, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Unlike the first page, this returns before saving to the cache when the view is
                // gone.
                if (view.isViewGone()) {
                    return;
                }

                final ModelHots hotsResponse = JsonUtils.fromJson(response, ModelHots.class);
                final List<Hots> list = hotsResponse.getList();
                // New rows are added to the cache without clearing it, so the cache grows with
                // each page and matches the list shown.
                hotsCache.saveHots(list);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotsAdapter.appendHots(list);
                        view.onLoadMoreDone();
                        setHasNextPage(hotsResponse.isNextPage());
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onLoadMoreDone();
                        // A failed page turns load-more off instead of retrying; a later
                        // first-page load resets it through setHasNextPage.
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewGone()) {
                    return;
                }

                mainHandler.post(new Runnable() {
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
    public void onDestroy() {

    }
}

/*
 * Presents one ranking list of manga recommendations by fetching pages for rankId from MangaApi
 * with a timestamp cursor, marking the items already in local favorites, and feeding the results
 * into a RecommendAdapter and the RankView. Network callbacks parse the JSON on the callback's
 * thread and then post their UI work to mainHandler, checking view.isDestroyed() first. The cursor
 * nextTimestamp and the hasNextPage flag are shared between refresh, which always starts from
 * timestamp 0, and loadMore, which continues from the last returned timestamp. Collecting an item
 * sends a liked-book request, signed-in or offline depending on the stored token, and saves a
 * Favorite row only after the server accepts it.
 */
package com.norlerel.reader.activities.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.History;
import com.norlerel.reader.model.ModelCollect;
import com.norlerel.reader.model.featured.ModelFeaturedRecommend;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RankPresenterImpl implements RecommendPresenter {
    private Context context;
    private RankView view;
    /**
     * Ranking id sent with every list request; it is set once in the constructor and never
     * reassigned.
     */
    private String rankId;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the presenter, and every runnable posted to it runs there. destroy removes
     * pending posts and sets it to null.
     */
    private Handler mainHandler;
    private HandlerThread workerThread;
    private Handler workerHandler;

    private ReaderDatabase dbManager;
    private MangaApi apiClient;

    private RecommendAdapter adapter;

    /**
     * Paging cursor: each parsed page response overwrites it with its "timestamp" value, and
     * loadMore sends it back. refresh ignores it and passes 0.
     */
    private long nextTimestamp = 0L;
    /**
     * Holds the last response's "nextPage" value and is what canLoadMore returns; it is false
     * until a page has been parsed.
     */
    private boolean hasNextPage = false;

    /**
     * Created at most once per presenter; once it exists, later calls to loadNativeAd do nothing.
     */
    private NativeAd nativeAd;

    /**
     * The presenter must be constructed on a thread that has a Looper, because new Handler() binds
     * to it. initComponents runs last, so the view must already accept setAdapter when the
     * constructor is called.
     */
    public RankPresenterImpl(Context context, RankView view, String rankId) {
        this.mainHandler = new Handler();
        this.nextTimestamp = 0L;
        this.hasNextPage = false;
        this.context = context;
        this.view = view;
        this.rankId = rankId;
        initComponents();
    }

    /**
     * Requests an ad only when the adapter holds at least one recommendation and no ad object
     * exists yet. When the ad arrives, it is handed to the view at the adapter's ad position,
     * unless the view is already gone. refresh calls this after every page, so a later refresh
     * reuses the same ad and starts no new load.
     */
    void loadNativeAd(){
        if (adapter.getRecommendCount() == 0) return;
        if (nativeAd == null) {
            nativeAd = new NativeAd(context, context.getString(R.string.fan_placement_id_recommend));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (view.isDestroyed()) return;
                    // Detaches the ad from any view it was registered to earlier, before the view
                    // shows it again.
                    nativeAd.unregisterView();
                    view.showNativeAd(nativeAd, adapter.getAdPosition());
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Only the icon is cached in advance; other media is left to the view.
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }

    /**
     * Looks up the shared database and API instances, starts the worker thread and builds the
     * adapter. The click listener forwards item taps to openManga, and collect taps, with their
     * row position, to addFavorite.
     */
    private void initComponents() {
        this.dbManager = ReaderDatabase.getInstance(context);
        this.apiClient = MangaApi.getInstance(context);

        // This worker thread only serves onActivityResult's database read. destroy quits it.
        this.workerThread = new HandlerThread("rank", 1);
        // A HandlerThread has a Looper only after start(), so the thread must be started before
        // the worker Handler is built on it.
        workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());

        adapter = new RecommendAdapter(context);
        view.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecommendAdapter.OnRecommendClickListener() {
            @Override
            public void onItemClick(ModelFeaturedRecommend recommend) {
                view.openManga(recommend.getMangaId());
            }

            @Override
            public void onItemCollect(int position, ModelFeaturedRecommend recommend) {
                addFavorite(position, recommend);
            }
        });
    }

    /**
     * updateEmptyState chooses a state from the current rows, but hideEmptyView runs right after,
     * so the empty view always ends up hidden. Half a second later the view is asked to start its
     * refresh indicator; destroy drops that delayed post if it runs first.
     */
    @Override
    public void load() {
        updateEmptyState();
        view.hideEmptyView();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startRefreshing();
            }
        }, 500L);
    }

    /**
     * Empty means no recommendations; the ad slot and footer rows are always counted by the adapter.
     */
    private void updateEmptyState() {
        if (adapter.getRecommendCount() == 0) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    /**
     * Fetches the first page with timestamp 0 and replaces the adapter's rows. The leading
     * argument 2 is the same constant loadMore passes.
     */
    @Override
    public void refresh() {
        apiClient.getRecommendListByTimestamp(2, rankId, 0L, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String list;
                String description;
                // getJSONArray, getLong, getBoolean and getString throw when a key is missing or
                // has the wrong type. The catch routes to this callback's own onError with code
                // -1000, so the adapter keeps its current rows.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    list = jsonObject.getJSONArray("list").toString();
                    nextTimestamp = jsonObject.getLong("timestamp");
                    hasNextPage = jsonObject.getBoolean("nextPage");
                    description = jsonObject.getString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                // The array is turned back into a string so JsonUtils can map it to model objects
                // through Gson's generic TypeToken.
                List<ModelFeaturedRecommend> recommends =
                        JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedRecommend>>() {}.getType());
                // get local favorite ids
                final List<Favorite> favorites = dbManager.getLocalFavorites();
                // The ids let the adapter mark rows that are already collected. The database read
                // happens here on the callback's thread, before anything is posted to the main
                // thread.
                final List<String> collectedIds = new ArrayList<>();
                for (Favorite f : favorites) {
                    collectedIds.add(f.getMangaId());
                }

                if (view.isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setData replaces the rows instead of appending them, and that is what
                        // sets refresh apart from loadMore. loadNativeAd runs last so that it sees
                        // the new recommendation count; for example, an empty page gives a count
                        // of 0, so no ad is requested.
                        adapter.setData(recommends, collectedIds);
                        setHasNextPage(hasNextPage);
                        view.setDescription(description, 0);
                        view.stopRefreshing();
                        updateEmptyState();
                        loadNativeAd();
                    }
                });
            }

            // Both failure paths stop the refresh indicator and recompute the empty view from
            // whatever rows remain; they differ only in the toast text.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefreshing();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefreshing();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Fetches the page after nextTimestamp and appends it. Unlike refresh, it reads no
     * description, does not reload favorite ids and does not recompute the empty view.
     */
    @Override
    public void loadMore() {
        apiClient.getRecommendListByTimestamp(2, rankId,
                nextTimestamp, new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        String list;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            list = jsonObject.getJSONArray("list").toString();
                            nextTimestamp = jsonObject.getLong("timestamp");
                            hasNextPage = jsonObject.getBoolean("nextPage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(-1000);
                            return;
                        }

                        final List<ModelFeaturedRecommend> recommends =
                                JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedRecommend>>() {}.getType());

                        if (view.isDestroyed()) return;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // New rows are added after the existing ones. setHasNextPage then
                                // turns further paging on or off according to the flag this
                                // response just stored.
                                adapter.appendData(recommends);
                                setHasNextPage(hasNextPage);
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (view.isDestroyed()) return;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed page turns load-more off in the view. On a network
                                // failure nextTimestamp is unchanged, so a later loadMore asks for
                                // the same page again.
                                view.setLoadMoreEnabled(false);
                                ToastUtils.showToastRes(context, R.string.error_load_data_network);
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        if (view.isDestroyed()) return;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setLoadMoreEnabled(false);
                                ToastUtils.showToastRes(context, R.string.error_load_data);
                            }
                        });
                    }
                });
    }

    /**
     * Drops pending posts on both handlers, stops the worker looper and nulls each reference.
     * Every step is guarded by a null check, so a second call does nothing.
     */
    @Override
    public void destroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            // quit() stops the looper without running messages still in its queue.
            workerThread.quit();
            workerThread = null;
        }
    }

    @Override
    public boolean canLoadMore() {
        return hasNextPage;
    }

    /**
     * Ignores the request code, result code and data, and always re-reads the favorite ids on the
     * worker thread. It then posts them to the adapter, so the collect marks follow any change to
     * the stored favorites.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload collected mangaIds
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<Favorite> favorites = dbManager.getLocalFavorites();
                final List<String> collectedIds = new ArrayList<>();
                for (Favorite f : favorites) {
                    collectedIds.add(f.getMangaId());
                }
                if (view.isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setCollectedIds(collectedIds);
                    }
                });
            }
        });
    }

    /**
     * Stores the flag and mirrors it into the view's load-more switch. For example, a response
     * with nextPage false stores false, which disables load-more and makes canLoadMore return
     * false.
     */
    private void setHasNextPage(boolean hasNext) {
        hasNextPage = hasNext;
        if (hasNext) {
            view.setLoadMoreEnabled(true);
        } else {
            view.setLoadMoreEnabled(false);
        }
    }

    /**
     * Shows the loading state, then sends the request to the signed-in endpoint when a token is
     * stored, or to the offline endpoint when the token is empty or null. The two callback sets
     * behave the same.
     */
    private void addFavorite(final int position, final ModelFeaturedRecommend recommend) {
        view.showFavoriteLoading();
        if (recommend == null) return;
        final String token = PrefUtils.getToken(context);
        // The History lookup runs on the calling thread before the request. A null result means no
        // reading progress, and both helpers then use 0.
        final History history = dbManager.getHistoryByMangaId(recommend.getMangaId());
        if (!TextUtils.isEmpty(token)) {
            MangaApi.getInstance(context).addLikedBook(buildFavoriteParams(recommend, history), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    if (view.isDestroyed()) return;
                    ModelCollect modelCollect = JsonUtils.fromJson(response, ModelCollect.class);
                    // The Favorite is written only after a successful reply, and its timestamp is
                    // taken from the server's ModelCollect response.
                    saveFavorite(recommend, history, modelCollect);
                    showFavoriteResult(position, recommend, true);
                }

                @Override
                public void onError(int code) {
                    // Failures write nothing to the database and only show the failure toast.
                    showFavoriteResult(position, recommend, false);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    showFavoriteResult(position, recommend, false);
                }
            });
        } else {
            MangaApi.getInstance(context).addOfflineLikedBook(buildFavoriteParams(recommend, history), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    if (view.isDestroyed()) return;
                    ModelCollect modelCollect = JsonUtils.fromJson(response, ModelCollect.class);
                    saveFavorite(recommend, history, modelCollect);
                    showFavoriteResult(position, recommend, true);
                }

                @Override
                public void onError(int code) {
                    showFavoriteResult(position, recommend, false);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    showFavoriteResult(position, recommend, false);
                }
            });
        }
    }

    /**
     * On the main thread, hides the loading state and, on success, marks the row at position as
     * collected. Nothing is posted once the view is destroyed.
     */
    private void showFavoriteResult(final int position, final ModelFeaturedRecommend recommend, final boolean success) {
        if (view.isDestroyed()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.hideFavoriteLoading();
                if (success) {
                    adapter.addCollectedId(position, recommend.getMangaId());
                    ToastUtils.showToastRes(context, R.string.label_add_favorite);
                } else {
                    ToastUtils.showToastRes(context, R.string.label_add_favorite_failed);
                }
            }
        });
    }


    /**
     * Builds a Favorite from the recommendation, using the current token and source id from
     * preferences and the current time as read time. It is marked local, and both chapter-count
     * fields get the same getLastChaptersCount value.
     */
    private void saveFavorite(ModelFeaturedRecommend recommend, History history, ModelCollect modelCollect) {
        Favorite favorite = new Favorite();
        favorite.setToken(PrefUtils.getToken(context));
        favorite.setMangaId(recommend.getMangaId());
        favorite.setName(recommend.getName());
        favorite.setCover(recommend.getCover());
        favorite.setAuthor(recommend.getAuthor());
        favorite.setIsLocal(true);
        favorite.setChapterCount(recommend.getLastChaptersCount());
        favorite.setLastChapterCount(recommend.getLastChaptersCount());
        // Without a History row, the read speed and its position both default to 0.
        favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
        favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
        favorite.setReadTime(System.currentTimeMillis());
        favorite.setTimestamp(modelCollect.getTimestamp());
        favorite.setSourceId(PrefUtils.getSourceId(context));
        dbManager.saveFavorite(favorite);
    }

    /**
     * Request body shared by both liked-book endpoints, with five keys. For example, a manga with
     * no History row sends readSpeed 0 together with its current last-chapter count.
     */
    private Map<String, Object> buildFavoriteParams(ModelFeaturedRecommend recommend, History history) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", recommend.getMangaId());
        params.put("cover", recommend.getCover());
        params.put("name", recommend.getName());
        params.put("lastChapterCount", recommend.getLastChaptersCount());
        params.put("readSpeed", history == null ? 0 : history.getReadSpeed());
        return params;
    }
}

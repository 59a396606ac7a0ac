/*
 * Drives the ranking screen: loads category titles and ranked entries from a local cache, fetches
 * fresh ones from the network, and feeds a RankAdapter for the list and a RankTitleAdapter for the
 * categories. start shows cached data, then fetchTitles requests the categories; on success the
 * first title is selected and refreshContent asks the view to start a pull-to-refresh, whose
 * listener calls refresh for the first page. loadMore then pages with the timestamp cursor of the
 * previous response while hasNextPage holds. Network callbacks post UI work to mainHandler, and
 * release nulls that handler so late responses are dropped.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Cache;
import com.norlerel.reader.model.ModelRankTitle;
import com.norlerel.reader.model.featured.ModelFeaturedRank;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.SerializeUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankPresenter implements RankPresenterContract {
    private Context context;
    private RankView view;
    private ReaderDatabase cacheManager;
    /**
     * The no-argument constructor binds it to the looper of the thread that builds the presenter;
     * every network callback checks it for null before posting.
     */
    private Handler mainHandler = new Handler();
    private RankAdapter adapter;
    private Dialog loadingDialog;
    private MangaApi apiClient;
    /**
     * Category whose list is shown; loadMore compares it with the id captured when its request was
     * sent.
     */
    private String currentTypeId = "";

    private Handler workerHandler;
    private HandlerThread workerThread;
    private RankTitleAdapter titleAdapter;
    /**
     * Cursor for the next page, taken from the 'timestamp' field of the last successful page;
     * refresh sends "0" instead.
     */
    private String pageTimestamp = "0";
    private boolean hasNextPage = false;
    private List<ModelRankTitle> titles = new ArrayList<>();
    /**
     * Restarts the whole load (cache, empty state, titles) when the URI registered in the
     * constructor reports a change, unless the view is gone.
     */
    private ContentObserver dataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if(view.isViewGone()) {
                return;
            }
            start();
        }
    };
    private boolean loadingPending = false;
    private String currentDescription = "";

    public RankPresenter(Context context, RankView view) {
        this.context = context;
        this.view = view;
        initialize();
        context.getContentResolver().registerContentObserver(ReaderDatabase.changeGenderUri, true, dataObserver);
    }
    /**
     * The adapters are handed to the view during construction. Title taps are ignored while a
     * refresh runs or when the title is already selected; otherwise the list and its description
     * are cleared, the title's update time is recorded as seen, and a refresh for the new category
     * starts.
     */
    private void initialize() {
        cacheManager = ReaderDatabase.getInstance(context);
        loadingDialog = DialogUtils.createLoadingDialog(context);
        apiClient = MangaApi.getInstance(context);
        workerThread = new HandlerThread("rank", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        adapter = new RankAdapter(context);
        titleAdapter = new RankTitleAdapter(context);
        view.setListAdapter(adapter);
        view.setTitleAdapter(titleAdapter);

        adapter.setOnItemClickListener(new RankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ModelFeaturedRank item) {
                view.openDetails(item.getMangaId());
            }
        });

        titleAdapter.setOnTitleSelectListener(new RankTitleAdapter.OnTitleSelectListener() {
            @Override
            public void onTitleSelect(ModelRankTitle title, int position) {
                if(view.isRefreshing() || titleAdapter.getSelectedPosition() == position) {
                    return;
                }
                adapter.clear();
                title.setLastUpdatTime(title.getUpdateTime());
                titleAdapter.setSelectedPosition(position);
                currentTypeId = title.getTypeId();
                currentDescription = title.getDescription();
                refreshContent();
            }
        });
    }

    /**
     * Adds any cached titles to the list, then calls showTitles even if the cache held nothing.
     */
    private void loadTitleCache() {
        Cache cache = cacheManager.getCache("rank_title");
        if(cache != null && SerializeUtils.deserialize(cache.getObject()) != null) {
            titles.addAll((Collection<? extends ModelRankTitle>) SerializeUtils.deserialize(cache.getObject()));
        }
        showTitles();
    }

    /**
     * Each call reselects the first title and makes its type and description current, so a
     * successful fetchTitles resets the choice to index 0.
     */
    private void showTitles() {
        titleAdapter.setTitles(titles);
        if(titles != null && titles.size() > 0) {
            currentTypeId = titles.get(0).getTypeId();
            currentDescription = titles.get(0).getDescription();
            titleAdapter.setSelectedPosition(0);
            titles.get(0).setLastUpdatTime(titles.get(0).getUpdateTime());
        }
    }

    @Override
    public void start() {
        loadCache();
        updateEmptyState();
        fetchTitles();
    }

    private void loadCache() {
        loadTitleCache();
        loadContentCache();
    }

    /**
     * One cache key holds the page regardless of category; refresh overwrites it with each first
     * page.
     */
    private void loadContentCache() {
        Cache cache = cacheManager.getCache("rank_content");

        if(cache != null && SerializeUtils.deserialize(cache.getObject()) != null) {
            adapter.replaceItems((List<ModelFeaturedRank>) SerializeUtils.deserialize(cache.getObject()));
        }
    }

    /**
     * When the dialog is already showing, loadingPending is set instead; hideLoading clears it.
     */
    private void showLoading() {
        if(loadingDialog != null) {
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            } else {
                loadingPending = true;
            }
        }
    }

    private void hideLoading() {
        loadingPending = false;
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The loading dialog stays up until one of the three callbacks hides it. A body without a
     * 'list' array goes through onError with -1000, as in the other parsers here.
     */
    private void fetchTitles() {
        showLoading();
        apiClient.postPath("api/v4/book/recommend/type", null, new HttpClient.ResultCallback(){

            @Override
            public void onSuccess(String body) {
                JSONObject object = null;
                String list = null;

                try {
                    object = new JSONObject(body);
                    list = object.getJSONArray("list").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                List<ModelRankTitle> latestTitles = JsonUtils.fromJson(list,
                        new TypeToken<List<ModelRankTitle>>(){}.getType());

                // Merged before the post, so the posted runnable sees the new titles.
                mergeTitles(latestTitles);

                if(!view.isViewGone() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showData();
                            showTitles();
                            hideLoading();
                            refreshContent();
                        }
                    });
                }

                // The titles are cached even when the view is gone and nothing is posted.
                ReaderDatabase.getInstance(context).saveCache(SerializeUtils.serialize(titles), "rank_title");
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Replaces titles with the server list while keeping the last-seen time of each type already
     * known; a cached title whose lastUpdatTime is 0 gives its updateTime instead. Types absent
     * from the new list are dropped.
     */
    private void mergeTitles(List<ModelRankTitle> latestTitles) {
        int length = latestTitles.size();
        for (int i = 0; i < length; i++) {
            ModelRankTitle latest = latestTitles.get(i);
            ModelRankTitle cached = findTitle(titles, latest.getTypeId());

            if(cached != null) {
                latest.setLastUpdatTime(cached.getLastUpdatTime() == 0 ? cached.getUpdateTime() : cached.getLastUpdatTime());
            }
        }
        titles.clear();
        titles.addAll(latestTitles);
    }

    private ModelRankTitle findTitle(List<ModelRankTitle> titles, String typeId) {
        int length = titles.size();
        for (int i = 0; i < length; i++) {
            ModelRankTitle title = titles.get(i);
            if(title.getTypeId().equals(typeId)) {
                return title;
            }
        }
        return null;
    }

    private void refreshContent() {
        view.startRefresh();
    }

    /**
     * A count of 1 or less means only the footer exists, with no header and no entries; with a
     * description and no entries the count is 2, so the data panel shows.
     */
    private void updateEmptyState() {
        if(adapter.getItemCount() <= 1) {
            view.showEmpty();
        } else {
            view.showData();
        }
    }

    @Override
    public void refresh() {
        // Requests the first page of currentTypeId; a success stores the new cursor and nextPage
        // flag and caches the page before the view check, so the cache is updated even when the
        // view is gone.
        apiClient.getRecommendListByType(currentTypeId, "0", new HttpClient.ResultCallback(){

            @Override
            public void onSuccess(String body) {
                JSONObject object;
                String list;

                try {
                    object = new JSONObject(body);
                    list = object.getJSONArray("list").toString();
                    pageTimestamp = object.getString("timestamp");
                    hasNextPage = object.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelFeaturedRank> items = JsonUtils.fromJson(list,
                        new TypeToken<List<ModelFeaturedRank>>(){}.getType());

                cacheManager.saveCache(SerializeUtils.serialize(items), "rank_content");

                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The description is applied only here, so after a title tap it appears
                        // with the first page; setDescription comes first because only
                        // replaceItems notifies.
                        adapter.setDescription(currentDescription);
                        adapter.replaceItems(items);
                        // Through view.setHasMore this also clears the adapter's loading flag and
                        // updates a visible footer.
                        setHasNextPage(hasNextPage);
                        view.stopRefresh();
                        updateEmptyState();
                    }
                });

            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefresh();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefresh();
                        updateEmptyState();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public void loadMore() {
        // Sends the cursor from the previous response; onSuccess then advances the cursor and the
        // nextPage flag, unless the user has picked another category meanwhile.
        final String typeId = currentTypeId;
        apiClient.getRecommendListByType(typeId, pageTimestamp, new HttpClient.ResultCallback(){

            @Override
            public void onSuccess(String body) {
                if (!typeId.equals(currentTypeId)) {
                    return;
                }
                JSONObject object;
                String list;

                try {
                    object = new JSONObject(body);
                    list = object.getJSONArray("list").toString();
                    pageTimestamp = object.getString("timestamp");
                    hasNextPage = object.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelFeaturedRank> items = JsonUtils.fromJson(list,
                        new TypeToken<List<ModelFeaturedRank>>(){}.getType());

                // As in refresh, a response that arrives after release finds mainHandler null and
                // is dropped.
                if (view.isViewGone() || mainHandler == null) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rows go after the existing entries and before the footer.
                        adapter.appendItems(items);
                        setHasNextPage(hasNextPage);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                // A failure for a category already left is ignored; otherwise the footer hides and
                // the loading flag clears, so a later idle scroll may try again.
                if (view.isViewGone() || mainHandler == null || !typeId.equals(currentTypeId)) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setHasMore(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isViewGone() || mainHandler == null || !typeId.equals(currentTypeId)) {
                    return ;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setHasMore(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Saves the titles with their last-seen times, stops observing changes and drops queued
     * runnables; the null mainHandler then makes every pending callback return early.
     */
    @Override
    public void release() {
        ReaderDatabase.getInstance(context).saveCache(SerializeUtils.serialize(titles), "rank_title");
        context.getContentResolver().unregisterContentObserver(dataObserver);
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if(workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if(workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * Read by the fragment's scroll listener before it starts a page load.
     */
    @Override
    public boolean hasNextPage() {
        return hasNextPage;
    }

    @Override
    public void retry() {
        // Bound to the reload button; only the titles are refetched, and the list refresh follows
        // from their success.
        fetchTitles();
    }

    /**
     * 设置是否有更多数据
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        view.setHasMore(hasNextPage);
    }
}

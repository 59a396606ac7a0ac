/*
 * Drives a featured store page. init builds a six-column grid adapter, fills it from three
 * serialized cache entries and then calls autoRefresh, so the first pull-to-refresh loads two
 * remote pages: a home page of banners and popular titles, and a paged list of recommend sections.
 * loadMore then follows that list's cursor. Network callbacks change the three list fields and
 * post the matching adapter and view updates through one handler. The same handler runs a banner
 * auto-scroll tick every 5000 ms. init must run first, because the adapter and layout manager that
 * every other method uses are created there.
 */
package com.norlerel.reader.fragments.mall.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;

import com.facebook.ads.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.adapter.FeaturedAdapter;
import com.norlerel.reader.adapter.SectionedAdapter;
import com.norlerel.reader.activities.CategoryMainActivity;
import com.norlerel.reader.activities.HistoryActivity;
import com.norlerel.reader.activities.RankActivity;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.activities.category.CategoryActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.mostpopular.MostPopularActivity;
import com.norlerel.reader.activities.rank.RecommendActivity;
import com.norlerel.reader.db.Cache;
import com.norlerel.reader.model.featured.ModelFeaturedFirst;
import com.norlerel.reader.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.reader.model.featured.ModelFeaturedMostPopular;
import com.norlerel.reader.model.featured.ModelFeaturedRecommend;
import com.norlerel.reader.model.featured.ModelFeaturedRecommendBanner;
import com.norlerel.reader.model.featured.ModelFeaturedSecond;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.SerializeUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城活页Fragment的Presenter
 */

public class FeaturedPresenter implements FeaturedPresenterContract
{

    private Context context;
    /**
     * Database store read by loadFromCache and written by onFirstPageLoaded and
     * onSecondPageLoaded, under the keys featured_header_banner, featured_most_popular and
     * featured_recommend_list.
     */
    private ReaderDatabase cache;
    private FeaturedView view;
    private FeaturedAdapter adapter;
    /**
     * Remote source for the home page, the first theme page and each later theme page.
     */
    private FeaturedApi dataSource;

    /**
     * Whether the server reported another theme page. Each successful theme-list response
     * overwrites it, and hasMoreData and setHasMore read it.
     */
    private boolean hasMore = true;
    /**
     * Cursor that loadMore sends. It starts at "0", the value loadFeaturedSecond always sends, and
     * takes the timestamp of each theme-list response.
     */
    private String recommendCursor = "0";
    private NativeAd facebookAd;
    private AD ad;
    private ADNatived nativeAd;

    /**
     * These three lists are the page data. Loads clear and refill them in place, and the same list
     * objects are passed to the adapter each time.
     */
    private List<ModelFeaturedHeaderBanner> headerBanners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopular = new ArrayList<>();
    private List<ModelFeaturedSecond> recommendList = new ArrayList<>();

    private GridLayoutManager layoutManager;
    /**
     * Handler for the thread that creates the presenter. Message 1 is the banner auto-scroll tick,
     * and network callbacks post their UI Runnables through it too.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            //更新轮播图
            if(msg.what == 1)
            {
                // Advances one banner and then reschedules. The removeMessages call keeps at most
                // one tick queued, even if startAutoScroll has queued one as well.
                autoScrollBanner();

                //5秒后再次滚动
                removeMessages(1);
                sendEmptyMessageDelayed(1, 5000);
            }
        }
    };
    /**
     * Stops a second tick chain from being started. startAutoScroll and startAutoScrollIfBanners
     * set it, and only stopAutoScroll clears it.
     */
    private boolean autoScrollScheduled = false;

    /**
     * Set by autoRefresh; the next pull-to-refresh then reloads both pages instead of only the
     * first, and clears the flag.
     */
    private boolean needsReload = false;

    /**
     * Only stores its collaborators. Nothing loads and the adapter stays null until init is
     * called.
     */
    public FeaturedPresenter(Context context, FeaturedView view)
    {
        this.context = context;
        cache = ReaderDatabase.getInstance(context);
        this.view = view;
        dataSource = new FeaturedRemoteApi(context);
    }

    /**
     * Builds the list and starts the first load. It returns false in every case.
     */
    @Override
    public boolean init()
    {
        setupViews();
        return false;
    }

    /**
     * Requests both pages. The two requests are independent, their callbacks may finish in either
     * order, and each posts its own stopRefresh.
     */
    public void refresh()
    {
        loadFeaturedFirst();
        loadFeaturedSecond();
    }

    /**
     * Takes the same path as the first load, so the next onRefresh reloads both pages.
     */
    @Override
    public void reload()
    {
        autoRefresh();
    }

    @Override
    public void onPause()
    {
        stopAutoScroll();
    }

    /**
     * Restarts the banner loop only when banners are present. onPause cleared the scheduled flag,
     * so the guard passes again.
     */
    @Override
    public void onResume()
    {
        startAutoScrollIfBanners();
    }

    /**
     * The adapter must exist before the span lookup and listener use it. loadData runs last
     * because it fills the adapter and view set up above.
     */
    private void setupViews()
    {
        //初始化RecyclerView
        adapter = new FeaturedAdapter(context);
        // Six spans let each row hold one full-width item, two items of 3 spans or three items of
        // 2 spans, as setupSpanSizeLookup assigns.
        layoutManager = new GridLayoutManager(context, 6);
        setupSpanSizeLookup();
        view.setAdapter(adapter, layoutManager);
        //监听事件
        bindAdapterListener();
        loadData();
    }

    /**
     * Shows cached content first and picks the list or empty view from it. It then schedules a
     * refresh that reloads both pages.
     */
    private void loadData()
    {
        loadFromCache();
        updateEmptyState();
        autoRefresh();
    }

    /**
     * Any earlier ad object is destroyed first. The field is null after that, so the second check
     * always creates a new NativeAd, and each call leaves one fresh ad loading.
     */
    private void loadAd()
    {
        //  首页广告
        if (facebookAd != null)
        {
            facebookAd.destroy();
            facebookAd = null;
        }
        if (facebookAd == null)
        {
            facebookAd = new NativeAd(context, context.getString(R.string.fan_featured_content));
        }
        // onAdLoaded ignores the callback once the view is gone or when no ad is passed in;
        // otherwise it tries to show the ad. Errors, clicks and impressions do nothing.
        facebookAd.setAdListener(new com.facebook.ads.AdListener()
        {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad)
            {
                if (view.isViewGone())
                {
                    return;
                }
                if (ad == null)
                {
                    return;
                }
                showAdIfReady();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
            {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad)
            {

            }
        });
        facebookAd.loadAd();
    }

    /**
     * Returns without change while the adapter has fewer than two items, so the ad is never
     * attached to an empty or single-row list.
     */
    private void showAdIfReady()
    {
        if (adapter.getItemCount() < 2)
        {
            return;
        }
        // The ad must be loaded: either the native ad exists or the facebook ad object returns
        // non-null from getAdCoverImage().
        if (nativeAd == null && (facebookAd == null || facebookAd.getAdCoverImage() == null))
        {
            return;
        }

        adapter.setAd(ad, nativeAd, facebookAd);
    }

    /**
     * Each cached list is deserialized twice, once for the null check and once to add. A missing
     * entry, or one that deserializes to null, leaves that list unchanged. Results are appended,
     * which relies on the lists still being empty, as they are on the first load. The casts rely
     * on each key holding the list type that the page-loaded methods serialize.
     */
    private void loadFromCache()
    {
        Cache bannerCache = cache.getCache("featured_header_banner");
        if (bannerCache != null && SerializeUtils.deserialize(bannerCache.getObject()) != null)
        {
            headerBanners.addAll((Collection<? extends ModelFeaturedHeaderBanner>) SerializeUtils.deserialize(bannerCache.getObject()));
        }
        Cache popularCache = cache.getCache("featured_most_popular");
        if (popularCache != null && SerializeUtils.deserialize(popularCache.getObject()) != null)
        {
            mostPopular.addAll((Collection<? extends ModelFeaturedMostPopular>) SerializeUtils.deserialize(popularCache.getObject()));
        }
        Cache recommendCache = cache.getCache("featured_recommend_list");
        if (recommendCache != null && SerializeUtils.deserialize(recommendCache.getObject()) != null)
        {
            recommendList.addAll((Collection<? extends ModelFeaturedSecond>) SerializeUtils.deserialize(recommendCache.getObject()));
        }
        adapter.setBannerAndPopular(headerBanners, mostPopular);
        adapter.setSecondList(recommendList);
        startAutoScroll();
    }

    /**
     * Banners do not count here. The empty view shows whenever both the popular list and the
     * recommend list are empty, even if banners are cached.
     */
    private void updateEmptyState()
    {
        if (mostPopular.isEmpty() && recommendList.isEmpty())
        {
            view.showEmpty();
        }
        else
        {
            view.showList();
        }
    }

    /**
     * Turns every adapter click into an activity launch. Every details screen opened here gets
     * event_source 9.
     */
    private void bindAdapterListener()
    {
        adapter.setListener(new FeaturedAdapter.FeaturedListener()
        {
            @Override
            public void onBannerClick(int position, ModelFeaturedHeaderBanner model)
            {
                // The banner type picks the target, and each target gets the banner's link
                // content: 1 a category, 2 details, 3 a recommend list, 4 a web page. Any other
                // type, including the type-5 entry that insertBannerPlaceholder adds, does
                // nothing.
                switch (model.getType())
                {
                    //站内分类--点击广告位Banner
                    case 1:
                        Intent intent = new Intent(context, CategoryActivity.class);
                        intent.putExtra("category", model.getLinkContent());
                        context.startActivity(intent);
                        break;
                    //站内详情--点击广告位Banner
                    case 2:
                        context.startActivity(new Intent(context, DetailsActivity.class)
                                .putExtra("manga_id", model.getLinkContent())
                                .putExtra("event_source", 9));
                        break;
                    //场外推荐--点击广告位Banner
                    case 3:
                        context.startActivity(new Intent(context, RecommendActivity.class)
                                .putExtra("recommend_id", model.getLinkContent()));
                        break;
                    //WebView链接--点击广告位Banner
                    case 4:
                        context.startActivity(new Intent(context, WebViewActivity.class)
                                .putExtra("url", model.getLinkContent()));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onShortcutClick(int textId)
            {
                // Shortcuts are told apart by the string resource id of their label. An unknown id
                // does nothing.
                switch (textId)
                {
                    case R.string.shortcut_category:
                        context.startActivity(new Intent(context, CategoryMainActivity.class));
                        break;
                    case R.string.shortcut_history:
                        context.startActivity(new Intent(context, HistoryActivity.class));
                        break;
                    case R.string.shortcut_ranking:
                        context.startActivity(new Intent(context, RankActivity.class));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMostPopularClick(int position, ModelFeaturedMostPopular model)
            {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", model.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onMostPopularMoreClick()
            {
                context.startActivity(new Intent(context, MostPopularActivity.class));
            }

            @Override
            public void onRecommendBannerClick(ModelFeaturedRecommendBanner model)
            {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", model.getLinkContent())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onRecommendClick(ModelFeaturedRecommend model)
            {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", model.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onSecondClick(String recommendId)
            {
                context.startActivity(new Intent(context, RecommendActivity.class)
                        .putExtra("recommend_id", recommendId));
            }

            // Refused without a network, with a toast, and ignored while a refresh is running.
            // Otherwise the stored sex toggles between 1 and 2: stored 1 becomes 2 and the view
            // gets 1; stored 2 becomes 1 and the view gets 2; any other stored value becomes 1 and
            // the view gets 2.
            @Override
            public void onGenderChanged()
            {
                if (!NetworkUtils.isNetworkAvailable(context))
                {
                    ToastUtils.showToastRes(context, R.string.error_no_network);
                    return;
                }
                if (view.isRefreshing())
                {
                    return;
                }
                // Redraws the row whose index equals the header count, before the preference
                // changes.
                adapter.notifyItemChanged(adapter.getHeaderCount());

                // 切换性别：保存新的性别并通知界面
                int gender = PrefUtils.getSex(context);
                if (gender == 1)
                {
                    PrefUtils.setSex(context, 2);
                    view.showGenderSwitch(1);
                }
                else
                {
                    PrefUtils.setSex(context, 1);
                    view.showGenderSwitch(2);
                }
            }
        });
    }

    /**
     * Rows are full width by default. Most-popular items take 3 of 6 spans, two per row, and
     * recommend items take 2 of 6, three per row. Types are matched by SectionedAdapter.ItemType
     * ordinals, so the adapter's view types must be those ordinals.
     */
    private void setupSpanSizeLookup()
    {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                final int type = adapter.getItemViewType(position);
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_HEADER.ordinal())
                {
                    return 6;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal())
                {
                    return 6;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal())
                {
                    return 3;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_RECOMMEND_TITLE.ordinal())
                {
                    return 6;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_RECOMMEND_BANNER.ordinal())
                {
                    return 6;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_RECOMMEND_CONTENT.ordinal())
                {
                    return 2;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_RECOMMEND_MORE.ordinal())
                {
                    return 6;
                }
                if (type == SectionedAdapter.ItemType.ITEM_TYPE_FOOTER.ordinal())
                {
                    return 6;
                }
                return 6;
            }
        });
    }

    private void autoScrollBanner()
    {
        this.view.advanceBanner();
    }

    /**
     * Cancels the pending tick and clears the flag, so the next start call can schedule again.
     */
    private void stopAutoScroll()
    {
        handler.removeMessages(1);
        autoScrollScheduled = false;
    }

    /**
     * Does nothing while a tick chain is scheduled; otherwise the first tick fires 5000 ms later.
     */
    private void startAutoScroll()
    {
        if (!autoScrollScheduled)
        {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
            autoScrollScheduled = true;
        }
    }

    @Override
    public boolean hasMoreData()
    {
        return hasMore;
    }

    /**
     * Fetches the theme page after recommendCursor. The parsed sections are appended, not swapped
     * in, and each success moves the cursor and hasMore to the response's timestamp and nextPage.
     */
    @Override
    public void loadMore()
    {
        dataSource.loadThemeListByType(recommendCursor, new HttpClient.ResultCallback()
        {
            @Override
            public void onSuccess(final String result)
            {
                String list = null;
                try
                {
                    // A missing list, timestamp or nextPage key throws JSONException, which is
                    // reported as error -1000, as is a list that fails to parse.
                    JSONObject jsonObject = new JSONObject(result);
                    list = jsonObject.getJSONArray("list").toString();
                    recommendCursor = jsonObject.getString("timestamp");
                    hasMore = jsonObject.getBoolean("nextPage");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedSecond> recommendList = JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedSecond>>()
                {
                }.getType());
                if (recommendList == null)
                {
                    onError(-1000);
                    return;
                }

                // Each section gets one empty ModelFeaturedRecommend added to its items, as in
                // loadFeaturedSecond. A section with 6 items reaches the adapter with 7.
                for (ModelFeaturedSecond secondList : recommendList)
                {
                    secondList.getRecommendList().add(new ModelFeaturedRecommend());
                }

                // The cursor and hasMore are already updated here, even when the page is then
                // dropped because the view is gone or onDestroy cleared the handler.
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                appendRecommend(recommendList);
            }

            // A failed page turns paging off. hasMore stays false until a later theme-list
            // response sets it again, and no-network does the same with its own toast.
            @Override
            public void onError(int errorCode)
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                // 提示出错
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setHasMore(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork()
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                // 没有网给提示
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setHasMore(false);
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
                super.onNoNetwork();
            }
        });
    }

    /**
     * Keeps the flag and the view's load-more switch in step. The page-loaded Runnables pass the
     * current value only to push it to the view.
     */
    private void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
        view.setLoadMoreEnabled(hasMore);
    }

    /**
     * Removes all queued ticks and posted Runnables, then nulls the handler. Network callbacks
     * check for a null handler and drop results that arrive late.
     */
    @Override
    public void onDestroy()
    {
        releaseAds();
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void releaseAds()
    {
        if (nativeAd != null)
        {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (facebookAd != null)
        {
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    /**
     * Works like startAutoScroll but only when at least one banner is loaded.
     */
    private void startAutoScrollIfBanners()
    {
        if (headerBanners.size() > 0 && !autoScrollScheduled)
        {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
            autoScrollScheduled = true;
        }
    }

    /**
     * Marks that the next onRefresh must reload both pages. Without a network only the flag is
     * set, and the cached or empty state stays on screen.
     */
    void autoRefresh()
    {
        needsReload = true;
        if (NetworkUtils.isNetworkAvailable(context))
        {
            view.showList();
            // The pull-to-refresh is started from the view after 500 ms instead of at once.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.showRefreshing();
                }
            }, 500);
        }
    }

    private void onFirstPageLoaded(List<ModelFeaturedHeaderBanner> bannerList, List<ModelFeaturedMostPopular> popularList)
    {
        // The lists are replaced, not appended. The caches are written from the answer's own
        // lists, before the UI update is posted, so the saved banner list holds no placeholder.
        headerBanners.clear();
        mostPopular.clear();
        headerBanners.addAll(bannerList);
        mostPopular.addAll(popularList);
        cache.saveCache(SerializeUtils.serialize(bannerList), "featured_header_banner");
        cache.saveCache(SerializeUtils.serialize(popularList), "featured_most_popular");
        // The adapter gets the new lists only inside this Runnable, after the placeholder may have
        // been inserted. An ad load is tried only when the adapter already has items.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adapter.getItemCount() != 0)
                {
                    loadAd();
                }
                insertBannerPlaceholder();
                adapter.setBannerAndPopular(headerBanners, mostPopular);
                startAutoScroll();
                view.stopRefresh();
            }
        });
    }

    /**
     * Inserts a type-5 entry at index 2, or at the last index when there are fewer than three
     * banners. It skips an empty list and a slot that already holds type 5. With 4 banners the
     * entry goes to index 2 and the list grows to 5; with 2 banners it goes to index 1, ahead of
     * the last one; with 1 banner it goes to index 0.
     */
    private void insertBannerPlaceholder()
    {
        int bannerSize = headerBanners.size();
        if (bannerSize == 0)
        {
            return;
        }
        int position = bannerSize > 2 ? 2 : bannerSize - 1;
        if (headerBanners.get(position).getType() == 5)
        {
            return;
        }
        ModelFeaturedHeaderBanner header = new ModelFeaturedHeaderBanner();
        header.setType(5);
        headerBanners.add(position, header);
    }

    /**
     * Replaces the recommend list. The cache write runs on the calling thread right after the
     * post, and it saves the sections together with their added empty items.
     */
    private void onSecondPageLoaded(List<ModelFeaturedSecond> list)
    {
        recommendList.clear();
        recommendList.addAll(list);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                setHasMore(hasMore);
                adapter.setSecondList(recommendList);
                view.stopRefresh();
            }
        });
        cache.saveCache(SerializeUtils.serialize(recommendList), "featured_recommend_list");
    }

    /**
     * Appends to both the field list and the adapter. Appended pages are never cached, so the next
     * start restores only the first theme page.
     */
    private void appendRecommend(final List<ModelFeaturedSecond> list)
    {
        recommendList.addAll(list);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                setHasMore(hasMore);
                adapter.appendSecondList(list);
            }
        });
    }

    /**
     * The first pull after autoRefresh reloads both pages and clears the flag. Later pulls refresh
     * only the home page and leave the theme sections and cursor as they are.
     */
    @Override
    public void onRefresh()
    {
        if (needsReload)
        {
            refresh();
            needsReload = false;
        }
        else
        {
            loadFeaturedFirst();
        }
    }

    /**
     * On success it stores three home-page values in preferences and passes the banners and
     * popular list on. On error or no network it shows the matching toast, picks the list or empty
     * view again and stops the refresh.
     */
    public void loadFeaturedFirst()
    {
        dataSource.loadHome(new HttpClient.ResultCallback()
        {
            @Override
            public void onSuccess(final String result)
            {
                ModelFeaturedFirst model = JsonUtils.fromJson(result, ModelFeaturedFirst.class);
                if (model == null)
                {
                    return;
                }
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                // 保存首页数据（推荐的时间戳，喜欢数量，喜欢漫画的封面）
                PrefUtils.setTimestamp(context, model.getTimestamp());// 保存推荐数据的时间戳
                PrefUtils.setPopularBookCount(context, model.getPopularBookCount());// 保存喜欢漫画的总数量
                PrefUtils.setPopularCover(context, model.getPopularCover());// 保存喜欢漫画的封面
                onFirstPageLoaded(model.getBanners(), model.getList());
            }

            @Override
            public void onError(final int errorCode)
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                // 提示出错
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateEmptyState();
                        view.stopRefresh();
                        ToastUtils.showToastRes(context, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork()
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                // 没有网给提示
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateEmptyState();
                        view.stopRefresh();
                        ToastUtils.showToastRes(context, R.string.error_load_data_network);
                    }
                });
                super.onNoNetwork();
            }
        });
    }

    /**
     * Always requests cursor "0", so paging restarts, and the response's timestamp becomes the
     * next loadMore cursor. Unlike loadMore, a failure here only updates the empty state and stops
     * the refresh; it shows no toast and leaves paging on.
     */
    public void loadFeaturedSecond()
    {
        dataSource.loadThemeList("0", new HttpClient.ResultCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                String list = null;
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    list = jsonObject.getJSONArray("list").toString();
                    recommendCursor = jsonObject.getString("timestamp");
                    hasMore = jsonObject.getBoolean("nextPage");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedSecond> recommendList = JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedSecond>>()
                {
                }.getType());
                if (recommendList == null)
                {
                    onError(-1000);
                    return;
                }

                for (ModelFeaturedSecond secondList : recommendList)
                {
                    secondList.getRecommendList().add(new ModelFeaturedRecommend());
                }

                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                onSecondPageLoaded(recommendList);
            }

            @Override
            public void onError(int errorCode)
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateEmptyState();
                        view.stopRefresh();
                    }
                });
            }

            @Override
            public void onNoNetwork()
            {
                if (view.isViewGone() || handler == null)
                {
                    return;
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateEmptyState();
                        view.stopRefresh();
                    }
                });
                super.onNoNetwork();
            }
        });
    }

}

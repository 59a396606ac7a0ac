/*
 * Runs the reader screen. Chapters are loaded on a worker thread, from the local database when
 * cached or from the network otherwise, and turned into page items. Those items are posted to the
 * main thread and added to three adapters kept in step: a vertical list, a horizontal pager and a
 * right-to-left pager. The loading flag lets only one chapter request run at a time, and the book
 * start and end flags stop further requests in that direction. The constructor registers system
 * listeners and starts the worker thread, setupAdapters must run before any chapter request, and
 * release undoes the registrations and stops the threads. Reading history, favorites, image
 * prefetching and an end-of-book ad are handled here too.
 */
package com.norlerel.reader.activities.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.ChapterDetail;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.History;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapterDetail;
import com.norlerel.reader.model.ModelChapterUrl;
import com.norlerel.reader.model.ModelCollect;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.AnalyticsLogger;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ShareUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.NativedADListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderPresenter implements ReaderControl
{

    private ReaderView view;
    private Context context;
    private ModelMangaDetail manga;
    /**
     * Cached system screen brightness. It is read once in initialize and refreshed by
     * brightnessObserver, so getBrightness never queries the system itself.
     */
    private int brightness = 0;
    /**
     * Bound to the thread that creates the presenter, so everything posted here runs on that
     * looper. release sets it to null, and later callbacks test for that before posting.
     */
    private Handler mainHandler = new Handler();
    /**
     * Once a forward response marks the end of the book, this makes requestChapter with next=true
     * skip loading and only re-add the end marker. prevEndShown has no initializer and so also
     * starts false.
     */
    private boolean nextEndShown = false;
    private boolean prevEndShown;
    /**
     * -1 until the first requestChapter stores its page here. retryLoad restarts from it, and
     * openFeedback uses it when the current position is out of range.
     */
    private int initialChapter = -1;

    /**
     * nativeAd is created once and reused for every end-of-book load. chapterEndAd holds the first
     * result of its last successful load. fbNativeAd is the fallback, replaced on each fallback
     * load and destroyed in release.
     */
    private ADNatived nativeAd;
    private AD chapterEndAd;
    private NativeAd fbNativeAd;
    /**
     * All three adapters receive the same page items. The vertical one is the reference for
     * getItemCount, preloadImage and the end-marker lookup.
     */
    private ReaderAdapter verticalPageAdapter;
    private ReaderPageAdapter horizontalPageAdapter;
    private ReaderChapterAdapter rtlPageAdapter;
    private ReaderDatabase database;

    /**
     * Chapter database reads, chapter network calls and share-target lookups are posted through
     * workerHandler onto this background looper.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Posted with a 4000 ms delay by scheduleHideHeader and removed by cancelHideHeader. A view
     * that reports itself destroyed is left untouched.
     */
    private Runnable hideBarsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (view != null) {
                if(view.isDestroyed()) {
                    return;
                }
                view.hideHeader();
            }
        }
    };
    /**
     * When run, hides the progress toast, skipping a destroyed view.
     */
    private Runnable showBarsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (view != null) {
                if(view.isDestroyed()) {
                    return;
                }
                view.hideProgressToast();
            }
        }
    };
    /**
     * Filled from the manga and its Source in setupAdapters, then passed to every adapter and to
     * each prefetch analytics record. They stay empty strings when manga is null.
     */
    private String sourceWebSite = "";
    private String sourceName = "";
    private String mangaId = "";
    private String mangaName = "";
    /**
     * Registered on the screen brightness setting in registerReceivers and unregistered in
     * release. The new value is read again rather than taken from the notification.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            brightness = JsonUtils.getScreenBrightness(context);
        }
    };
    /**
     * Set by requestChapter and cleared when a request finishes, fails or reaches a book end.
     * toggleFavorite also refuses to run while it is true.
     */
    private boolean loading = false;
    /**
     * Registered in registerReceivers for clock, battery and connectivity broadcasts. Each one
     * only tells the view to refresh one status item.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (view == null) {
                return;
            }

            String action = intent.getAction();
            // ACTION_TIME_TICK arrives once a minute. Manual time and time zone changes refresh
            // the clock straight away as well.
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                view.updateTime();
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The percentage is level * 100 / scale in integer maths, for example level 45 of
                // scale 50 gives 90. Multiplying first keeps precision, and a missing level extra
                // gives 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                view.showBatteryLevel(level * 100 / scale);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                view.updateNetworkState();
            }
        }
    };

    /**
     * Side effects start here: receivers are registered and the worker thread is started, so
     * release must be called later to undo both.
     */
    public ReaderPresenter(Context context, ReaderView view, ModelMangaDetail manga)
    {
        this.context = context;
        this.view = view;
        this.manga = manga;
        initialize();
    }

    /**
     * The worker thread and workerHandler must exist before loadShareContent posts to them, so
     * that call stays last.
     */
    private void initialize()
    {
        registerReceivers();
        view.updateTime();
        view.updateNetworkState();
        brightness = JsonUtils.getScreenBrightness(context);
        database = ReaderDatabase.getInstance(context);
        workerThread = new HandlerThread("reader", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        loadShareContent();
    }

    /**
     * Builds the share targets on the worker thread, then hands them to the view on the main
     * thread. The message uses the manga's name, or the literal "book" when the manga or its name
     * is null.
     */
    private void loadShareContent()
    {
        workerHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final List shareTargets = ShareUtils.getShareTargets(context, context.getString(R.string.reader_share_content, manga != null && manga.getName() != null ? manga.getName() : "book")
                        + context.getString(R.string.share_url), 4);
                // Checked after the lookup, because the screen may have closed, or release may
                // have nulled mainHandler, while it ran.
                if(view.isDestroyed() || mainHandler == null) {
                    return;
                }

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.setShareTargets(shareTargets);
                    }
                });
            }
        });
    }

    /**
     * Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the current battery
     * state at once, so the level shows without waiting for a change. Both registrations are
     * undone in release.
     */
    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(systemReceiver, filter);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, brightnessObserver);
    }

    /**
     * Entry point for chapter loads from the view and from each adapter's PageJumpListener. Going
     * backward with the start known only removes the leading rows, and going forward with the end
     * known only adds the end marker, both after 500 ms on the main thread. Any other request
     * hides old error rows and goes to the worker thread.
     */
    @Override
    public void requestChapter(final int page, final boolean next, final boolean firstLoad)
    {
        if (loading) {
            return;
        }

        loading = true;

        // Only the first call sets this. Requesting chapter 5 and then chapter 6 leaves it at 5.
        if (initialChapter < 0) {
            initialChapter = page;
        }

        if (!next && prevEndShown) {
            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    removeChapterEnds();
                    loading = false;
                }
            }, 500);
        } else if (next && nextEndShown) {
            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    addChapterEndMarker();
                    loading = false;
                }
            }, 500);
        } else {
            // Clears an earlier failure row so it does not stay on screen during the new attempt.
            // The adapters must already exist, which is why setupAdapters has to run first.
            verticalPageAdapter.hideLoadingError();
            horizontalPageAdapter.hideLoadingError();
            rtlPageAdapter.hideLoadingError();
            if(view.isDestroyed()) {
                return;
            }
            workerHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadChapterFromDb(page, next, firstLoad);
                }
            });
        }
    }

    /**
     * Runs on the worker thread. The cached copy is used only when the chapter row exists and it
     * has at least one detail row. Otherwise, or when manga is null, the chapter comes from the
     * network. Detail rows become one page URL each, in the order the database returns them.
     */
    private void loadChapterFromDb(final int chapter, final boolean next, final boolean firstLoad)
    {
        if(manga != null) {
            Chapter chapterDB = database.findChapter(manga.getMangaId(), chapter);
            List<ChapterDetail> detailsDB = database.getChapterDetails(manga.getMangaId(), chapter);
            if (chapterDB == null || detailsDB == null || detailsDB.isEmpty()) {
                loadChapterFromNetwork(chapter, next, firstLoad);
            } else {
                ModelChapterDetail chapterDetail = new ModelChapterDetail();
                chapterDetail.setName(chapterDB.getChapterName());
                chapterDetail.setMangaId(manga.getMangaId());
                List<ModelChapterUrl> chapterUrls = new ArrayList<>();
                for (ChapterDetail urlDB : detailsDB) {
                    ModelChapterUrl url = new ModelChapterUrl(urlDB.getContentUrl());
                    chapterUrls.add(url);
                }
                chapterDetail.setPages(chapterUrls);
                // Saved on the cache path as on the network path, with the stored chapter name,
                // before the pages are shown.
                database.saveChapter(manga, chapter, chapterDetail.getName());
                loadChapter(chapterDetail, chapter, next, firstLoad);
            }
        } else {
            loadChapterFromNetwork(chapter, next, firstLoad);
        }
    }

    /**
     * This is called on the worker thread. The callbacks post their UI changes to mainHandler,
     * which becomes null after release, so they check for that before posting.
     */
    private void loadChapterFromNetwork(final int chapter, final boolean next, final boolean firstLoad)
    {
        if (manga != null)
        {
            MangaApi.getInstance(context).getChapterDetail(buildChapterParams(manga.getMangaId(), chapter), new HttpClient.ResultCallback()
            {
                @Override
                public void onSuccess(final String response)
                {
                    // Tested first so a response arriving after the screen closes does no parsing
                    // or database work.
                    if(view.isDestroyed()) {
                        return;
                    }
                    // A response that parses to null is handled below like a chapter with no
                    // pages.
                    final ModelChapterDetail details = (ModelChapterDetail) JsonUtils.fromJson(response, ModelChapterDetail.class);
                    if (details != null) {
                        details.setMangaId(manga.getMangaId());
                    }

                    // A failed first load is sent through onError with the local status -100, so
                    // it shares the error handling of a server failure.
                    if (firstLoad && (details == null || details.getPages() == null || details.getPages().isEmpty())) {
                        onError(-100);
                    } else {
                        if (next) {
                            // A response with an empty chapter name is taken as the end of the
                            // book in that direction. The flag stays set, and later requestChapter
                            // calls in this direction go straight to the marker step.
                            nextEndShown = details != null && TextUtils.isEmpty(details.getName());
                            if (nextEndShown) {
                                mainHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        addChapterEndMarker();
                                        loading = false;
                                    }
                                }, 500);
                                return;
                            }
                        } else {
                            prevEndShown = details != null && TextUtils.isEmpty(details.getName());
                            if (prevEndShown) {
                                mainHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        removeChapterEnds();
                                        loading = false;
                                    }
                                }, 500);
                                return;
                            }
                        }
                        // Reached only when the chapter name is not empty. A chapter with no pages
                        // on a later load clears loading and shows no error.
                        if (details != null && details.getPages() != null && !details.getPages().isEmpty()) {
                            database.saveChapter(manga, chapter, details.getName());
                            loadChapter(details, chapter, next, firstLoad);
                        } else {
                            loading = false;
                        }
                    }
                }

                // Called for failed requests and directly from onSuccess with -100. The status
                // value does not change what is shown.
                @Override
                public void onError(int status)
                {
                    if(view.isDestroyed() || mainHandler == null) {
                        return;
                    }
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On a first load, the loading and error rows in the adapters are left
                            // alone, and the view shows its empty view instead.
                            view.showLoadFailed(firstLoad);
                            if (!firstLoad) {
                                verticalPageAdapter.showLoadingError();
                                horizontalPageAdapter.showLoadingError();
                                rtlPageAdapter.showLoadingError();
                            }
                            loading = false;
                        }
                    });
                }

                // Gives the same outcome as onError after the inherited handling runs.
                @Override
                public void onNoNetwork()
                {
                    super.onNoNetwork();
                    if(view.isDestroyed() || mainHandler == null) {
                        return;
                    }
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.showLoadFailed(firstLoad);
                            if (!firstLoad) {
                                verticalPageAdapter.showLoadingError();
                                horizontalPageAdapter.showLoadingError();
                                rtlPageAdapter.showLoadingError();
                            }
                            loading = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates one item per page URL, each with type 2, the chapter index, its page index and the
     * page count. For a 3-page chapter 7 the items are (7,0,3), (7,1,3) and (7,2,3). The list is
     * built on the calling thread, which is the worker thread for both loaders here. Adapter
     * changes, history and the loading reset run on the main thread.
     */
    @Override
    public void loadChapter(ModelChapterDetail details, final int position, final boolean next, final boolean firstLoad)
    {
        final List<ChapterPage> items = new ArrayList<>();
        // getPages() must not be null. Both loaders make sure of that before calling.
        int length = details.getPages().size();
        for (int i = 0; i < length; i++)
        {
            ChapterPage item = new ChapterPage();
            item.setMangaId(details.getMangaId());
            item.setName(details.getName());
            item.setTotalPages(length);
            item.setType(2);
            item.setChapterIndex(position);
            item.setUrl(details.getPages().get(i).getSrc());
            item.setPageIndex(i);
            items.add(item);
        }
        if(view.isDestroyed() || mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Next chapters and the first load go at the end of the vertical and page lists.
                // The RTL adapter takes them at the front instead, which matches the
                // reversed index used for the RTL pager in setReadMode.
                if (next || firstLoad) {
                    verticalPageAdapter.appendItems(items);
                    horizontalPageAdapter.appendChapterPages(items);
                    rtlPageAdapter.prependPages(items);
                } else {
                    verticalPageAdapter.prependItems(items);
                    horizontalPageAdapter.prependChapterPages(items);
                    rtlPageAdapter.appendPages(items);
                }
                // Other loads pass -1. On a first load, the saved page is used only when the
                // history's chapter equals this chapter. It is clamped to 0..getItemCount()-1 and
                // then moved up by one, so saved page 4 in a 12-item list gives 5. preloadImage
                // likewise never treats position 0 as a page.
                int index = -1;
                if (firstLoad) {
                    History lastReadBook = database.getHistoryByMangaId(manga.getMangaId());
                    if (lastReadBook != null && lastReadBook.getReadSpeed().intValue() == position) {
                        index = lastReadBook.getReadSpeedPosition();
                    }
                    if (index < 0) {
                        index = 0;
                    }
                    if (index >= getItemCount()) {
                        index = getItemCount() - 1;
                    }
                    ++index;
                }
                view.showChapterLoaded(firstLoad, index);
                PrefUtils.markChapterOpened(context);
                // Every successful load writes history, using whatever position the view reports
                // after showChapterLoaded.
                saveHistory();
                loading = false;
            }
        });
    }

    /**
     * Adapter setup. The vertical adapter is created only once and keeps its items. The horizontal
     * and RTL adapters are rebuilt on every call and seeded from the vertical adapter's
     * items, so all three hold the same pages.
     */
    @Override
    public void setupAdapters()
    {
        if (manga != null)
        {
            // When the source is missing, sourceWebSite keeps its earlier value, which starts as
            // an empty string.
            Source source = ReaderDatabase.getInstance(context).getSource(manga.getSourceId());
            if (source != null)
            {
                sourceWebSite = source.getWebSite();
            }
            sourceName = manga.getSourceName();
            mangaId = manga.getMangaId();
            mangaName = manga.getName();
        }
        // One listener is shared by all three adapters, so a loader row in any layout starts a
        // request with firstLoad false.
        PageJumpListener pageJumpListener = new PageJumpListener()
        {
            @Override
            public void onLoadChapter(int chapterIndex, boolean next)
            {
                requestChapter(chapterIndex, next, false);
            }
        };
        PageActionListener pageActionListener = new PageActionListener()
        {
            @Override
            public void onCollect()
            {
                toggleFavorite();
            }

            @Override
            public void onShare()
            {
                view.showSharePopup();
            }

            @Override
            public void onFeedback()
            {
                openFeedback();
            }
        };

        if (verticalPageAdapter == null)
        {
            verticalPageAdapter = new ReaderAdapter(context);
            verticalPageAdapter.setStatInfo(sourceWebSite, sourceName, mangaId, mangaName);
            verticalPageAdapter.setChapterListener(pageJumpListener);
        }
        // The vertical list gets a new layout manager on every call, even though its adapter and
        // items are kept.
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);
        view.getRecyclerView().setLayoutManager(verticalLayoutManager);
        view.getRecyclerView().setAdapter(verticalPageAdapter);

        horizontalPageAdapter = new ReaderPageAdapter(context);
        horizontalPageAdapter.setBookInfo(sourceWebSite, sourceName, mangaId, mangaName);
        horizontalPageAdapter.setChapterListener(pageJumpListener);
        horizontalPageAdapter.setPageActionListener(pageActionListener);
        horizontalPageAdapter.appendPages(verticalPageAdapter.getItems());
        // The collect button is hidden for a favorite and shown when manga is null.
        horizontalPageAdapter.setCollectionHidden(manga != null ? manga.isFavorites() : false);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.getHorizontalPager().setLayoutManager(horizontalLayoutManager);
        view.getHorizontalPager().setHasFixedSize(true);
        // Each pager's adapter is wrapped in a RecyclerViewPagerAdapter tied to that same pager
        // view.
        view.getHorizontalPager().setAdapter(new com.norlerel.reader.view.RecyclerViewPagerAdapter<>(view.getHorizontalPager(), horizontalPageAdapter));

        rtlPageAdapter = new ReaderChapterAdapter(context);
        rtlPageAdapter.setBookInfo(sourceWebSite, sourceName, mangaId, mangaName);
        rtlPageAdapter.setChapterListener(pageJumpListener);
        rtlPageAdapter.setFooterListener(pageActionListener);
        rtlPageAdapter.addPages(verticalPageAdapter.getItems());
        rtlPageAdapter.setCollectionHidden(manga != null ? manga.isFavorites() : false);
        LinearLayoutManager rtlLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.getRtlPager().setLayoutManager(rtlLayoutManager);
        view.getRtlPager().setHasFixedSize(true);
        view.getRtlPager().setAdapter(new com.norlerel.reader.view.RecyclerViewPagerAdapter<>(view.getRtlPager(), rtlPageAdapter));
    }

    /**
     * With nothing loaded, this restarts the first requested chapter as a first load. Otherwise
     * it retries only the page at the current position in all three adapters.
     */
    @Override
    public void retryLoad()
    {
        if (getItemCount() <= 0)
        {
            view.showLoadingDialog();
            requestChapter(initialChapter, false, true);
        } else
        {
            // The same index is passed to all three adapters.
            int position = view.getCurrentPosition();
            horizontalPageAdapter.retryPage(position);
            rtlPageAdapter.clearOrDownloadPage(position);
            verticalPageAdapter.reloadPage(position);
        }
    }

    /**
     * Returns the loading error state of whichever layout is visible. The RTL adapter is used when
     * neither of the other two is visible.
     */
    @Override
    public boolean isChapterLoadFailed()
    {
        if(view.getRecyclerView().getVisibility() == View.VISIBLE)
        {
            return verticalPageAdapter.isLoadingError();
        } else if(view.getHorizontalPager().getVisibility() == View.VISIBLE)
        {
            return horizontalPageAdapter.isLoadingError();
        } else
        {
            return rtlPageAdapter.isLoadingError();
        }
    }

    @Override
    public void setReadMode(int mode)
    {
        // The RTL pager lists items in reverse. With 10 items, position 2 maps to 10-2-1 = 7.
        // Mode 2 applies the same mapping again when switching into that pager.
        int currentHighlightedIndex = view.getCurrentPosition();
        // When leaving the RTL pager, its reversed position is turned back into forward order
        // first. The count check avoids -1 for an empty list.
        if(view.getRtlPager().getVisibility() == View.VISIBLE)
        {
            if(getItemCount() > 0)
            {
                currentHighlightedIndex = getItemCount() - currentHighlightedIndex - 1;
            }
        }
        // Modes: 0 shows the horizontal pager, 1 the scrolling list, and 2 the RTL pager.
        // Exactly one stays visible, and getPageModel and isChapterLoadFailed read from whichever
        // one that is.
        switch (mode)
        {
            case 0:
                view.getRecyclerView().setVisibility(View.GONE);
                view.getRtlPager().setVisibility(View.GONE);
                view.getHorizontalPager().setVisibility(View.VISIBLE);
                view.getHorizontalPager().scrollToItem(currentHighlightedIndex, false);
                break;
            case 1:
                view.getHorizontalPager().setVisibility(View.GONE);
                view.getRtlPager().setVisibility(View.GONE);
                view.getRecyclerView().setVisibility(View.VISIBLE);
                // The cast works because setupAdapters sets a LinearLayoutManager on this list. An
                // offset of 0 puts the page flush with the top edge.
                LinearLayoutManager manager = (LinearLayoutManager) view.getRecyclerView().getLayoutManager();
                manager.scrollToPositionWithOffset(currentHighlightedIndex, 0);
                break;
            case 2:
                view.getRecyclerView().setVisibility(View.GONE);
                view.getHorizontalPager().setVisibility(View.GONE);
                view.getRtlPager().setVisibility(View.VISIBLE);
                currentHighlightedIndex = getItemCount() - currentHighlightedIndex - 1;
                view.getRtlPager().scrollToItem(currentHighlightedIndex, false);
                break;
        }
        view.updateReadModeGuide();
    }

    /**
     * Counts every row of the vertical adapter, including non-page rows such as the footer, and
     * serves as the item count for all three layouts.
     */
    @Override
    public int getItemCount()
    {
        return verticalPageAdapter.getItemCount();
    }

    @Override
    public int getBrightness()
    {
        return brightness;
    }

    @Override
    public void cancelHideHeader()
    {
        // mainHandler is null after release, so these calls then do nothing.
        if (mainHandler != null)
        {
            mainHandler.removeCallbacks(hideBarsRunnable);
        }
    }

    @Override
    public void scheduleHideHeader()
    {
        // Removing first means repeated calls restart the 4000 ms countdown instead of queuing
        // several hides.
        cancelHideHeader();
        if (mainHandler != null)
        {
            mainHandler.postDelayed(hideBarsRunnable, 4000);
        }
    }

    @Override
    public void saveHistory()
    {
        // Writes a History row for the page at the current position and updates the favorite's
        // read time if the book is a favorite. It skips positions outside the vertical count and
        // positions where the visible layout has no item.
        int position = view.getCurrentPosition();
        if (position < 0 || position >= getItemCount() || getPageModel(position) == null)
        {
            return;
        }
        try
        {
            // This local manga is the Favorite row. this.manga is the book being read.
            Favorite manga = database.getFavorite(this.manga.getMangaId());
            if (manga != null)
            {
                manga.setReadTime(System.currentTimeMillis());
                database.updateFavorite(manga);
            }
            History readBook = new History();
            readBook.setName(this.manga.getName());
            readBook.setMangaId(this.manga.getMangaId());
            readBook.setCover(this.manga.getCover());
            readBook.setAuthor(this.manga.getAuthor());
            readBook.setChapterCount(this.manga.getChapters().size());
            ChapterPage item = getPageModel(position);
            // readSpeed holds the chapter index and readSpeedPosition the page index. loadChapter
            // reads both back to restore the place on a first load.
            readBook.setReadSpeed(item.getChapterIndex());
            readBook.setReadSpeedPosition(item.getPageIndex());
            database.saveHistory(readBook);
        } catch (SQLiteFullException e)
        {
            //do nothing
        }
    }

    @Override
    public void release()
    {
        // Clears the small image disk cache, which is where preloadImage stores its prefetches,
        // before the listeners and threads are shut down.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getSmallImageFileCache().clearAll();
        context.getContentResolver().unregisterContentObserver(brightnessObserver);
        context.unregisterReceiver(systemReceiver);
        if (workerHandler != null)
        {
            // Pending worker tasks are dropped before the looper quits, so queued chapter loads do
            // not start.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null)
        {
            workerThread.quit();
            workerThread = null;
        }
        // Nulling mainHandler here is what the null checks in the loading callbacks and the header
        // timers depend on.
        if (mainHandler != null)
        {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // Both ad objects are destroyed. The nativeAd reference itself is kept.
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
    }

    /**
     * Nothing happens with no manga, while a chapter is loading, or at position 0 or below. A
     * manga that is already a favorite only shows the favorite message. Otherwise it is added
     * online when a token exists, and through the offline call when it does not.
     */
    public void toggleFavorite()
    {
        if (manga == null || loading || view.getCurrentPosition() <= 0)
        {
            return;
        }
        // The loading dialog opens before either branch. The outcome is shown through the added or
        // failed messages.
        view.showLoadingDialog();
        if (manga.isFavorites())
        {
            view.showFavoriteAdded();
        } else
        {
            final String token = PrefUtils.getToken(context);
            // Read before the request, so the new favorite starts at the last saved chapter and
            // page, or at 0 and 0 with no history.
            final History lastReadBook = database.getHistoryByMangaId(manga.getMangaId());
            if (!TextUtils.isEmpty(token))
            {
                MangaApi.getInstance(context).addLikedBook(buildMangaParams(), new HttpClient.ResultCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        // The favorite flag is set before the response is parsed. The record's
                        // timestamp comes from the parsed response.
                        manga.setFavorites(true);
                        final ModelCollect status = (ModelCollect) JsonUtils.fromJson(response, ModelCollect.class);
                        Favorite readBook = new Favorite();
                        readBook.setToken(token);
                        readBook.setMangaId(manga.getMangaId());
                        readBook.setName(manga.getName());
                        readBook.setCover(manga.getCover());
                        readBook.setAuthor(manga.getAuthor());
                        readBook.setIsLocal(true);
                        readBook.setChapterCount(manga.getChapters().size());
                        readBook.setLastChapterCount(manga.getChapters().size());
                        readBook.setReadSpeed(lastReadBook == null ? 0 : lastReadBook.getReadSpeed());
                        readBook.setReadSpeedPosition(lastReadBook == null ? 0 : lastReadBook.getReadSpeedPosition());
                        readBook.setReadTime(System.currentTimeMillis());
                        readBook.setTimestamp(status.getTimestamp());
                        database.saveFavorite(readBook);

                        // The database write has already happened when the screen turns out to be
                        // closed. Only the UI update is skipped.
                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteAdded();
                                // Only the two pagers are told to hide their collect button. The
                                // vertical adapter is not updated.
                                horizontalPageAdapter.setCollectionHidden(manga.isFavorites());
                                rtlPageAdapter.setCollectionHidden(manga.isFavorites());
                            }
                        });
                    }

                    @Override
                    public void onError(int status)
                    {
                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteFailed();
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork()
                    {
                        super.onNoNetwork();
                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteFailed();
                            }
                        });
                    }
                });
            } else
            {
                // Builds the same record as the online branch. The token stored is the empty or
                // null value read above.
                MangaApi.getInstance(context).addOfflineLikedBook(buildMangaParams(), new HttpClient.ResultCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        manga.setFavorites(true);
                        final ModelCollect status = (ModelCollect) JsonUtils.fromJson(response, ModelCollect.class);
                        Favorite readBook = new Favorite();
                        readBook.setMangaId(manga.getMangaId());
                        readBook.setName(manga.getName());
                        readBook.setCover(manga.getCover());
                        readBook.setAuthor(manga.getAuthor());
                        readBook.setIsLocal(true);
                        readBook.setToken(token);
                        readBook.setChapterCount(manga.getChapters().size());
                        readBook.setLastChapterCount(manga.getChapters().size());
                        readBook.setReadSpeed(lastReadBook == null ? 0 : lastReadBook.getReadSpeed());
                        readBook.setReadSpeedPosition(lastReadBook == null ? 0 : lastReadBook.getReadSpeedPosition());
                        readBook.setReadTime(System.currentTimeMillis());
                        readBook.setTimestamp(status.getTimestamp());
                        database.saveFavorite(readBook);

                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteAdded();
                                horizontalPageAdapter.setCollectionHidden(manga.isFavorites());
                                rtlPageAdapter.setCollectionHidden(manga.isFavorites());
                            }
                        });
                    }

                    @Override
                    public void onError(int status)
                    {
                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteFailed();
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork()
                    {
                        super.onNoNetwork();
                        if(view.isDestroyed()) {
                            return;
                        }
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.showFavoriteFailed();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Prefetches the next two pages and the previous one, in vertical-list order. preloadImage
     * drops any position outside the page range.
     */
    @Override
    public void prefetchImagesAround(int position)
    {
        preloadImage(position + 1);
        preloadImage(position + 2);
        preloadImage(position - 1);
    }

    /**
     * Opens the feedback screen for the current page's chapter. When the position is out of range
     * it uses initialChapter and an empty chapter name. type is 2 when that chapter's cache folder
     * exists and 1 otherwise.
     */
    public void openFeedback()
    {
        Intent intent = new Intent(context, ReaderFeedbackActivity.class);
        intent.putExtra("manga_id", manga.getMangaId());
        intent.putExtra("manga_name", manga.getName());
        int chapterIndex = initialChapter;
        String chapter = "";
        // The range check uses the vertical count, while getPageModel reads from whichever layout
        // is visible.
        if (view.getCurrentPosition() >= 0 && view.getCurrentPosition() < getItemCount())
        {
            ChapterPage item = getPageModel(view.getCurrentPosition());
            chapterIndex = item.getChapterIndex();
            chapter = item.getName();
        }
        intent.putExtra("chapter_index", chapterIndex);
        intent.putExtra("model_chapter", chapter);

        int type;
        String path = StoragePaths.CACHE_DIR + File.separator + manga.getMangaId() + File.separator + chapterIndex;
        File file = new File(path);
        if (file.exists())
        {
            type = 2;
        } else
        {
            type = 1;
        }
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Reads from the visible layout, so the position must be in that layout's own order, which is
     * reversed for the RTL pager. A layout reported as null is passed over.
     */
    @Override
    public ChapterPage getPageModel(int position)
    {
        if(view.getRecyclerView() != null && view.getRecyclerView().getVisibility() == View.VISIBLE) {
            return verticalPageAdapter.getItem(position);
        } else if (view.getHorizontalPager() != null && view.getHorizontalPager().getVisibility() == View.VISIBLE) {
            return horizontalPageAdapter.getPage(position);
        } else {
            return rtlPageAdapter.getPage(position);
        }
    }

    /**
     * Both end flags come from the last network response in that direction, and requestChapter
     * relies on them to skip loading.
     */
    @Override
    public boolean isBookStartReached()
    {
        return prevEndShown;
    }

    @Override
    public boolean isBookEndReached()
    {
        return nextEndShown;
    }

    /**
     * Turns off the leading row in all three layouts once the start of the book is known.
     */
    private void removeChapterEnds()
    {
        verticalPageAdapter.setTopEnabled(false);
        horizontalPageAdapter.setHeaderVisible(false);
        rtlPageAdapter.setHeaderVisible(false);
    }

    private void addChapterEndMarker()
    {
        // The last item is the footer row, so the current last page is at getItemCount() - 2.
        ChapterPage lastItem = verticalPageAdapter.getItem(verticalPageAdapter.getItemCount() - 2);
        // A type 1 item is the end marker, so a repeated forward request at the end does not add a
        // second one. The marker copies the last page's chapter, name and page data.
        if (lastItem.getType() != 1)
        {
            List<ChapterPage> items = new ArrayList<>();
            ChapterPage item = new ChapterPage();
            item.setType(1);
            item.setTotalPages(lastItem.getTotalPages());
            item.setChapterIndex(lastItem.getChapterIndex());
            item.setName(lastItem.getName());
            item.setPageIndex(lastItem.getPageIndex());
            items.add(item);
            verticalPageAdapter.appendItems(items);
            horizontalPageAdapter.appendChapterPages(items);
            rtlPageAdapter.prependPages(items);
            // An end-of-book ad load starts only when a new marker has been added.
            loadEndNativeAd();
        }
        // The footer rows are disabled on every call, even when the marker already existed.
        verticalPageAdapter.setBottomEnabled(false);
        horizontalPageAdapter.setFooterVisible(false);
        rtlPageAdapter.setFooterVisible(false);
    }

    /**
     * Tries the primary native ad first. An empty result or an error falls back to loadEndFbAd. A
     * successful primary load destroys any earlier fallback ad before the ads are shown.
     */
    private void loadEndNativeAd()
    {
        if (nativeAd == null)
        {
            nativeAd = new ADNatived(context, context.getString(R.string.altamob_reader_chapter_end_native), 1);
        }
        nativeAd.loadAd(new NativedADListener()
        {
            @Override
            public void onLoaded(List<AD> ads, String message)
            {
                if(view.isDestroyed()) {
                    return;
                }
                if (ads != null && !ads.isEmpty())
                {
                    chapterEndAd = ads.get(0);
                    if (fbNativeAd != null) {
                        fbNativeAd.destroy();
                        fbNativeAd = null;
                    }
                    showEndAd();
                } else
                {
                    loadEndFbAd();
                }
            }

            @Override
            public void onError(ADError adError, String message)
            {
                loadEndFbAd();
            }

            @Override
            public void onClick(AD item, String tips)
            {

            }

            @Override
            public void onShowed(AD ads, String message)
            {

            }
        });
    }

    /**
     * Each call starts from a new NativeAd, destroying the previous one, and shows it once loaded.
     * Load errors are ignored, so no ad appears.
     */
    private void loadEndFbAd() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
        if (fbNativeAd == null) {
            fbNativeAd = new NativeAd(context, context.getString(R.string.fan_reader_chapter_end_native));
        }
        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if(view.isDestroyed()) {
                    return;
                }
                if (ad != null) {
                    showEndAd();
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        fbNativeAd.loadAd();
    }

    /**
     * Returns only when there is no primary ad object and no fallback with a cover image.
     * Otherwise all three adapters get the same three ad values, and any of them may be null.
     */
    private void showEndAd() {
        if (nativeAd == null && (fbNativeAd == null || fbNativeAd.getAdCoverImage() == null)) {
            return;
        } else {
            verticalPageAdapter.setAds(chapterEndAd, nativeAd, fbNativeAd);
            horizontalPageAdapter.setAds(chapterEndAd, nativeAd, fbNativeAd);
            rtlPageAdapter.setAds(chapterEndAd, nativeAd, fbNativeAd);
        }
    }

    /**
     * Positions follow vertical-list order. Position 0 and the last position are skipped, so with
     * 12 items only 1 to 10 can be prefetched. Items whose type is not 2, such as the end marker,
     * are skipped too.
     */
    private void preloadImage(int position)
    {
        if (position < 1) {
            return;
        }
        if (position >= getItemCount() - 1)
        {
            return;
        }

        ChapterPage item = verticalPageAdapter.getItem(position);
        if (item.getType() != 2)
        {
            return;
        }

        // The cache path is CACHE_DIR/mangaId/chapterIndex/md5(url). A file already at that
        // path means the page is on disk, so no fetch is issued. openFeedback checks the same
        // folder one level up.
        String path = StoragePaths.CACHE_DIR + File.separator + item.getMangaId() + File.separator + item.getChapterIndex() + File.separator + Md5Utils.md5(item.getUrl());
        File file = new File(path);
        if (file.exists())
        {
            return;
        }

        // Without a network nothing is fetched and nothing is logged.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            final AnalyticsLogger.MangaRequestInfo requestInfo = new AnalyticsLogger.MangaRequestInfo(sourceWebSite, sourceName, mangaId, mangaName);
            requestInfo.setChapterIndex(String.valueOf(item.getChapterIndex()));
            requestInfo.setChapterPosition(String.valueOf(item.getPageIndex()));
            requestInfo.setUrl(item.getUrl());
            // startTime is used to log how long the prefetch took, whether it succeeds or fails.
            final long startTime = System.currentTimeMillis();
            // Stores the image in the small disk cache and allows a full network fetch.
            // CallerThreadExecutor runs the callbacks on the thread that delivers the result.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                    .prefetchToDiskCache(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getUrl()))
                            .setCacheChoice(com.facebook.imagepipeline.request.ImageRequest.CacheChoice.SMALL)
                            .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build(), null)
                    .subscribe(new com.facebook.datasource.BaseDataSubscriber<Void>()
                    {
                        @Override
                        protected void onNewResultImpl(com.facebook.datasource.DataSource<Void> dataSource)
                        {
                            if (context != null && requestInfo != null)
                            {
                                AnalyticsLogger.logRequestSuccess(context, requestInfo, System.currentTimeMillis() - startTime);
                            }
                        }

                        @Override
                        protected void onFailureImpl(com.facebook.datasource.DataSource<Void> dataSource)
                        {
                            if (context != null && requestInfo != null)
                            {
                                AnalyticsLogger.logRequestFail(context, requestInfo, System.currentTimeMillis() - startTime);
                            }
                        }
                    }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Request parameters for getChapterDetail: the manga id and the chapter index.
     */
    private Map<String, Object> buildChapterParams(String mangaId, int index)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("index", index);
        return params;
    }

    /**
     * readSpeed is the chapter of the page at the current position in the visible layout.
     * toggleFavorite has already required that position to be above 0.
     */
    private Map<String, Object> buildMangaParams()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", manga.getMangaId());
        params.put("cover", manga.getCover());
        params.put("name", manga.getName());
        params.put("lastChapterCount", manga.getChapters().size());
        params.put("readSpeed", getPageModel(view.getCurrentPosition()).getChapterIndex());
        return params;
    }
}

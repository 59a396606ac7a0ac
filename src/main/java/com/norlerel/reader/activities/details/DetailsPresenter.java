/*
 * Runs the details screen. loadDetail posts to one of two endpoints, parses the reply into
 * mangaDetail and merges the local history and favorite records into it. It then reads the read
 * and downloaded chapter indexes on the single worker thread, and hands everything to the view and
 * the chapters fragment on the main thread. The same worker-then-main hop runs again when the
 * reader returns, and share targets are gathered on the worker after each successful display.
 * Favorite changes use offline or account endpoints depending on whether a token is stored, and
 * mirror a success into the local database. createPagerAdapter needs to run before a load
 * succeeds, because onSuccess asks the adapter for the chapters fragment.
 */
package com.norlerel.reader.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.download.DownLoadActivity;
import com.norlerel.reader.activities.reader.ReaderActivity;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.History;
import com.norlerel.reader.fragments.details.DetailsChaptersFragment;
import com.norlerel.reader.fragments.details.DetailsIntroductionFragment;
import com.norlerel.reader.model.ModelCollect;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.model.ShareItem;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ShareUtils;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the details screen. Network callbacks, a single worker thread named "detail" and
 * the main-thread handler all share the fields below; after release() both handlers are null,
 * so any task still posted after that would fail.
 */
public class DetailsPresenter implements DetailsPresenterContract {

    /**
     * Used for preferences, strings and intents, and cast to FragmentActivity in
     * createPagerAdapter.
     */
    private Activity activity;
    private DetailsView view;
    /**
     * Null until a load parses. Each load replaces it, including a reload after a source switch,
     * and most methods check it for null first.
     */
    private ModelMangaDetail mangaDetail;
    private DetailsPagerAdapter pagerAdapter;
    /**
     * Both fragments are created lazily by DetailsPagerAdapter, which writes these same fields, so
     * the pager and the presenter hold the same instances.
     */
    private DetailsIntroductionFragment introductionFragment;
    private DetailsChaptersFragment chaptersFragment;
    /**
     * Handler() binds to the Looper of the constructing thread, so the presenter must be built on
     * the main thread for these posts to reach the UI.
     */
    private Handler uiHandler = new Handler();
    private Handler workerHandler;
    private HandlerThread workerThread;
    private ReaderDatabase database;
    /**
     * Chapter numbers handed to the reader start at 1; openReader never sends less than 1.
     */
    private int currentChapter = 1;
    /**
     * Picks the detail endpoint in loadDetail: 12 selects the random-manga path, any other
     * value the normal one. setEventSource overwrites it.
     */
    private int eventSource = 7;
    /**
     * Tab index last passed to onPageSelected: 0 is the introduction and 1 is the chapter list,
     * matching DetailsPagerAdapter.
     */
    private int currentTab = 0;

    /**
     * Builds the detail request body. Either it identifies the manga directly, or, for an empty or
     * null id, it sends the stored source id and the timestamp saved by the previous loadDetail.
     */
    private Map<String, Object> buildDetailParams(String mangaId) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(mangaId)) {
            // Without a manga id the server picks one from the stored source and timestamp
            params.put("sourceId", PrefUtils.getSourceId(activity));
            params.put("timestamp", PrefUtils.getTimestamp(activity));
        } else {
            params.put("mangaId", mangaId);
        }
        return params;
    }

    /**
     * Needs a loaded mangaDetail with a chapter list. With no history record, readSpeed is sent as
     * 0. A manga with 120 chapters sends lastChapterCount 120.
     */
    private Map<String, Object> buildFavoriteParams(History history) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaDetail.getMangaId());
        params.put("cover", mangaDetail.getCover());
        params.put("name", mangaDetail.getName());
        params.put("lastChapterCount", mangaDetail.getChapters().size());
        params.put("readSpeed", history == null ? 0 : history.getReadSpeed());
        return params;
    }

    private Map<String, Object> buildMangaIdParams(String mangaId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        return params;
    }

    /**
     * The share message is the formatted share text with the share URL string appended. Share
     * targets are looked up on the worker, and only the resulting list is posted to the UI.
     */
    private void loadShareItems() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                String msg = activity.getString(R.string.reader_share_content, mangaDetail.getName());
                final List<ShareItem> shareItems = ShareUtils.getShareTargets(activity, msg + activity.getString(R.string.share_url), 4);
                // The view may have been closed while the lookup ran; stop before touching it.
                if (view.isDestroyed()) {
                    return;
                }

                // release() sets uiHandler to null, so this check skips delivery once the
                // presenter has been torn down.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setShareItems(shareItems);
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates and starts the worker thread right away, so release() must eventually be called to
     * quit it.
     */
    public DetailsPresenter(Activity activity, DetailsView view) {
        this.activity = activity;
        this.view = view;
        this.database = ReaderDatabase.getInstance(activity);
        this.workerThread = new HandlerThread("detail", 1);
        // start() has to come before getLooper(), which returns null for a thread that has not
        // been started.
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    @Override
    public void loadDetail(String mangaId) {
        // Mode 12 loads a random manga instead of a specific one
        String url = eventSource == 12 ? "api/book/random/bookDetail" : "api/book/detail";
        MangaApi.getInstance(activity).postPath(url, buildDetailParams(mangaId), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // A reply that fails to parse gives null and is routed to onError(0), so the user
                // sees the same error as a server failure.
                mangaDetail = JsonUtils.fromJson(json, ModelMangaDetail.class);
                if (mangaDetail == null) {
                    onError(0);
                    return;
                }
                // Local state is merged into the fresh detail: saved read progress is copied over,
                // and an existing favorite row marks it as a favorite.
                History history = database.getHistoryByMangaId(mangaDetail.getMangaId());
                Favorite favorite = database.getFavorite(mangaDetail.getMangaId());
                if (history != null) {
                    mangaDetail.setReadSpeed(history.getReadSpeed());
                }

                if (favorite != null) {
                    mangaDetail.setFavorites(true);
                }

                // The stored timestamp is what buildDetailParams sends on the next load without a
                // manga id.
                if (!TextUtils.isEmpty(mangaDetail.getTimestamp())) {
                    PrefUtils.setTimestamp(activity, mangaDetail.getTimestamp());
                }

                if (view.isDestroyed()) {
                    return;
                }

                // Makes the adapter create the chapters fragment if the pager has not asked for it
                // yet, so it is non-null when the UI step below uses it.
                if (chaptersFragment == null) {
                    chaptersFragment = pagerAdapter.getChaptersFragment();
                }

                // Database reads for the chapter marks run on the worker, off the main thread.
                // Their results are captured as final locals for the UI post.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<Integer> readIndexes = database.getReadChapterIndexes(mangaDetail.getMangaId());
                        final List<Integer> downloadedIndexes = database.getDownloadedChapterIndexes(mangaDetail.getMangaId());
                        if (view.isDestroyed()) {
                            return;
                        }

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This reads mangaDetail when the post runs, not when it was
                                // queued. A detail without a chapter list is shown as a load
                                // error.
                                if (mangaDetail == null || mangaDetail.getChapters() == null) {
                                    view.showLoadError();
                                    ToastUtils.showToastRes(activity, R.string.error_load_data);
                                    return;
                                }

                                view.showDetail(mangaDetail);
                                // If the introduction fragment does not exist yet, it gets the
                                // description from its creation bundle instead.
                                if (introductionFragment != null) {
                                    introductionFragment.setDescription(mangaDetail.getDescription());
                                }
                                chaptersFragment.setMangaDetail(mangaDetail);
                                chaptersFragment.setChapters(mangaDetail.getChapters());
                                // A reload from another source keeps the order the user chose.
                                chaptersFragment.reapplySortOrder();
                                chaptersFragment.setChaptersInfo(activity.getString(R.string.detail_label_chapter_status,
                                        mangaDetail.getState(), mangaDetail.getChapters().size()));
                                chaptersFragment.setChapterMarks(readIndexes, downloadedIndexes);
                                // Share targets are refreshed after every successful display,
                                // including reloads after a source switch.
                                loadShareItems();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isDestroyed()) {
                    return;
                }

                // The error UI is updated through the main-thread handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showLoadError();
                        ToastUtils.showToastRes(activity, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }

                // Same as onError except for the network-specific message.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showLoadError();
                        ToastUtils.showToastRes(activity, R.string.error_load_data_network);
                    }
                });
            }
        });
    }

    @Override
    public void openSourcePicker() {
        if (mangaDetail != null) {
            Intent intent = new Intent(activity, DetailsSelectSourceActivity.class);
            intent.putExtra("mangaName", mangaDetail.getName());
            intent.putExtra("mangaID", mangaDetail.getMangaId());
            intent.putExtra("sourceId", mangaDetail.getSourceId());
            // The current-chapter label is only sent once some progress exists. For example, a
            // readSpeed of 0 omits it and 5 formats the label with 5.
            if (mangaDetail.getReadSpeed() > 0) {
                intent.putExtra("currentChapter", activity.getString(R.string.detail_select_source_current_chapter, mangaDetail.getReadSpeed()));
            }
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void refreshPager() {
        pagerAdapter.notifyDataSetChanged();
        view.onAdapterRefreshed();
    }

    @Override
    public void openDownloads() {
        Intent intent = new Intent(activity, DownLoadActivity.class);
        intent.putExtra("manga_detail", mangaDetail);
        activity.startActivity(intent);
    }

    @Override
    public void updateStoredFavorite() {
        if (mangaDetail != null &&
                !TextUtils.isEmpty(mangaDetail.getMangaId())) {
            Favorite favorite = database.getFavorite(mangaDetail.getMangaId());
            int chapterCount = mangaDetail.getChapters() == null ? 0 : mangaDetail.getChapters().size();
            if (favorite != null && chapterCount > 0) {
                favorite.setReadSpeed(mangaDetail.getReadSpeed());
                favorite.setChapterCount(chapterCount);
                favorite.setLastChapterCount(chapterCount);
                database.updateFavorite(favorite);
            }
        }
    }

    @Override
    public void release() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public void createPagerAdapter() {
        pagerAdapter = new DetailsPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager());
        view.setPagerAdapter(pagerAdapter);
    }

    @Override
    public void openReader(int chapter) {
        // A negative chapter means to resume at the saved read progress. The result is then
        // clamped to at least 1, which also covers a detail that has not loaded.
        currentChapter = chapter;
        if (mangaDetail != null && currentChapter < 0) {
            currentChapter = mangaDetail.getReadSpeed();
        }

        if (currentChapter < 1) {
            currentChapter = 1;
        }

        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("manga_detail", mangaDetail);
        intent.putExtra("manga_chapter", currentChapter);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void setEventSource(int eventSource) {
        this.eventSource = eventSource;
    }

    @Override
    public void setFavoriteState(boolean isAdd) {
        if (mangaDetail == null) {
            return;
        }

        final String token = PrefUtils.getToken(activity);
        final History history = database.getHistoryByMangaId(mangaDetail.getMangaId());
        if (TextUtils.isEmpty(token)) {
            if (isAdd) {
                MangaApi.getInstance(activity).addOfflineLikedBook(buildFavoriteParams(history), new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (view.isDestroyed()) {
                            return;
                        }

                        // Marks the in-memory detail first, then writes a full favorite row.
                        // Chapter counts come from the loaded list, progress and its position come
                        // from history or 0, and the read time is the current clock in
                        // milliseconds.
                        mangaDetail.setFavorites(true);
                        ModelCollect modelCollect = JsonUtils.fromJson(json, ModelCollect.class);
                        Favorite favorite = new Favorite();
                        favorite.setMangaId(mangaDetail.getMangaId());
                        favorite.setName(mangaDetail.getName());
                        favorite.setCover(mangaDetail.getCover());
                        favorite.setAuthor(mangaDetail.getAuthor());
                        favorite.setIsLocal(true);
                        favorite.setToken(token);
                        favorite.setChapterCount(mangaDetail.getChapters().size());
                        favorite.setLastChapterCount(mangaDetail.getChapters().size());
                        favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                        favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                        favorite.setReadTime(System.currentTimeMillis());
                        // The timestamp comes from the server reply parsed just above.
                        favorite.setTimestamp(modelCollect.getTimestamp());
                        database.saveFavorite(favorite);
                        // Local state is written on the callback's thread; only the view
                        // notification goes through the main-thread handler.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteAdded();
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        if (view.isDestroyed()) {
                            return;
                        }

                        // On failure neither the detail flag nor the database is touched.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteAddFailed();
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (view.isDestroyed()) {
                            return;
                        }

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteAddFailed();
                            }
                        });
                    }
                });
            } else {
                // Removal sends only the manga id. The local favorite row is deleted only after
                // the server confirms.
                MangaApi.getInstance(activity).deleteOfflineLikedBook(buildMangaIdParams(mangaDetail.getMangaId()), new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (view.isDestroyed()) {
                            return;
                        }

                        mangaDetail.setFavorites(false);
                        database.deleteFavorite(mangaDetail.getMangaId());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteRemoved();
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        if (view.isDestroyed()) {
                            return;
                        }

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteRemoveFailed();
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (view.isDestroyed()) {
                            return;
                        }

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onFavoriteRemoveFailed();
                            }
                        });
                    }
                });
            }
        } else if (isAdd) {
            // Builds the same favorite row as the offline add branch, and also stores the token.
            MangaApi.getInstance(activity).addLikedBook(buildFavoriteParams(history), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    if (view.isDestroyed()) {
                        return;
                    }

                    mangaDetail.setFavorites(true);
                    ModelCollect modelCollect = JsonUtils.fromJson(json, ModelCollect.class);
                    Favorite favorite = new Favorite();
                    favorite.setToken(token);
                    favorite.setMangaId(mangaDetail.getMangaId());
                    favorite.setName(mangaDetail.getName());
                    favorite.setCover(mangaDetail.getCover());
                    favorite.setAuthor(mangaDetail.getAuthor());
                    favorite.setIsLocal(true);
                    favorite.setChapterCount(mangaDetail.getChapters().size());
                    favorite.setLastChapterCount(mangaDetail.getChapters().size());
                    favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                    favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                    favorite.setReadTime(System.currentTimeMillis());
                    favorite.setTimestamp(modelCollect.getTimestamp());
                    database.saveFavorite(favorite);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteAdded();
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    if (view.isDestroyed()) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteAddFailed();
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    if (view.isDestroyed()) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteAddFailed();
                        }
                    });
                }
            });
        } else {
            // Mirrors the offline removal, using the account endpoint.
            MangaApi.getInstance(activity).deleteLikedBook(buildMangaIdParams(mangaDetail.getMangaId()), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    if (view.isDestroyed()) {
                        return;
                    }

                    mangaDetail.setFavorites(false);
                    database.deleteFavorite(mangaDetail.getMangaId());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteRemoved();
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    if (view.isDestroyed()) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteRemoveFailed();
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    if (view.isDestroyed()) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFavoriteRemoveFailed();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (mangaDetail != null && data != null) {
                        // The progress reported by the reader is used only when no history row
                        // exists. For example, extra 8 with history 10 gives 10, and with no
                        // history it gives 8.
                        int readSpeed = data.getIntExtra("speed", 0);
                        History history = database.getHistoryByMangaId(mangaDetail.getMangaId());
                        if (history != null) {
                            readSpeed = history.getReadSpeed();
                        }

                        mangaDetail.setReadSpeed(readSpeed);
                        // The favorite flag is read again from the database, so a change made
                        // while the reader was open shows here.
                        Favorite favorite = database.getFavorite(mangaDetail.getMangaId());
                        mangaDetail.setFavorites(favorite != null);
                        view.updateDetail(mangaDetail);
                        // Chapter marks are refreshed only if the chapters fragment has been
                        // created. The reads use the same worker-then-main path as loadDetail.
                        if (chaptersFragment != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final List<Integer> readIndexes = database.getReadChapterIndexes(mangaDetail.getMangaId());
                                    final List<Integer> downloadedIndexes = database.getDownloadedChapterIndexes(mangaDetail.getMangaId());
                                    if (view.isDestroyed()) {
                                        return;
                                    }

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            chaptersFragment.setChapters(mangaDetail.getChapters());
                                            chaptersFragment.reapplySortOrder();
                                            chaptersFragment.setChaptersInfo(activity.getString(R.string.detail_label_chapter_status,
                                                    mangaDetail.getState(), mangaDetail.getChapters().size()));
                                            chaptersFragment.setChapterMarks(readIndexes, downloadedIndexes);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
                break;
            case 1:
                // The picker returns the chosen source's manga id and source name. The view is
                // reset and the detail reloaded, which replaces mangaDetail. An empty id would
                // fall back to the source id and timestamp parameters.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String mangaId = data.getStringExtra("manga_id");
                    String sourceName = data.getStringExtra("manga_source_name");
                    view.setSourceName(sourceName);
                    view.resetForReload();
                    loadDetail(mangaId);
                }
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The fragment for the tab being left receives onFragmentHidden and the new tab receives
        // onFragmentShown.
        switch (currentTab) {
            case 0:
                if (introductionFragment != null) {
                    introductionFragment.onFragmentHidden();
                }
                break;
            case 1:
                if (chaptersFragment != null) {
                    chaptersFragment.onFragmentHidden();
                }
                break;
        }

        switch (position) {
            case 0:
                if (introductionFragment != null) {
                    introductionFragment.onFragmentShown();
                }
                break;
            case 1:
                if (chaptersFragment != null) {
                    chaptersFragment.onFragmentShown();
                }
                break;
        }

        currentTab = position;
    }

    @Override
    public void onResume() {
        switch (view.getTabPosition()) {
            case 0:
                if (introductionFragment != null) {
                    introductionFragment.onFragmentShown();
                }
                break;
            case 1:
                if (chaptersFragment != null) {
                    chaptersFragment.onFragmentShown();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        switch (view.getTabPosition()) {
            case 0:
                if (introductionFragment != null) {
                    introductionFragment.onFragmentHidden();
                }
                break;
            case 1:
                if (chaptersFragment != null) {
                    chaptersFragment.onFragmentHidden();
                }
                break;
        }
    }

    /**
     * Two fixed pages: 0 is the introduction and 1 is the chapter list. FragmentPagerAdapter calls
     * getItem only for pages it has not already added, and the getters reuse the presenter's
     * fields.
     */
    public class DetailsPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"Introduction", "Chapters"};

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 and 1 throws ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return getIntroductionFragment();
                case 1:
                    return getChaptersFragment();
                default:
                    // Unreachable while getCount is 2.
                    return null;
            }
        }

        /**
         * Before the detail has loaded, the fragment starts with an empty description.
         */
        private DetailsIntroductionFragment getIntroductionFragment() {
            if (introductionFragment == null) {
                introductionFragment = new DetailsIntroductionFragment();
                Bundle bundle = new Bundle();
                // The description at creation; loadDetail hands a later load's to the fragment.
                bundle.putString("extras_description", mangaDetail != null ? mangaDetail.getDescription() : "");
                introductionFragment.setArguments(bundle);
            }
            return introductionFragment;
        }

        private DetailsChaptersFragment getChaptersFragment() {
            if (chaptersFragment == null) {
                chaptersFragment = new DetailsChaptersFragment();
                Bundle bundle = new Bundle();
                // The detail at creation time, which can be null if the fragment is made before
                // loading finishes; loadDetail then hands it the loaded one (setMangaDetail).
                bundle.putParcelable("ModelMangaDetail", mangaDetail);
                chaptersFragment.setArguments(bundle);
            }
            return chaptersFragment;
        }
    }
}

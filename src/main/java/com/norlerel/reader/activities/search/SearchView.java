package com.norlerel.reader.activities.search;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.SearchHistory;

import java.util.List;

public interface SearchView {

    /**
     * loadedAll reports whether every search source has returned its results.
     */
    void showResults(List<SearchSourceGroup> list, List<Latest> latestItems, boolean loadedAll);

    void showHistory(List<SearchHistory> searchHistories);

    void showHotSearches(List<HotSearch> hotSearches);

    void showAd(NativeAd ad);

    void showProgress();

    void hideProgress();

    /**
     * Callers check this before touching views from asynchronous callbacks.
     */
    boolean isActivityDestroyed();
}

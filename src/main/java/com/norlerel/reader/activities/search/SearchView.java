package com.norlerel.reader.activities.search;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.SearchHistory;

import java.util.List;

public interface SearchView {

    /**
     * first is the flag the search was run with; a first search sends source id 0.
     */
    void showResults(List<SearchSourceGroup> list, List<Latest> latestItems, boolean first);

    void showHistory(List<SearchHistory> searchHistories);

    void showHotSearches(List<HotSearch> hotSearches);

    void showAd(NativeAd ad);

    void hideHistory();

    void hideAd();

    /**
     * Callers check this before touching views from asynchronous callbacks.
     */
    boolean isActivityDestroyed();
}

package com.norlerel.reader.activities.search;

import android.widget.AbsListView;

/**
 * Actions the search screen asks of its presenter.
 */
public interface SearchPresenter {

    /**
     * clear serach key history
     */
    void clearHistory();

    /**
     * load search key history
     */
    void loadHistory();

    /**
     * load hot searches
     */
    void loadHot();

    /**
     * @param key   key to search
     */
    void search(String key, boolean first, int type);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                  int totalItemCount);

    /**
     * Release resource
     */
    void release();

}

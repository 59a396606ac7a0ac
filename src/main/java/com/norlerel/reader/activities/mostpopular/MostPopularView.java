/*
 * Callbacks the presenter uses to drive the most-popular screen's list, paging footer, refresh
 * indicator and empty view.
 */
package com.norlerel.reader.activities.mostpopular;

public interface MostPopularView {
    boolean isActivityDestroyed();

    void setAdapter(MostPopularAdapter adapter);

    void openDetails(String mangaId);

    void setLoadMoreEnabled(boolean enable);

    void stopRefreshing();

	void showEmptyView();

	void hideEmptyView();

	void stopLoadMore();

	void startRefreshing();
}

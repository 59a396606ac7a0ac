/*
 * Operations the presenter calls on the ranking screen to install adapters, drive refresh and
 * footer state, switch panels and open an entry.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.support.v7.widget.RecyclerView;

public interface RankView {
    void setListAdapter(RecyclerView.Adapter adapter);
    void stopRefresh();
    void startRefresh();
    void openDetails(String comicId);
    void setHasMore(boolean hasMore);
    boolean isRefreshing();
    void setTitleAdapter(RecyclerView.Adapter adapter);
    boolean isViewGone();
    void showEmpty();
    void showData();
}

/*
 * Operations the latest-updates presenter calls on its screen, from installing the adapter and
 * loading states to opening an entry's details.
 */
package com.norlerel.reader.fragments.mall;

import com.norlerel.reader.adapter.LatestAdapter;

interface LatestView {
    void setAdapter(LatestAdapter adapter);

    void onLoadMoreDone();

    void showRefreshing();

    void setLoadMoreEnabled(boolean isEnabled);

    void showEmptyView();

    void onRefreshDone();

    void hideEmptyView();

    boolean isViewGone();

    void openDetails(String mangaId);
}

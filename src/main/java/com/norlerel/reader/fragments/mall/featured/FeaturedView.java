/*
 * Screen operations the featured presenter calls: installing the grid adapter and showing the
 * list, empty or refreshing state, paging, banner advance and gender switch.
 */
package com.norlerel.reader.fragments.mall.featured;

import android.support.v7.widget.GridLayoutManager;

import com.norlerel.reader.adapter.FeaturedAdapter;

/**
 * 书城活页Fragment的View
 */

public interface FeaturedView
{
    void setAdapter(FeaturedAdapter adapter, GridLayoutManager layoutManager);
    void setLoadMoreEnabled(boolean enable);

    void stopRefresh();

    void showList();

    void showEmpty();

    boolean isViewGone();

    void showRefreshing();

    void advanceBanner();

    boolean isRefreshing();

    void showGenderSwitch(int oldGender);
}

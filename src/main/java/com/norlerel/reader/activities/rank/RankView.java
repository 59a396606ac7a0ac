/*
 * Callbacks the presenter uses to drive the screen: refresh and empty-state toggles, load-more,
 * the favorite loading indicator, opening a manga, a description with a style, and placing a
 * NativeAd at a list position. isDestroyed lets callers skip updates after teardown.
 */
package com.norlerel.reader.activities.rank;

import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAd;

/**
 * View side of the recommend screen, called by RankPresenterImpl.
 */
public interface RankView {
    boolean isDestroyed();

    void setAdapter(RecyclerView.Adapter adapter);

    void openManga(String mangaId);

    void showEmptyView();

    void hideEmptyView();

    void startRefreshing();

    void stopRefreshing();

    void setDescription(String description, int style);

    void setLoadMoreEnabled(boolean enabled);

    void showFavoriteLoading();

    void hideFavoriteLoading();

    void showNativeAd(NativeAd nativeAd, int position);
}

package com.norlerel.reader.activities.reader;

import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.model.ShareItem;
import com.norlerel.reader.view.RecyclerViewPager;

import java.util.List;

/**
 * The view side of the reader: status line, favorite and chapter load results, header, read mode
 * guide, share popup, and access to the pagers.
 */
public interface ReaderView {
    void showBatteryLevel(int percent);
    void showFavoriteAdded();
    void showFavoriteFailed();
    void showLoadingDialog();
    void showLoadFailed(boolean firstLoad);
    void showChapterLoaded(boolean firstLoad, int position);
    void updateReadModeGuide();
    void showSharePopup();
    void setShareTargets(List<ShareItem> shareItems);
    void hideHeader();
    void updateNetworkState();
    void updateTime();
    void hideProgressToast();
    boolean isDestroyed();
    int getCurrentPosition();

    RecyclerViewPager getHorizontalPager();
    RecyclerViewPager getRtlPager();
    RecyclerView getRecyclerView();
}

package com.norlerel.reader.activities.reader;

import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.model.ShareItem;
import com.norlerel.reader.view.RecyclerViewPager;

import java.util.List;

/**
 * The view side of the reader: menu, chapter state, retry and empty states, and access to the
 * pagers.
 */
public interface ReaderView {
    void scrollToPosition(int position);
    void showMenu();
    void hideMenu();
    void toggleMenu();
    void setScrollable(boolean scrollable);
    void updateChapterState(boolean hasNext, int viewNumber);
    void showNoMoreChapters();
    void hideNoMoreChapters();
    void showChapters2(List<ShareItem> shareItemViewTypes);
    void showRetry();
    void hideRetry();
    void showLoadingFooter();
    void showEmptyView();
    boolean isDestroyed();
    int getCurrentPosition();

    RecyclerViewPager getHorizontalPager();
    RecyclerViewPager getVerticalPager();
    RecyclerView getRecyclerView();
}

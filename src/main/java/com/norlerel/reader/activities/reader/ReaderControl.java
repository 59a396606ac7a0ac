package com.norlerel.reader.activities.reader;

import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapterDetail;

/**
 * The contract a reader screen offers its adapters: loading chapters, moving between pages and
 * showing the menu.
 */
public interface ReaderControl {
    interface PageActionListener {
        void onCollect();
        void onShare();
        void onFeedback();
    }

    interface PageJumpListener {
        /**
         * ReaderPageAdapter passes true when asking for the chapter after the last one and false
         * for the one before.
         */
        void onLoadChapter(int index, boolean load);
    }

    ChapterPage getPageModel(int position);
    int getCurrentPage();
    boolean isFirstPage();
    boolean isLastPage();
    boolean isChapterLoaded();

    void showLoadingState();
    void loadChapter(ModelChapterDetail modelChapter, int index, boolean jumpToFirst, boolean point);
    void retryLoad();

    void jumpToPage(int position);
    void setCurrentPage(int position);
    void scrollToPage(int position, boolean smooth, boolean immediately);

    void showMenu();
    void hideMenu();
    void nextChapter();
    void previousChapter();
    int getPageCount();
}

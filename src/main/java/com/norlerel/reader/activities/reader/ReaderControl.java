package com.norlerel.reader.activities.reader;

import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapterDetail;

/**
 * The contract the reader presenter offers the reader screen: loading chapters, page models, read
 * mode, hiding the header, reading history and release.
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
        void onLoadChapter(int chapterIndex, boolean next);
    }

    ChapterPage getPageModel(int position);
    int getItemCount();
    boolean isBookStartReached();
    boolean isBookEndReached();
    boolean isChapterLoadFailed();

    void setupAdapters();
    void loadChapter(ModelChapterDetail modelChapter, int chapterIndex, boolean next, boolean firstLoad);
    void retryLoad();

    void setReadMode(int mode);
    void prefetchImagesAround(int position);
    void requestChapter(int chapterIndex, boolean next, boolean firstLoad);

    void cancelHideHeader();
    void scheduleHideHeader();
    void saveHistory();
    void release();
    int getBrightness();
}

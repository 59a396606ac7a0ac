package com.norlerel.reader.fragments.bookrack;

/**
 * initialize() must run before the others; start() shows the stored favorites and then refreshes.
 */
interface FavoritePresenter {
    void start();
    void openItem(int index);
    boolean initialize();
    void refresh();
    /**
     * Fetches the page after those already shown.
     */
    void loadMore();
    void release();
}

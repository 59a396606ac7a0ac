package com.norlerel.reader.fragments.mall.rank;

/**
 * What RankFragment asks of its presenter (RankPresenter implements it).
 */
public interface RankPresenterContract {
    void start();

    void refresh();

    void loadMore();

    void release();

    /**
     * Tells whether loadMore has another page to fetch.
     */
    boolean hasNextPage();

    void retry();
}

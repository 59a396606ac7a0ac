package com.norlerel.reader.fragments.mall.featured;

/**
 * What FeaturedFragment asks of its presenter (FeaturedPresenter implements it): reload fetches
 * both pages, loadMore fetches the next page of themes.
 */
public interface FeaturedPresenterContract {
    boolean init();

    void reload();

    void onPause();

    void onResume();

    /**
     * Tells the list whether loadMore has a further page of themes to fetch.
     */
    boolean hasMoreData();

    void loadMore();

    void onDestroy();

    void onRefresh();
}

package com.norlerel.reader.fragments.mall.featured;

/**
 * What FeaturedFragment asks of its presenter (FeaturedPresenter implements it): onStart reloads
 * both pages, loadMore fetches the next page of themes.
 */
public interface FeaturedPresenterContract {
    boolean init();

    void onStart();

    void onPause();

    void onResume();

    boolean hasMoreData();

    void loadMore();

    void onDestroy();

    void onRefresh();
}

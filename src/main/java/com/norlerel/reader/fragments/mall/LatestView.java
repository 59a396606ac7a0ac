package com.norlerel.reader.fragments.mall;

import com.norlerel.reader.adapter.LatestAdapter;

/**
 * Screen driven by LatestPresenterImpl. isViewGone is checked before every result is applied.
 */
interface LatestView {
    void setAdapter(LatestAdapter adapter);

    void stopLoadMore();

    void loadMore();

    void setLoadMoreEnabled(boolean isEnabled);

    void showLoading();

    void showEmpty();

    void showLoadMoreFooter();

    boolean isViewGone();

    void openDetail(String mangaId);
}

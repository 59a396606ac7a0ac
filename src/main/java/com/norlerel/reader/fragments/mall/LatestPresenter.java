/*
 * Lists the latest presenter's calls: setup, reload, pull refresh, paging with hasMore, show and
 * hide notices, and teardown.
 */
package com.norlerel.reader.fragments.mall;

interface LatestPresenter {

    void reload();

    boolean init();

    void refresh();

    void loadMore();

    void onDestroy();

    boolean hasMore();

    void onShow();

    void onHide();
}

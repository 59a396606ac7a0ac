/*
 * Lists the calls the hots fragment makes on its presenter: setup, reload, first-page and
 * next-page loading, paging state and teardown.
 */
package com.norlerel.reader.fragments.mall;

interface HotsPresenter {

    void reload();

    boolean init();

    void loadFirstPage();

    boolean hasNextPage();

    void loadNextPage();

    void onDestroy();
}

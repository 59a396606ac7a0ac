/*
 * Lists the screen operations the hots presenter calls: attaching the adapter, ending loading
 * states, toggling load-more and the empty view, opening details by manga id, and isViewGone,
 * which callbacks check before touching UI.
 */
package com.norlerel.reader.fragments.mall;

import com.norlerel.reader.adapter.HotAdapter;

interface HotsView {
    void setAdapter(HotAdapter adapter);

    void setLoadMoreEnabled(boolean enabled);

    void hideLoading();

    void onLoadMoreDone();

    void showRefreshing();

    void hideEmptyView();

    void showEmptyView();

    void openDetails(String mangaId);

    boolean isViewGone();
}

/*
 * The callbacks the presenter uses to drive the popular screen: list setup, refresh and footer
 * state, navigation, and the empty view.
 */
package com.norlerel.reader.activities.popular;

public interface PopularView {

    void showList(PopularAdapter adapter);

    void finishRefresh();

    void finishLoadMore();

    void startRefresh();

    void updateFooter(boolean showText);

    void openDetails(String mangaId);

    void showEmpty();

    void showContent();

    boolean isDestroyed();
}

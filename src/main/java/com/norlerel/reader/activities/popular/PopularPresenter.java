/*
 * The actions the popular screen asks of its presenter: lifecycle, loading and paging state.
 */
package com.norlerel.reader.activities.popular;

public interface PopularPresenter {
    void reload();

    void attach();

    void refresh();

    void loadMore();

    void detach();

    boolean hasMore();
}

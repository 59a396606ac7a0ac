/*
 * The screen operations the category presenter calls: setting the adapter and title, showing the
 * source picker, loading and empty states, footer control and opening a manga. isDestroyed lets
 * the presenter skip updates once the screen is gone.
 */
package com.norlerel.reader.activities.category;

import com.norlerel.reader.db.Source;

import java.util.List;

public interface CategoryView {

    void setAdapter(CategoryAdapter adapter);

    void setSourceName(String sourceName);

    void showSourceList(final List<String> countries, final List<Source> sources);

    void hideSourceSelectView();

    void setTitle(String title);

    void setFooterEnabled(boolean enabled);

    void openManga(String mangaId);

    boolean isDestroyed();

    void hideLoading();

    void finishLoadMore();

    void showInitialLoading();

    void showEmptyView();

    void showContent();
}

/*
 * Operations the most-popular screen calls on its presenter: setup, paging, refresh, result
 * handling and teardown.
 */
package com.norlerel.reader.activities.mostpopular;

import android.content.Intent;

public interface MostPopularPresenter {
    void start();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void loadFirstPage();

    boolean hasNextPage();

    void loadNextPage();

    void destroy();

    void refresh();
}

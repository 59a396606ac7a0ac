/*
 * Lists what the recommend screen asks of its presenter: loading, refreshing, paging with a
 * canLoadMore check, result handling and teardown.
 */
package com.norlerel.reader.activities.rank;

import android.content.Intent;

public interface RecommendPresenter {
    void load();
    void loadMore();
    void refresh();
    void destroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean canLoadMore();
}

package com.norlerel.reader.activities.details;

import android.content.Intent;

/**
 * What the details screen asks of its presenter; handleActivityResult forwards results
 * from screens such as the source picker.
 */
public interface DetailsPresenterContract {
    /**
     * Must run before loadDetail, since DetailsActivity relies on the adapter existing before the
     * detail arrives.
     */
    void createPagerAdapter();

    /**
     * A negative chapter resumes at the read progress.
     */
    void openReader(int chapter);

    void loadDetail(String mangaId);

    void updateStoredFavorite();

    void release();

    void setFavoriteState(boolean isFavorite);

    void onResume();

    void openSourcePicker();

    void onPause();

    void onPageSelected(int position);

    void openDownloads();

    void setEventSource(int eventSource);

    void refreshPager();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}

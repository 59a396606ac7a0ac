package com.norlerel.reader.activities.details;

import android.content.Intent;

/**
 * Operations a chapter details screen exposes to its logic; handleActivityResult forwards results
 * from screens such as the source picker.
 */
public interface DetailsPresenterContract {
    void resumeReading();

    void showChapter(int chapter);

    void showMangaName(String name);

    void showLoading();

    void hideLoading();

    void setFavoriteState(boolean isFavorite);

    void toggleSort();

    void refreshView();

    void shareManga();

    void openChapterAt(int position);

    void openChapterList();

    void selectChapter(int position);

    void loadChapters();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}

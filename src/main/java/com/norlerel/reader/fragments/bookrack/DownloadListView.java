/*
 * Screen operations for the download list: the adapter, storage text, empty or list view, edit
 * mode, counts, and checks for detached, visible or resumed.
 */
package com.norlerel.reader.fragments.bookrack;

import com.norlerel.reader.adapter.DownloadAdapter;

public interface DownloadListView {
    void setAdapter(DownloadAdapter adapter);
    void showStoragePaths(String[] paths);
    boolean isDetached();
    void showEmptyView();
    void showListView();
    void showEditMode();
    void hideEditMode();
    boolean isShownOnScreen();
    void updateCount(int selectedCount, int count);
    boolean isResumed();
}

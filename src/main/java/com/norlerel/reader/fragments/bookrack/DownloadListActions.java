package com.norlerel.reader.fragments.bookrack;

import android.view.View;
import android.widget.AdapterView;

/**
 * What DownloadManagerFragment asks of its presenter.
 */
public interface DownloadListActions {
    /** Once, when the views are built. */
    void init();

    /** Reloads the list from the database. */
    void refresh();

    void onStart();

    void onStop();

    void onDestroy();

    void toggleEditMode();

    /**
     * exitEditMode leaves edit mode whatever the current state; toggleEditMode flips it.
     */
    void exitEditMode();

    void toggleSelectAll();

    void deleteSelected();

    /**
     * Same arguments as AdapterView.OnItemClickListener.onItemClick.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}

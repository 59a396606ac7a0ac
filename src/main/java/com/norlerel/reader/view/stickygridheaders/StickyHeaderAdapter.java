package com.norlerel.reader.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Items laid out flat, section after section; each section gets a header row. */
public interface StickyHeaderAdapter extends ListAdapter {

    int getNumberOfSections();

    /**
     * Items are numbered on across sections. The counts summed over all sections must stay within
     * getCount, as each is passed to getItem and getView.
     */
    int getNumberOfItemsInSection(int section);

    /**
     * section counts from 0. convertView is an earlier header view or null.
     */
    View getHeaderView(int section, View convertView, ViewGroup parent);
}

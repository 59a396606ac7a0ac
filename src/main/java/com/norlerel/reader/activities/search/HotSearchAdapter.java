/*
 * Supplies hot-search tags to a TagFlowLayout. It keeps its own copy of the current page of
 * HotSearch items and builds one tag view per item, showing that item's name. getView receives the
 * item that getItem returned and casts it back to HotSearch before building the view.
 */
package com.norlerel.reader.activities.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.view.flowlayout.FlowLayout;
import com.norlerel.reader.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends TagAdapter {

    private List<HotSearch> hotSearches = new ArrayList<>();
    private Context context;

    public HotSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HotSearch> data) {
        // The list is cleared and refilled rather than replaced. The presenter passes subList
        // views backed by its full hot list, so the adapter holds its own entries and does not
        // depend on that backing list.
        hotSearches.clear();
        hotSearches.addAll(data);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return hotSearches.size();
    }

    @Override
    public Object getItem(int position) {
        return getHotSearch(position);
    }

    public HotSearch getHotSearch(int position) {
        return hotSearches.get(position);
    }

    public View createTagView(FlowLayout parent, int position, HotSearch hotSearch) {

        // A fresh view is inflated for every tag with no recycling, and no parent is given at
        // inflate time.
        View view = View.inflate(context, R.layout.item_search_hot, null);

        TextView nameView = (TextView) view.findViewById(R.id.tv_name);

        nameView.setText(hotSearch.getName());

        return view;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createTagView(parent, position, (HotSearch) o);
    }
}

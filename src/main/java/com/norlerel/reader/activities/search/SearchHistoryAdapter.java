/*
 * Backs the history ListView, showing one SearchHistory name per row. A ViewHolder stored in each
 * row's tag lets recycled rows skip the view lookup.
 */
package com.norlerel.reader.activities.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private List<SearchHistory> histories = new ArrayList<>();
    private Context context;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchHistory> data) {
        // The adapter holds the caller's list itself rather than a copy. When the presenter's
        // clearHistory empties that same list, the adapter sees the change.
        this.histories = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SearchHistory getItemAt(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids follow positions rather than history entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;
        // A row is inflated only when there is no recycled view; recycled rows reuse the TextView
        // held by their ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_search_history, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_search_history);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.nameView.setText(getItemAt(position).getName());
        return view;
    }

    class ViewHolder {
        TextView nameView;
    }

}

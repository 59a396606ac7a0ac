/*
 * Binds each History record to a list row showing its cover, name, author and a latest-update line
 * built from its chapter count. Rows are recycled through a ViewHolder kept in each row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.db.History;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<History> histories;

    public HistoryAdapter(Context context, List<History> histories) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up once
        // notifyDataSetChanged is called.
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        History history = (History) getItem(position);
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_history, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
            holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.chapter = (TextView) convertView.findViewById(R.id.tvChapter);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);

            convertView.setTag(holder);
        } else {
            // A recycled row still carries the holder set when it was inflated, so its views are
            // reused and only rebound below.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cover.setImageURI(Uri.parse(history.getCover()));
        holder.name.setText(history.getName());
        holder.author.setText(history.getAuthor());
        holder.chapter.setText(context.getString(R.string.latest_update,
                history.getChapterCount()));
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        TextView chapter;
    }
}

/*
 * Shows the available sources, each with a name and a book-count remark, and gives the one whose
 * id matches the selected id a different background. Only the detail icon reacts to taps, passing
 * its source to the listener.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.Source;

import java.util.ArrayList;
import java.util.List;

public class SourceSelectAdapter extends BaseAdapter {

    private Context context;
    private List<Source> sources = new ArrayList<>();

    /**
     * -1 means no selection until setSelectedId is called; it is compared against each source's id
     * as an int.
     */
    private int selectedId = -1;
    private OnSourceClickListener listener;

    public SourceSelectAdapter(Context context) {
        this.context = context;
    }

    public void setOnSourceClickListener(OnSourceClickListener listener) {
        this.listener = listener;
    }

    public void setSources(List<Source> sources) {
        this.sources.clear();
        // Copies the given entries; null or an empty list just clears the adapter.
        if (sources != null && sources.size() > 0) {
            this.sources.addAll(sources);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public Object getItem(int i) {
        return getSource(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedId(int selectedId) {
        // No refresh is triggered; the highlight changes when rows are next drawn, for example
        // after notifyDataSetChanged.
        this.selectedId = selectedId;
    }

    public Source getSource(int i) {
        return sources.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Source source = getSource(i);
        SourceViewHolder holder;
        // A recycled view is reused only when its tag is this holder type; otherwise a new row is
        // inflated.
        if (view == null || !(view.getTag() instanceof SourceViewHolder)) {
            holder = new SourceViewHolder();
            view = View.inflate(context, R.layout.item_source_select, null);
            holder.container = (RelativeLayout) view.findViewById(R.id.rlItemSourceSelect);
            holder.detailIcon = (ImageView) view.findViewById(R.id.ivDetailInfo);
            holder.nameView = (TextView) view.findViewById(R.id.tvSourceName);
            holder.remarkView = (TextView) view.findViewById(R.id.tvRemark);
            view.setTag(holder);
        } else {
            holder = (SourceViewHolder) view.getTag();
        }

        applySelection(source, holder);

        // The book count is formatted into the remark string resource.
        holder.remarkView.setText(context.getString(R.string.remark, source.getBookCount()));
        holder.nameView.setText(source.getName());
        // The listener is read at tap time, so one set after binding still receives clicks from
        // rows already shown.
        holder.detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSourceClick(source);
                }
            }
        });
        return view;
    }

    private void applySelection(final Source source, SourceViewHolder holder) {
        // The id's int value is compared with selectedId; the matching row gets the
        // text_background color and every other row the plain background.
        if (source.getId().intValue() == selectedId) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.text_background));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.background));
        }
    }

    class SourceViewHolder {
        RelativeLayout container;
        TextView nameView;
        TextView remarkView;
        ImageView detailIcon;
    }

    public interface OnSourceClickListener {
        void onSourceClick(Source source);
    }
    
}

/*
 * Lists sources under sticky country headers, marking one source as selected by its id and showing
 * a book count when that count is positive. setData copies the sources but keeps the country list
 * it is given. Each source's header id is the index of its country in that list. A country missing
 * from the list gives -1, and all such countries share that id.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.Source;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SourceAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    private Context context;
    private List<Source> sources = new ArrayList<>();
    private List<String> countries = new ArrayList<>();
    /**
     * Stays -1 until setSelectedId is called. A new value shows only on the next bind, since
     * setting it does not refresh the list.
     */
    private int selectedId = -1;

    public SourceAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Source> sources, List<String> countries) {
        this.countries = countries;
        this.sources.clear();
        this.sources.addAll(sources);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getSource(position);
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public Source getSource(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SourceViewHolder holder;
        Source source = getSource(position);
        // Reuses only views whose tag is a SourceViewHolder. Any other view is replaced by a
        // freshly inflated row.
        if (convertView != null && convertView.getTag() instanceof SourceViewHolder) {
            holder = (SourceViewHolder) convertView.getTag();
        } else {
            holder = new SourceViewHolder();
            convertView = View.inflate(context, R.layout.item_dlg_source_select, null);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivSelected);
            holder.name = (TextView) convertView.findViewById(R.id.tvSourceName);
            holder.remark = (TextView) convertView.findViewById(R.id.tvRemark);
            convertView.setTag(holder);
        }

        bindSelection(source, holder);
        // A count of 25 shows "25+". Zero or less hides the label, though its text is still set.
        holder.remark.setVisibility(source.getBookCount() > 0 ? View.VISIBLE : View.GONE);
        holder.remark.setText(source.getBookCount() + "+");
        holder.name.setText(source.getName());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        CountryHeaderHolder holder;
        if (convertView == null) {
            holder = new CountryHeaderHolder();
            convertView = View.inflate(context, R.layout.layout_dlg_source_header, null);
            holder.country = (TextView) convertView.findViewById(R.id.tv_country);
            convertView.setTag(holder);
        } else {
            holder = (CountryHeaderHolder) convertView.getTag();
        }

        holder.country.setText(getSource(position).getCountry());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders treats adjacent rows with equal ids as one group, so sources need to
        // be ordered by country. For example, with countries [A, B], an A source gets 0 and a B
        // source gets 1.
        String countryName = sources.get(position).getCountry();
        return countries.indexOf(countryName);
    }

    private void bindSelection(Source item, SourceViewHolder holder) {
        // Sets or clears the selected state on both branches, so a recycled icon never keeps an
        // earlier selection.
        if (item.getId().intValue() == selectedId) {
            holder.checkIcon.setSelected(true);
        } else {
            holder.checkIcon.setSelected(false);
        }
    }

    class SourceViewHolder {
        ImageView checkIcon;
        TextView name;
        TextView remark;
    }

    class CountryHeaderHolder {
        TextView country;
    }

}

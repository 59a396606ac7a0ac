/*
 * Lists manga found on different sources, grouped under sticky headers that show each country
 * group's name and result count. It highlights the row whose manga id equals the one set by
 * setSelectedMangaId. setData keeps both lists it is given, not copies. Each item's group is found
 * by matching its country against the groups' getSourceName values. That index serves both as the
 * header id and to fill the header.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.search.SearchSourceGroup;
import com.norlerel.reader.model.ModelDetailSourceItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SourceDetailAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {
    private Context context;
    private List<SearchSourceGroup> countryGroups = new ArrayList<>();
    private List<ModelDetailSourceItem> items = new ArrayList<>();
    /**
     * Must be set before rows are bound, since getView calls equals on it for every row.
     */
    private String mangaId;

    public SourceDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces both references and refreshes. Items need to be ordered by group so that sticky
     * headers form one block per country.
     */
    public void setData(List<SearchSourceGroup> countryGroups, List<ModelDetailSourceItem> items) {
        this.countryGroups = countryGroups;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSourceItem(position);
    }

    public ModelDetailSourceItem getSourceItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear search over the groups that returns the first one whose getSourceName equals the
     * item's country, or -1 when none matches. For example, with groups [X, Y], an item from Y
     * gives 1. The item's country must not be null, since equals is called on it.
     */
    private int indexOfCountryGroup(int position) {
        ModelDetailSourceItem item = items.get(position);
        int countParents = countryGroups.size();
        for (int i = 0; i < countParents; i++) {
            if (item.getCountry().equals(countryGroups.get(i).getSourceName())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = View.inflate(context, R.layout.header_detail_select_source, null);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        int parentIndex = indexOfCountryGroup(position);
        // With no matching group the header is returned without new text, so a recycled header
        // keeps whatever count it showed before.
        if (parentIndex == -1) return convertView;

        SearchSourceGroup searchSourceGroup = countryGroups.get(parentIndex);
        // Fills the result-count string with the group's name and its count.
        holder.countText.setText(context.getString(R.string.label_search_result_count, searchSourceGroup.getSourceName(), searchSourceGroup.getCount()));
        return convertView;
    }

    /**
     * Items with no group all get -1 and, if adjacent, share one header.
     */
    @Override
    public long getHeaderId(int position) {
        return indexOfCountryGroup(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SourceDetailHolder holder;
        if (convertView == null) {
            holder = new SourceDetailHolder();
            convertView = View.inflate(context, R.layout.item_detail_select_source, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_source_main);
            holder.author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.chapter = (TextView) convertView.findViewById(R.id.tv_chapter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sourceName = (TextView) convertView.findViewById(R.id.tv_source_name);

            convertView.setTag(holder);
        } else {
            holder = (SourceDetailHolder) convertView.getTag();
        }

        ModelDetailSourceItem item = getSourceItem(position);
        holder.cover.setImageURI(Uri.parse(item.getCover()));
        holder.name.setText(item.getName());
        holder.author.setText(item.getAuthor());
        holder.chapter.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        holder.sourceName.setText(context.getString(R.string.detail_select_source_from, item.getSourceName()));
        //当漫画记录的id与此相同时，背景为灰色
        if (mangaId.equals(item.getMangaId())) {
            holder.container.setBackgroundResource(R.color.gray_d8d8_a28);
        } else {
            // Both branches set the background, so a recycled row loses an earlier highlight.
            holder.container.setBackgroundResource(R.drawable.item_click);
        }
        return convertView;
    }

    class SourceDetailHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        TextView chapter;
        RelativeLayout container;
        TextView sourceName;
    }

    class HeaderHolder {
        TextView countText;
    }

}

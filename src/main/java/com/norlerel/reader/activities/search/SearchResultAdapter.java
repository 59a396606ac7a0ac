/*
 * Shows search results as a three-column sticky-header grid, with one header per source group.
 * setData stores the groups and the flat list of result items. It then works out, for each item, a
 * column offset that makes each group's first item land in the first column. getView adds that
 * offset to the item's position to find its visual column and sets side margins from it.
 * getHeaderView and the section methods read the groups, and each setData call replaces all of it.
 */
package com.norlerel.reader.activities.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.view.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements StickyHeaderAdapter {
    /**
     * Both lists start empty, so getCount and the section methods return zero until setData is
     * called.
     */
    private List<SearchSourceGroup> sections = new ArrayList<>();
    private List<Latest> latestItems = new ArrayList<>();
    private Context context;
    /**
     * Holds one entry per result item, in the same order as latestItems, giving that item's
     * section offset; only its value mod 3 matters.
     */
    private List<Integer> itemOffsets = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * latestItems must hold the items of all sections in section order, and its size must equal
     * the sum of the section counts, because itemOffsets is built from the counts and indexed by
     * item position.
     */
    public void setData(List<SearchSourceGroup> sections, List<Latest> latestItems){
        this.sections = sections;
        this.latestItems = latestItems;

        // Per-section column offset so that every section starts in the first column of the 3-column grid
        List<Integer> sectionOffset = new ArrayList<>();

        // Counts the padding cells left by the sections handled so far. Each section whose count
        // is not a multiple of 3 leaves 3 - count % 3 empty cells at the end of its last row.
        int offset = 0;

        for (int i = 0; i < sections.size(); i++) {
            if (i == 0){
                sectionOffset.add(0);
            }else {
                // An offset that is a multiple of 3 shifts no column, so storing 0 has the same
                // effect on cell % 3.
                if (offset % 3 == 0){
                    sectionOffset.add(0);
                }else{
                    sectionOffset.add(offset);
                }
            }

            if (sections.get(i).getCount() % 3 != 0){
                offset = offset + (3 - sections.get(i).getCount() % 3);
            }
        }

        // The list is cleared rather than reassigned, then rebuilt by repeating each section's
        // offset once per item, so it can be indexed by flat item position.
        itemOffsets.clear();
        for (int i = 0; i < sections.size(); i++) {
            for (int j = 0; j < sections.get(i).getCount(); j++) {
                itemOffsets.add(sectionOffset.get(i));
            }
        }

        // Notifying only after the offsets are rebuilt matters, because getView reads them on
        // every redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        return sections.get(section).getCount();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getCount() {
        return latestItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getLatest(position);
    }

    public Latest getLatest(int position) {
        return latestItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HeaderViewHolder {
        TextView count;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A recycled header view keeps its holder in the tag, so the inflate and the lookup happen
        // only once per view.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.item_search_header, null);
            holder.count = convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        SearchSourceGroup item= sections.get(position);
        // The header text formats the group's source name and its result count into one string.
        holder.count.setText(context.getString(R.string.label_search_result_count, item.getSourceName(),
                item.getCount()));
        return convertView;
    }

    class ResultViewHolder {
        LinearLayout itemView;
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        TextView chapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultViewHolder holder;

        if (convertView == null){
            holder = new ResultViewHolder();
            convertView = View.inflate(context, R.layout.item_search_result, null);
            holder.itemView = convertView.findViewById(R.id.itemView);
            holder.cover = convertView.findViewById(R.id.ivCover);
            holder.author = convertView.findViewById(R.id.tvAuthor);
            holder.chapter = convertView.findViewById(R.id.tvChapter);
            holder.name = convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        }else{
            holder = (ResultViewHolder) convertView.getTag();
        }
        Latest mangaSearchResult = getLatest(position);
        // The cover string is parsed as a URI and handed to the drawee view, which loads the
        // image.
        holder.cover.setImageURI(Uri.parse(mangaSearchResult.getCover()));
        holder.name.setText(mangaSearchResult.getName());
        holder.author.setText(mangaSearchResult.getAuthor());
        holder.chapter.setText(context.getString(R.string.latest_update, mangaSearchResult.getChapterCount()));

        // Visual cell index. Example: sections of 4 and 2 give the second section's items
        // positions 4 and 5 with offset 2, so cell is 6 and 7, which falls in columns 0 and 1.
        int cell = itemOffsets.get(position) + position;

        // New layout params are made each time because a recycled view may have sat in another
        // column. Column 0 gets a 15dp left margin, column 2 a 15dp right margin, and the middle
        // column 7.5dp on each side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (cell % 3 == 0){
            layoutParams.leftMargin = DisplayUtils.dpToPx(context, 15);
            layoutParams.rightMargin = 0;
        }else if (cell % 3 == 2){
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = DisplayUtils.dpToPx(context, 15);
        }else {
            layoutParams.leftMargin = DisplayUtils.dpToPx(context, 7.5f);
            layoutParams.rightMargin = DisplayUtils.dpToPx(context, 7.5f);
        }
        holder.itemView.setLayoutParams(layoutParams);
        return convertView;
    }
}

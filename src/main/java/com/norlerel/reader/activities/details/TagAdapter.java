/*
 * Shows a set of range tags, each labelled start-end, in a RecyclerView and tracks which tag is
 * selected. The caller loads tags with setGroups, marks one with selectGroup and may flip the
 * whole list with reverseGroups. Each of these calls notifyDataSetChanged, so onBindViewHolder
 * repaints every tag in the filled or bordered style and passes taps to the listener by position.
 */
package com.norlerel.reader.activities.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.view.ChapterSelectListener;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private LayoutInflater inflater;
    /**
     * setGroups copies the entries into this list, but the TagItem objects stay shared with the
     * caller, and selectGroup and reverseGroups change them in place; getGroups returns this same
     * list.
     */
    private List<TagItem> groups = new ArrayList<>();

    private ChapterSelectListener tagClickListener;

    public TagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setTagClickListener(ChapterSelectListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public List<TagItem> getGroups() {
        return groups;
    }

    public void setGroups(List<TagItem> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, including -1, return null instead of throwing.
     */
    public TagItem getGroup(int position) {
        if (position >= 0 && position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }


    /**
     * Reverses the order and swaps each tag's bounds: [1-50, 51-100] becomes [100-51, 50-1].
     * Calling it twice restores the original list, and an empty list is left alone with no
     * refresh.
     */
    public void reverseGroups() {
        if (groups != null && groups.size() > 0) {
            List<TagItem> temp = new ArrayList<TagItem>();
            for (int index = groups.size() - 1; index >= 0; index--) {
                temp.add(groups.get(index));
            }

            for (int index = 0; index < temp.size(); index++) {
                temp.get(index).swap();
            }

            groups.clear();
            groups.addAll(temp);
            notifyDataSetChanged();
        }
    }

    /**
     * When the position is in range exactly one tag ends up selected; a position out of range
     * deselects every tag.
     */
    public void selectGroup(int position) {
        for (int index = 0; index < groups.size(); index++) {
            groups.get(index).setSelected(index == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(inflater.inflate(R.layout.item_details_chapters_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, final int position) {
        // The background and the text color both follow the selected flag: a selected tag gets the
        // filled background with white text, the others the border with the secondary text color.
        holder.tagBackground.setBackgroundResource(groups.get(position).isSelected() ?
            R.drawable.item_details_chapters_tag_background : R.drawable.item_details_chapters_tag_border);
        holder.tagText.setText(getGroup(position).toString());
        holder.tagText.setTextColor(groups.get(position).isSelected() ?
            inflater.getContext().getResources().getColor(R.color.white) :
            inflater.getContext().getResources().getColor(R.color.text_second));

        if (tagClickListener != null) {
            holder.tagBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the tag position; getGroup turns it back into the tag.
                    tagClickListener.onChapterSelected(position);
                }
            });
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        FrameLayout tagBackground;
        TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagBackground = (FrameLayout) itemView.findViewById(R.id.fl_details_chapters_tag_bckground);
            tagText = (TextView) itemView.findViewById(R.id.tv_details_chapters_tag);
        }
    }

    /**
     * A start and end pair with a selection flag; the no-argument constructor leaves both bounds
     * at 0, which shows as 0-0.
     */
    public static class TagItem {
        private int start;
        private int end;
        private boolean selected;

        public TagItem() {
        }

        public TagItem(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void swap() {
            int temp = this.start;
            this.start = this.end;
            this.end = temp;
        }

        @Override
        public String toString() {
            return start + "-" + end;
        }


    }


}

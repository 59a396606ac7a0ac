/*
 * Shows tag strings in a RecyclerView, one TextView row per tag, each inflated from
 * item_details_tag. setTags copies the given list into the adapter's own list and redraws
 * everything. The overridden create and bind methods delegate to typed helpers, and getTag returns
 * an empty string for out-of-range positions.
 */
package com.norlerel.reader.activities.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.reader.R;

import java.util.ArrayList;
import java.util.List;

public class DetailsTagAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Owned by the adapter; setTags copies entries in rather than keeping the caller's list.
     */
    private List<String> tags = new ArrayList();

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.tagText = (TextView) itemView.findViewById(R.id.tv_details_tag);
        }
    }

    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(this.inflater.inflate(R.layout.item_details_tag, parent, false));
    }

    public void bindHolder(TagViewHolder viewHolder, int position) {
        viewHolder.tagText.setText(getTag(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast always holds.
        bindHolder((TagViewHolder) holder, position);
    }

    public DetailsTagAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setTags(List<String> tagList) {
        this.tags.clear();
        // A null list throws here, after the old tags have already been cleared.
        this.tags.addAll(tagList);
        notifyDataSetChanged();
    }

    public String getTag(int position) {
        // Out-of-range positions yield "" instead of throwing.
        if (position < 0 || position >= this.tags.size()) {
            return "";
        }
        return this.tags.get(position);
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }
}

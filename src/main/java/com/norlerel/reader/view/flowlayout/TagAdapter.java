package com.norlerel.reader.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. Subclasses either keep their own data (overriding
 * getCount and getItem) or hand a list to setTags.
 */
public abstract class TagAdapter<T> {
    private List<T> tags = new ArrayList<>();
    private TagFlowLayout layout;

    public int getCount() {
        return tags.size();
    }

    public T getItem(int position) {
        return tags.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setTags(List<T> tags) {
        // Copied, so later edits to the caller's list show only after another setTags.
        this.tags = new ArrayList<>(tags);
        notifyDataChanged();
    }

    public void clearData() {
        tags.clear();
        notifyDataChanged();
    }

    /** Rebuilds the tags of the layout this adapter was last set on. */
    public void notifyDataChanged() {
        // Does nothing before setAdapter; an adapter shared by two layouts refreshes only the
        // last.
        if (layout != null) {
            layout.showTags();
        }
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }
}

/*
 * Turns a TagAdapter's views into children of a flow layout and handles taps on them itself, not
 * through the children's own click handling. A tap is an ACTION_UP that lands inside a child's
 * rectangle. The selected positions live in one set that showTags clears whenever the tags are
 * rebuilt.
 */
package com.norlerel.reader.view.flowlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norlerel.reader.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of the views a TagAdapter makes. A tap on a tag is reported to the click listener;
 * with a select listener set, it also toggles the tag's selected state and reports the selected
 * positions. setClickable(false) lets taps through to the parent.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface TagSelectListener {
        void onSelected(Set<Integer> selected);
    }

    private TagAdapter adapter;
    private OnTagClickListener tagClickListener;
    private TagSelectListener selectListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes the inherited onTouchEvent consume the gesture from ACTION_DOWN,
        // which is what lets the ACTION_UP reach this view at all.
        setClickable(true);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // The adapter keeps a reference to this layout, so its notifyDataChanged rebuilds these
        // tags.
        adapter.setLayout(this);
        showTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnSelectListener(TagSelectListener listener) {
        selectListener = listener;
    }

    @SuppressWarnings("unchecked")
    void showTags() {
        removeAllViews();
        // Positions in the old set would point at new tags after a rebuild, so the selection
        // restarts empty.
        selected.clear();
        int margin = getResources().getDimensionPixelSize(R.dimen.flow_tag_margin);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // Default margins from the dimension resource are used only when the adapter's view
            // has no layout params of its own.
            if (tag.getLayoutParams() == null) {
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                tag.setLayoutParams(params);
            }
            addView(tag);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Rect bounds = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                // Hit rects are in this view's coordinates, the same frame as the event's x and y.
                getChildAt(i).getHitRect(bounds);
                if (bounds.contains((int) event.getX(), (int) event.getY())) {
                    onTagTapped(i);
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void onTagTapped(int position) {
        View tag = getChildAt(position);
        if (selectListener != null) {
            // remove returns true when the position was selected, so select is its negation. For
            // example, tapping position 2 twice adds it, then removes it.
            boolean select = !selected.remove(position);
            if (select) {
                selected.add(position);
            }
            tag.setSelected(select);
            // The listener gets its own copy of the set, so changes it makes do not reach the
            // stored selection.
            selectListener.onSelected(new HashSet<>(selected));
        }
        if (tagClickListener != null) {
            tagClickListener.onTagClick(tag, position, this);
        }
    }
}

/*
 * Wraps a sectioned adapter in an adapter of grid cells. Each section becomes a header cell padded
 * to a full row with blanks, followed by its items, padded to the end of their last row. Header
 * cells ignore their column and measure to the grid's content width. Item clicks are mapped from
 * cell positions back to the wrapped adapter's item positions, and header and blank cells are
 * disabled. The cell list depends on columns, which fillRow reads when the cells are built.
 */
package com.norlerel.reader.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid with header and footer rows that, given a StickyHeaderAdapter, starts each section on a
 * new row under a full-width header. Click positions are the adapter's item positions; taps on
 * headers and blank cells are not reported. The headers scroll with the items.
 */
public class StickyGridHeadersGridView extends GridViewWithHeaderAndFooter {
    /**
     * Header cells are coded from -2 down, so they never collide with BLANK or with item
     * positions, which start at 0.
     */
    private static final int BLANK = -1;

    /**
     * Set from android:numColumns by GridView's constructor, which runs before this class's field
     * initialisers: so it has none.
     */
    private int columns;
    private SectionAdapter sections;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Stored for fillRow. A change here only affects the cells at the next rebuild.
        columns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Other adapters are passed to the grid unchanged, and sections goes back to null.
        sections = adapter instanceof StickyHeaderAdapter ? new SectionAdapter((StickyHeaderAdapter) adapter) : null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and blank cells map to negative values, and positions past the cell list
                // map to BLANK, so none of them reach the listener.
                int item = sections == null ? position : sections.itemAt(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /** Cells: an item position, BLANK, or -2 - section for a section's header. */
    private class SectionAdapter extends BaseAdapter {
        private final StickyHeaderAdapter adapter;
        private final List<Integer> cells = new ArrayList<>();

        SectionAdapter(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The cells are rebuilt before the grid is notified, so it reads the new count
                    // and positions.
                    buildCells();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildCells();
                    notifyDataSetInvalidated();
                }
            });
            buildCells();
        }

        /**
         * Item numbers keep counting across sections. Example with 3 columns, section 0 having 4
         * items and section 1 having 2: H0 B B 0 1 2 3 B B H1 B B 4 5 B, so 15 cells.
         */
        private void buildCells() {
            cells.clear();
            int item = 0;
            for (int section = 0; section < adapter.getNumberOfSections(); section++) {
                cells.add(-2 - section);
                fillRow();
                for (int i = 0; i < adapter.getNumberOfItemsInSection(section); i++) {
                    cells.add(item++);
                }
                fillRow();
            }
        }

        private void fillRow() {
            // A column count of 0 or less, such as the -1 of auto-fit, counts as 1, so no blanks
            // are added.
            while (cells.size() % Math.max(1, columns) != 0) {
                cells.add(BLANK);
            }
        }

        int itemAt(int position) {
            return position < cells.size() ? cells.get(position) : BLANK;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = cells.get(position);
            // Header and blank cells have no data item.
            return item >= 0 ? adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are cell positions, not the wrapped adapter's ids.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling header and blank cells keeps them from being clicked or selected.
            return cells.get(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types follow the wrapped adapter's: blank at its count and header at count
            // + 1. For example, an inner count of 2 gives blank 2 and header 3. Separate types
            // keep a recycled convertView the same kind as its cell, which the cast to HeaderCell
            // depends on.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return adapter.getItemViewType(cell);
            }
            return adapter.getViewTypeCount() + (cell == BLANK ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return adapter.getView(cell, convertView, parent);
            }
            if (cell == BLANK) {
                // A blank is a bare View, reused as it is.
                return convertView != null ? convertView : new View(parent.getContext());
            }
            HeaderCell headerCell = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            // The header view already in the cell is offered back to the adapter to reuse. It is
            // swapped out only if the adapter returns a different view.
            View old = headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null;
            View header = adapter.getHeaderView(-2 - cell, old, headerCell);
            if (header != old) {
                headerCell.removeAllViews();
                headerCell.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            return headerCell;
        }
    }

    /** Sits in the first column and spans the grid's whole width; the rest of its row is blank. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell uses the grid's most recent measured width minus padding and sets it as
            // EXACTLY, ignoring the column width offered, so the header spans every column of its
            // row.
            int width = StickyGridHeadersGridView.this.getMeasuredWidth()
                    - StickyGridHeadersGridView.this.getPaddingLeft() - StickyGridHeadersGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}

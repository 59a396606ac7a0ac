package com.norlerel.reader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/** A pull-to-refresh grid that takes header and footer rows. */
public class PullToRefreshFooterGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    /**
     * The only constructor is the layout one, so this view is only built by inflating a layout.
     */
    public PullToRefreshFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inner grid gets this view's attrs, so grid attributes in the layout, such as numColumns,
     * reach it.
     */
    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Positions passed to the listener count items only, not header cells. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}

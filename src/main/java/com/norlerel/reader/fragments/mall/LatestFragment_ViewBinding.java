/*
 * Binds the latest fragment's views from a source view. It stores the grid and the empty-state
 * layout on the target and routes clicks on the reload control to target.reload(). unbind() nulls
 * those fields and removes the click listener, and it throws if called a second time.
 */
package com.norlerel.reader.fragments.mall;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class LatestFragment_ViewBinding implements Unbinder {
    private LatestFragment target;

    /**
     * Held so unbind() can detach the reload listener.
     */
    private View view;

    public LatestFragment_ViewBinding(final LatestFragment target, View source) {
        this.target = target;

        View view;
        target.gvLatest = Utils.findRequiredViewAsType(source, R.id.gvLatest, "field 'gvLatest'", PullToRefreshRecyclerView.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        // The reload control is looked up by id, so the layout must include tv_reload.
        view = Utils.findRequiredView(source, R.id.tv_reload, "method 'reload'");
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.reload();
            }
        });
    }

    @Override
    public void unbind() {
        LatestFragment target = this.target;
        // Nulling target on the first call makes any later unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvLatest = null;
        target.llEmpty = null;

        view.setOnClickListener(null);
        view = null;
    }
}

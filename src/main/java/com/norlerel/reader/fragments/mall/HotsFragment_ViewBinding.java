/*
 * Binds the hots fragment's views from a source view. It looks up the refreshable list and the
 * empty-state layout, stores them on the target fragment, and wires the reload control so a click
 * calls target.reload(). unbind() undoes this: it nulls those fields, detaches the click listener
 * and drops every reference, so a second call meets a null target and throws.
 */
package com.norlerel.reader.fragments.mall;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class HotsFragment_ViewBinding implements Unbinder {
    private HotsFragment target;

    /**
     * Kept only so unbind() can remove the reload listener later.
     */
    private View view;

    public HotsFragment_ViewBinding(final HotsFragment target, View source) {
        this.target = target;

        View view;
        target.gvHots = Utils.findRequiredViewAsType(source, R.id.gvHots, "field 'gvHots'", PullToRefreshRecyclerView.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        // The lookup is by id, so the target's layout must contain tv_reload as well as gvHots and
        // ll_empty.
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
        HotsFragment target = this.target;
        // Clearing target first makes unbind one-shot, and any repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvHots = null;
        target.llEmpty = null;

        view.setOnClickListener(null);
        view = null;
    }
}

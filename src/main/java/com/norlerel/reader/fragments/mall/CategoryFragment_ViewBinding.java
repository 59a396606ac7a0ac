/*
 * Binds the category grid and empty layout by id and wires the reload view to clickEmptyView
 * through a debouncing listener. unbind clears the fields and the click listener, and throws if it
 * runs twice.
 */
package com.norlerel.reader.fragments.mall;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class CategoryFragment_ViewBinding implements Unbinder {
    private CategoryFragment target;

    private View reloadButton;

    public CategoryFragment_ViewBinding(final CategoryFragment target, View source) {
        this.target = target;

        target.gvCategory = Utils.findRequiredViewAsType(source, R.id.gvCategory, "field 'gvCategory'", GridView.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        // The reload view is kept in a field so that unbind can remove its listener.
        reloadButton = Utils.findRequiredView(source, R.id.tv_reload, "method 'clickEmptyView'");
        // ButterKnife's debouncing listener ignores clicks that arrive in quick succession after
        // one it has passed on.
        reloadButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.clickEmptyView();
            }

        });
    }

    @Override
    public void unbind() {
        CategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvCategory = null;
        target.llEmpty = null;

        // Clearing the listener drops the reload view's reference to the fragment.
        reloadButton.setOnClickListener(null);
        reloadButton = null;

    }

}

/*
 * Binds the activity's annotated view fields and click methods to views found under a layout root,
 * and clears them again in unbind. Fields are filled by required-view lookups, so a missing id or
 * a view of the wrong type fails at construction. Each clickable view is also kept here so its
 * listener can be removed later. unbind may run once only: it clears target first, so a second
 * call throws.
 */
package com.norlerel.reader.activities.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class DownLoadActivity_ViewBinding implements Unbinder {
    private DownLoadActivity target;
    private View viewSort;
    private View viewDownload;
    private View viewSelectAll;
    private View viewBack;

    public DownLoadActivity_ViewBinding(final DownLoadActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
        // One lookup serves both the field and the click method, and the message names both for a
        // failed lookup.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sort'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        viewSort = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap calls sort once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sort();
            }
        });
        target.lvChapters = Utils.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'selectOrCancelAll'");
        target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectOrCancelAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_download, "field 'tvDownLoad' and method 'downLoad'");
        target.tvDownLoad = Utils.castView(view, R.id.tv_download, "field 'tvDownLoad'", TextView.class);
        viewDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downLoad();
            }
        });
        // Back has a click method but no field, so this view is kept only to clear its listener in
        // unbind.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DownLoadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest so a repeated unbind hits the check above instead of touching
        // null views.
        this.target = null;

        target.tvTitle = null;
        target.tvChapters = null;
        target.ivSort = null;
        target.lvChapters = null;
        target.tvSelectAll = null;
        target.tvDownLoad = null;

        // Removing the listeners drops the views' references to the activity held by the anonymous
        // click handlers.
        viewSort.setOnClickListener(null);
        viewSort = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewDownload.setOnClickListener(null);
        viewDownload = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}

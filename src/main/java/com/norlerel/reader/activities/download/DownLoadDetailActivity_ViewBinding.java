/*
 * Finds each required view of the activity's layout under the source view, stores it in the
 * activity's fields and wires seven clickable views to activity methods through debounced
 * listeners. The constructor does every lookup at once. ButterKnife's Utils throws if an id is
 * absent or the view has the wrong class, and the quoted description names the field or method in
 * the message. The view* fields keep the clickable views only so that unbind can detach their
 * listeners. unbind clears the activity fields first and then those listeners.
 */
package com.norlerel.reader.activities.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

/**
 * Sets the view fields and click handlers of DownLoadDetailActivity from its layout. unbind must
 * be called exactly once.
 */
public class DownLoadDetailActivity_ViewBinding implements Unbinder {
    /**
     * A null target marks the binding as released; unbind sets it and checks it.
     */
    private DownLoadDetailActivity target;
    /**
     * Kept only so unbind can remove their listeners. viewBack is the only reference to the back
     * view, since the activity has no field for it.
     */
    private View viewTitle;
    private View viewStartAll;
    private View viewPauseAll;
    private View viewManage;
    private View viewSelectAll;
    private View viewDelete;
    private View viewBack;

    public DownLoadDetailActivity_ViewBinding(final DownLoadDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the exception message when the id is missing or
        // the cast fails.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'turnToDetail'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        viewTitle = view;
        // The debouncing listener ignores further clicks on any debounced view until the main
        // looper re-enables it, so rapid taps reach the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.turnToDetail();
            }
        });
        // Views without a click method are found and cast in one call and need no cached copy
        // here.
        target.lvChapters = Utils.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
        target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_start_all, "field 'tvStartAll' and method 'startAll'");
        target.tvStartAll = Utils.castView(view, R.id.tv_start_all, "field 'tvStartAll'", TextView.class);
        viewStartAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pause_all, "field 'tvPauseAll' and method 'pauseAll'");
        target.tvPauseAll = Utils.castView(view, R.id.tv_pause_all, "field 'tvPauseAll'", TextView.class);
        viewPauseAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pauseAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_manage, "field 'tvManage' and method 'manage'");
        target.tvManage = Utils.castView(view, R.id.tv_manage, "field 'tvManage'", TextView.class);
        viewManage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.manage();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'selectOrCancelAll'");
        target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectOrCancelAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'delete'");
        target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
        target.llManage = Utils.findRequiredViewAsType(source, R.id.ll_manage, "field 'llManage'", LinearLayout.class);
        target.llController = Utils.findRequiredViewAsType(source, R.id.ll_controller, "field 'llController'", LinearLayout.class);
        // This id binds only a method, so no activity field is set, and unbind clears only its
        // listener.
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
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
        // The target is read and nulled before anything else, so a second call fails at once with
        // IllegalStateException without touching any view.
        DownLoadDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity holds none of the bound views.
        target.tvTitle = null;
        target.lvChapters = null;
        target.tvChapters = null;
        target.tvStartAll = null;
        target.tvPauseAll = null;
        target.tvManage = null;
        target.tvSelectAll = null;
        target.tvDelete = null;
        target.llManage = null;
        target.llController = null;

        // Listener removal needs the cached views, so it must come before they are nulled. Each
        // anonymous listener captures the activity, and removing it drops that link from the view.
        viewTitle.setOnClickListener(null);
        viewTitle = null;
        viewStartAll.setOnClickListener(null);
        viewStartAll = null;
        viewPauseAll.setOnClickListener(null);
        viewPauseAll = null;
        viewManage.setOnClickListener(null);
        viewManage = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}

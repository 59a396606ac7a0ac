/*
 * Connects the activity's view fields and click handlers to the inflated layout and undoes this on
 * unbind. The constructor looks up each required view by id, failing if it is missing or of the
 * wrong type. It then attaches debouncing click listeners that call refresh, back and
 * closeCurrentChapterView, and it keeps the clicked views so unbind can detach their listeners.
 */
package com.norlerel.reader.activities.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.CustomTextView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DetailsSelectSourceActivity_ViewBinding implements Unbinder {
    private DetailsSelectSourceActivity target;

    /**
     * Kept only so unbind can remove the listeners set on these views.
     */
    private View reloadView;
    private View backView;
    private View currentChapterCloseView;

    public DetailsSelectSourceActivity_ViewBinding(final DetailsSelectSourceActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, naming the quoted field in its message, when the id is absent or the
        // view has another type, so a layout change shows up at bind time rather than as a null
        // later.
        target.lvSource = Utils.findRequiredViewAsType(source, R.id.lv_source, "field 'lvSource'", StickyListHeadersListView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", CustomTextView.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        target.vCurrentChapter = Utils.findRequiredView(source, R.id.v_current_chapter, "field 'vCurrentChapter'");
        target.tvCurrentChapter = Utils.findRequiredViewAsType(source, R.id.tv_current_chapter, "field 'tvCurrentChapter'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_reload, "method 'refresh'");
        reloadView = view;
        // The debouncing listener ignores clicks that follow too closely on an accepted one, so a
        // quick double tap starts only one reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.refresh();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_current_chapter_close, "method 'closeCurrentChapterView'");
        currentChapterCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeCurrentChapterView();
            }
        });
    }

    @Override
    public void unbind() {
        DetailsSelectSourceActivity target = this.target;
        // A second unbind throws instead of clearing fields that are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference and every bound field are set to null, so the activity's views can
        // no longer be reached through this binding.
        this.target = null;

        target.lvSource = null;
        target.tvTitle = null;
        target.llEmpty = null;
        target.vCurrentChapter = null;
        target.tvCurrentChapter = null;

        reloadView.setOnClickListener(null);
        reloadView = null;
        backView.setOnClickListener(null);
        backView = null;
        currentChapterCloseView.setOnClickListener(null);
        currentChapterCloseView = null;
    }
}

/*
 * Binds the chapter fragment's four views by id, failing when a required view is missing or of the
 * wrong type, and clears them again on unbind.
 */
package com.norlerel.reader.fragments.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.FitHeightGridView;

public class DetailsChaptersFragment_ViewBinding implements Unbinder {
    private DetailsChaptersFragment target;

    public DetailsChaptersFragment_ViewBinding(DetailsChaptersFragment target, View source) {
        this.target = target;

        target.tvChaptersInfo = Utils.findRequiredViewAsType(source, R.id.tv_chapters_info, "field 'tvChaptersInfo'", TextView.class);
        target.ivSort = Utils.findRequiredViewAsType(source, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        target.rvChaptersTagContainer = Utils.findRequiredViewAsType(source, R.id.rv_chapters_tag_container, "field 'rvChaptersTagContainer'", RecyclerView.class);
        target.gvChaptersContainer = Utils.findRequiredViewAsType(source, R.id.gv_chapters_container, "field 'gvChaptersContainer'", FitHeightGridView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, since target is nulled on the first. Afterwards the fragment's
        // view fields are null, which setChaptersInfo checks before touching its text view.
        DetailsChaptersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvChaptersInfo = null;
        target.ivSort = null;
        target.rvChaptersTagContainer = null;
        target.gvChaptersContainer = null;
    }
}

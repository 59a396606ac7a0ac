/*
 * Connects FeaturedFragment's three bound fields to views found by id in the given root, and fails
 * if a view is missing or of the wrong type. unbind nulls those fields and can run only once; a
 * second call throws IllegalStateException.
 */
package com.norlerel.reader.fragments.mall.featured;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class FeaturedFragment_ViewBinding implements Unbinder {
  private FeaturedFragment target;

  public FeaturedFragment_ViewBinding(FeaturedFragment target, View source) {
    this.target = target;

    target.ptrrvFeatured = Utils.findRequiredViewAsType(source, R.id.ptrrv_featured, "field 'ptrrvFeatured'", PullToRefreshRecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
  }

  @Override
  public void unbind() {
    FeaturedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the check above.
    this.target = null;

    target.ptrrvFeatured = null;
    target.llEmpty = null;
    target.tvReload = null;
  }
}

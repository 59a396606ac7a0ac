/*
 * Connects PopularActivity's layout to its fields and click handlers. The constructor looks up the
 * list view and the empty-state view, failing if a required view is absent, and routes taps on the
 * back and reload views to back() and reload() through debouncing listeners. unbind reverses all
 * of this, and a second call throws because target has already been cleared.
 */
package com.norlerel.reader.activities.popular;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class PopularActivity_ViewBinding implements Unbinder {
  private PopularActivity target;

  /**
   * These views are kept so unbind can remove the click listeners set on them.
   */
  private View viewBack;

  private View viewReload;

  public PopularActivity_ViewBinding(PopularActivity target, View source) {
    this.target = target;

    View view;
    target.gvPopular = Utils.findRequiredViewAsType(source, R.id.gv_popular, "field 'gvPopular'", PullToRefreshRecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'reload'");
    viewReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
  }

  @Override
  public void unbind() {
    PopularActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvPopular = null;
    target.llEmpty = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewReload.setOnClickListener(null);
    viewReload = null;
  }
}

/*
 * Looks up HistoryFragment's grid and empty view by id in the constructor and fails if either is
 * missing; unbind nulls both fields once and throws if called again.
 */
package com.norlerel.reader.fragments.bookrack;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshGridView;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.gvHistory = Utils.findRequiredViewAsType(source, R.id.gvHistory, "field 'gvHistory'", PullToRefreshGridView.class);
    // A plain findRequiredView is enough here because vEmptyView is declared as a View.
    target.vEmptyView = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmptyView'");
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvHistory = null;
    target.vEmptyView = null;
  }
}

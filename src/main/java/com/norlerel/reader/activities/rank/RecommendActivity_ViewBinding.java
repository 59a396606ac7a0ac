/*
 * Connects RecommendActivity's annotated view fields and its back and reload click handlers to
 * views of the given layout, and undoes all of it in unbind. The constructor must run before the
 * activity touches those fields, and unbind may run only once.
 */
package com.norlerel.reader.activities.rank;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class RecommendActivity_ViewBinding implements Unbinder {
  private RecommendActivity target;

  private View backView;

  private View reloadView;

  /**
   * Each required lookup fails with an error naming the field or method when the id is absent from
   * the layout or the view has the wrong type.
   */
  public RecommendActivity_ViewBinding(final RecommendActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.lvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_rank, "field 'lvRecommend'", PullToRefreshRecyclerView.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'llData'", LinearLayout.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    // The clicked views are kept so that unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession before
    // calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'reload'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
  }

  @Override
  public void unbind() {
    RecommendActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvLabel = null;
    target.lvRecommend = null;
    target.llData = null;
    target.llEmpty = null;

    // Detaching the listeners stops the views from keeping the activity reachable through the
    // click callbacks.
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}

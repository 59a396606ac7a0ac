/*
 * Connects MostPopularActivity's @BindView fields and @OnClick methods to the inflated layout. The
 * constructor looks up the three required views and attaches debounced click listeners that call
 * back() and refresh(). It keeps those two clickable views so unbind can detach their listeners.
 * unbind nulls the target's fields and listeners, and a second call throws because target is
 * already null.
 */
package com.norlerel.reader.activities.mostpopular;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class MostPopularActivity_ViewBinding implements Unbinder {
  private MostPopularActivity target;

  private View backView;

  private View reloadView;

  public MostPopularActivity_ViewBinding(MostPopularActivity target, View source) {
    this.target = target;
    // The "Required" lookups fail immediately when an id is missing, so a layout without these
    // views breaks at bind time rather than later.
    target.ptrrvMostPopular = Utils.findRequiredViewAsType(source, R.id.ptrrv_most_popular, "field 'ptrrvMostPopular'", PullToRefreshRecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'refresh'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    MostPopularActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ptrrvMostPopular = null;
    target.tvTitle = null;
    target.llEmpty = null;

    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}

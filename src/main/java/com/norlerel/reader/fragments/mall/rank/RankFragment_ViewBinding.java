/*
 * Wires the fragment's annotated fields to views in its layout and routes taps on the reload text
 * to reload through a debouncing click listener. Each findRequired call throws if the view is
 * missing or of the wrong type. unbind nulls those fields and detaches the click listener, and a
 * second unbind throws IllegalStateException because target is already null.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  /**
   * Kept only so unbind can detach its click listener.
   */
  private View reloadView;

  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    target.lvRank = Utils.findRequiredViewAsType(source, R.id.lv_rank, "field 'lvRank'", PullToRefreshRecyclerView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rl_data, "field 'rlData'", RelativeLayout.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.rvTitle = Utils.findRequiredViewAsType(source, R.id.rv_title, "field 'rvTitle'", RecyclerView.class);
    View view;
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
    RankFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvRank = null;
    target.rlData = null;
    target.llEmpty = null;
    target.rvTitle = null;

    reloadView.setOnClickListener(null);
    reloadView = null;

  }
}

/*
 * Connects SourceDetailActivity's four text fields and its back handler to views found in the
 * given view tree, and unbind undoes the connection. The constructor looks up each view by id and
 * assigns it to the activity's field. unbind nulls those fields and removes the click listener,
 * and it can succeed only once per binding.
 */
package com.norlerel.reader.activities.source;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class SourceDetailActivity_ViewBinding implements Unbinder {
  private SourceDetailActivity target;

  /**
   * Kept so that unbind can detach the listener from the same view.
   */
  private View backView;

  public SourceDetailActivity_ViewBinding(final SourceDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvSourceDetailDescription = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailDescription, "field 'tvSourceDetailDescription'", TextView.class);
    target.tvSourceDetailWebsite = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailWebsite, "field 'tvSourceDetailWebsite'", TextView.class);
    target.tvSourceDetailRemark = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailRemark, "field 'tvSourceDetailRemark'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    // The debouncing listener forwards a click to back, which finishes the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SourceDetailActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSourceDetailDescription = null;
    target.tvSourceDetailWebsite = null;
    target.tvSourceDetailRemark = null;
    target.tvTitle = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

/*
 * Binds RankActivity's title view and routes left title icon clicks to back(); unbind reverses
 * both.
 */
package com.norlerel.reader.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  private View backView;

  public RankActivity_ViewBinding(final RankActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails at bind time if the id is missing or is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RankActivity target = this.target;
    // target is the bound flag: it is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    // Clearing the click listener releases the activity it captures.
    backView.setOnClickListener(null);
    backView = null;
  }
}

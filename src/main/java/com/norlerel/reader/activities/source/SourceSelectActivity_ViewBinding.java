/*
 * Connects SourceSelectActivity's lists, container, title and empty-state views, and its back and
 * reload handlers, to views found in the given view tree; unbind reverses this once. The
 * constructor assigns each looked-up view to the activity and attaches click listeners that call
 * back and reload. unbind nulls the fields and removes both listeners.
 */
package com.norlerel.reader.activities.source;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class SourceSelectActivity_ViewBinding implements Unbinder {
  private SourceSelectActivity target;

  private View backView;

  private View reloadView;

  public SourceSelectActivity_ViewBinding(final SourceSelectActivity target, View source) {
    this.target = target;

    View view;
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'llContainer'", LinearLayout.class);
    target.lvCountry = Utils.findRequiredViewAsType(source, R.id.lvCountry, "field 'lvCountry'", ListView.class);
    target.lvSource = Utils.findRequiredViewAsType(source, R.id.lvSource, "field 'lvSource'", ListView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The title bar's left icon is both a field and the back click target. It is found once, cast
    // to ImageView for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "field 'ivTitleLeft' and method 'back'");
    target.ivTitleLeft = Utils.castView(view, R.id.ivTitleLeft, "field 'ivTitleLeft'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'reload'");
    // Kept, like backView, so that unbind can detach the listener from the same view.
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
  }

  @Override
  public void unbind() {
    SourceSelectActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.lvCountry = null;
    target.lvSource = null;
    target.tvTitle = null;
    target.ivTitleLeft = null;
    target.llEmpty = null;

    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}

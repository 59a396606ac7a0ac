/*
 * Binds FAQDetailActivity's three text views and sends left title icon clicks to back(); unbind
 * clears each field and the listener.
 */
package com.norlerel.reader.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class FAQDetailActivity_ViewBinding implements Unbinder {
  private FAQDetailActivity target;

  private View backView;

  public FAQDetailActivity_ViewBinding(final FAQDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails during bind if the id is absent or is not a TextView, so layout
    // mismatches surface as soon as the screen starts.
    target.tvFAQTitle = Utils.findRequiredViewAsType(source, R.id.tv_faq_title, "field 'tvFAQTitle'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvFAQContent = Utils.findRequiredViewAsType(source, R.id.tv_faq_content, "field 'tvFAQContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    FAQDetailActivity target = this.target;
    // target doubles as the bound flag: null means bindings were already cleared, and a second
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFAQTitle = null;
    target.tvTitle = null;
    target.tvFAQContent = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

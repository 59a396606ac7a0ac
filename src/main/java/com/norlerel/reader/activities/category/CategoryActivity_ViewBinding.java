/*
 * Finds the views of a CategoryActivity inside a given root view, stores them in the activity's
 * fields, and wires click handlers that forward to activity methods; unbind undoes both.
 * ButterKnife's Utils does each lookup, and the description string passed with it names the field
 * or method in the error raised when a required view is missing. Views that receive a listener are
 * also kept in this object's private View fields, so unbind can detach listeners even from views
 * the activity has no field for. The constructor binds once; unbind may then run exactly once.
 */
package com.norlerel.reader.activities.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.CustomTextView;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CategoryActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in; set back to null by unbind, which is how a second unbind is
   * detected.
   */
  private CategoryActivity target;

  /**
   * Each private View field holds a view that got a click listener, so unbind can clear that
   * listener and drop the reference.
   */
  private View rlSourceView;

  private View llFilterTypeView;

  private View llFilterTypeTitleView;

  private View sourceSelectTitleView;

  private View backView;

  private View reloadView;

  private View adCloseView;

  /**
   * source is the root searched for every id; lookups run in the order written, so the first
   * missing view stops the constructor before later fields or listeners are set.
   */
  public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.gvCategory = Utils.findRequiredViewAsType(source, R.id.gv_category, "field 'gvCategory'", PullToRefreshRecyclerView.class);
    target.rgFilterType = Utils.findRequiredViewAsType(source, R.id.rg_filter_type, "field 'rgFilterType'", RadioGroup.class);
    target.rbChapters = Utils.findRequiredViewAsType(source, R.id.rb_chapters, "field 'rbChapters'", RadioButton.class);
    target.rbHot = Utils.findRequiredViewAsType(source, R.id.rb_hot, "field 'rbHot'", RadioButton.class);
    target.rbUpdate = Utils.findRequiredViewAsType(source, R.id.rb_update, "field 'rbUpdate'", RadioButton.class);
    target.rbComplete = Utils.findRequiredViewAsType(source, R.id.rb_complete, "field 'rbComplete'", RadioButton.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    // A view that is both a field and a click target is found once as a plain View, cast for the
    // field, and that same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.rl_source, "field 'rlSource' and method 'clickToDismissSourceSelectView'");
    target.rlSource = Utils.castView(view, R.id.rl_source, "field 'rlSource'", RelativeLayout.class);
    rlSourceView = view;
    // The debouncing listener ignores clicks arriving before its reset runs, so a fast double tap
    // reaches clickToDismissSourceSelectView only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToDismissSourceSelectView();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter_type, "field 'llFilterType' and method 'dismissFilterTypeView'");
    target.llFilterType = Utils.castView(view, R.id.ll_filter_type, "field 'llFilterType'", LinearLayout.class);
    llFilterTypeView = view;
    // A tap on the filter panel itself closes it through dismissFilterTypeView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissFilterTypeView();
      }
    });
    target.lvSource = Utils.findRequiredViewAsType(source, R.id.lv_source, "field 'lvSource'", StickyListHeadersListView.class);
    target.tvSourceSelect = Utils.findRequiredViewAsType(source, R.id.tv_source_select, "field 'tvSourceSelect'", CustomTextView.class);
    target.tvFilterType = Utils.findRequiredViewAsType(source, R.id.tv_filter_type, "field 'tvFilterType'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.ll_filter_type_title, "field 'llFilterTypeTitle' and method 'toggleFilterType'");
    target.llFilterTypeTitle = Utils.castView(view, R.id.ll_filter_type_title, "field 'llFilterTypeTitle'", LinearLayout.class);
    llFilterTypeTitleView = view;
    // The filter title opens or closes the filter panel through toggleFilterType.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFilterType();
      }
    });
    target.rlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
    target.ivAdIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
    target.ivAdCover = Utils.findRequiredViewAsType(source, R.id.iv_ad_cover, "field 'ivAdCover'", ImageView.class);
    target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
    target.tvAdDesc = Utils.findRequiredViewAsType(source, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
    target.tvAdPlay = Utils.findRequiredViewAsType(source, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
    target.llAdChoice = Utils.findRequiredViewAsType(source, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
    // This view has a click method but no activity field, so the reference lives only in
    // sourceSelectTitleView.
    view = Utils.findRequiredView(source, R.id.ll_source_select_title, "method 'toggleSourceSelectDialog'");
    sourceSelectTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSourceSelectDialog();
      }
    });
    // Like the source title, the back, reload and ad-close views are click-only, each kept just in
    // its own private field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'reload'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ad_close, "method 'closeBottomBannerAd'");
    adCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeBottomBannerAd();
      }
    });
  }

  /**
   * Order matters: target is read into a local and the field cleared first, then the activity's
   * fields are nulled, then listeners are removed.
   */
  @Override
  public void unbind() {
    CategoryActivity target = this.target;
    // Calling unbind a second time lands here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity stop referencing the old view tree.
    target.tvTitle = null;
    target.gvCategory = null;
    target.rgFilterType = null;
    target.rbChapters = null;
    target.rbHot = null;
    target.rbUpdate = null;
    target.rbComplete = null;
    target.llEmpty = null;
    target.rlSource = null;
    target.llFilterType = null;
    target.lvSource = null;
    target.tvSourceSelect = null;
    target.tvFilterType = null;
    target.llFilterTypeTitle = null;
    target.rlAd = null;
    target.ivAdIcon = null;
    target.ivAdCover = null;
    target.tvAdTitle = null;
    target.tvAdDesc = null;
    target.tvAdPlay = null;
    target.llAdChoice = null;

    // Each listener captured the constructor's target parameter, so removing it stops these views
    // from keeping the activity reachable.
    rlSourceView.setOnClickListener(null);
    rlSourceView = null;
    llFilterTypeView.setOnClickListener(null);
    llFilterTypeView = null;
    llFilterTypeTitleView.setOnClickListener(null);
    llFilterTypeTitleView = null;
    sourceSelectTitleView.setOnClickListener(null);
    sourceSelectTitleView = null;
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    adCloseView.setOnClickListener(null);
    adCloseView = null;
  }
}

/*
 * Fills FullScreenADActivity's ten view fields from the layout and wires two click targets: the
 * random-manga image to clickRandom and the close icon to closeAd. unbind reverses this once,
 * nulling each field and detaching both listeners.
 */
package com.norlerel.reader.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.norlerel.reader.R;

public class FullScreenADActivity_ViewBinding implements Unbinder {
  private FullScreenADActivity target;

  private View randomView;

  private View closeView;

  public FullScreenADActivity_ViewBinding(final FullScreenADActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of another type fails during bind, before
    // initData runs.
    target.rlAdFullScreen = Utils.findRequiredViewAsType(source, R.id.rl_ad_full_screen, "field 'rlAdFullScreen'", RelativeLayout.class);
    target.ivAdIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
    target.mvFullScreen = Utils.findRequiredViewAsType(source, R.id.mv_full_screen, "field 'mvFullScreen'", MediaView.class);
    target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
    target.tvAdDesc = Utils.findRequiredViewAsType(source, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
    target.tvAdPlay = Utils.findRequiredViewAsType(source, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
    target.llAdChoice = Utils.findRequiredViewAsType(source, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
    // The random-manga view is both a field and a click target, so it is found once, then cast for
    // the field, and kept in randomView for unbind.
    view = Utils.findRequiredView(source, R.id.iv_random_manga, "field 'ivRandomManga' and method 'clickRandom'");
    target.ivRandomManga = Utils.castView(view, R.id.iv_random_manga, "field 'ivRandomManga'", ImageView.class);
    randomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRandom();
      }
    });
    target.ivRandomMangaEgg = Utils.findRequiredViewAsType(source, R.id.iv_random_manga_egg, "field 'ivRandomMangaEgg'", ImageView.class);
    target.ivRandomColoured = Utils.findRequiredViewAsType(source, R.id.iv_random_coloured, "field 'ivRandomColoured'", ImageView.class);
    // The close icon has no field; the listener is its only binding, so closeView is the sole
    // reference kept to it.
    view = Utils.findRequiredView(source, R.id.iv_close_full_screen_ad, "method 'closeAd'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeAd();
      }
    });
  }

  @Override
  public void unbind() {
    FullScreenADActivity target = this.target;
    // A null target means unbind already ran; a second call throws instead of failing on the
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAdFullScreen = null;
    target.ivAdIcon = null;
    target.mvFullScreen = null;
    target.tvAdTitle = null;
    target.tvAdDesc = null;
    target.tvAdPlay = null;
    target.llAdChoice = null;
    target.ivRandomManga = null;
    target.ivRandomMangaEgg = null;
    target.ivRandomColoured = null;

    // Listeners are cleared because each captures the activity and would keep it reachable through
    // the view.
    randomView.setOnClickListener(null);
    randomView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}

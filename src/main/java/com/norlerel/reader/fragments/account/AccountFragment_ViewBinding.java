/*
 * Connects AccountFragment's view fields and click methods to the views of its inflated layout.
 * The constructor finds each required view by id, stores it in the fragment's field, and gives it
 * a DebouncingOnClickListener that calls the matching fragment method. Views with a click method
 * but no field are still kept here, so their listeners can be removed later. BaseFragment keeps
 * this object as its Unbinder; unbind clears the fragment's fields and every listener, and a
 * second unbind throws.
 */
package com.norlerel.reader.fragments.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as already cleared.
   */
  private AccountFragment target;

  /**
   * Held only so unbind can take the listener off each clickable view.
   */
  private View avatarClickView;
  private View loginNameClickView;
  private View loginClickView;
  private View logoutClickView;
  private View upgradeClickView;
  private View feedbackClickView;
  private View aboutClickView;
  private View clearCacheClickView;

  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view has another type; the quoted text
    // names the field in that error.
    target.ivAccountAvatarBlur = Utils.findRequiredViewAsType(source, R.id.ivAccountAvatarBlur, "field 'ivAccountAvatarBlur'", SimpleDraweeView.class);
    View avatarView;
    // One lookup feeds both the field and the click listener, so the error text names both uses.
    target.ivAccountAvatar = Utils.castView(avatarView = Utils.findRequiredView(source, R.id.ivAccountAvatar, "field 'ivAccountAvatar' and method 'turnToAccount'"), R.id.ivAccountAvatar, "field 'ivAccountAvatar'", SimpleDraweeView.class);
    avatarClickView = avatarView;
    // The debouncing listener ignores a repeat click that arrives before clicks are re-enabled on
    // the main thread, so a quick double tap does not run the handler twice.
    avatarView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToAccount();
      }
    });
    View loginNameView;
    target.tvAccountLoginUserName = Utils.castView(loginNameView = Utils.findRequiredView(source, R.id.tvAccountLoginUserName, "field 'tvAccountLoginUserName' and method 'turnToSelectAccount'"), R.id.tvAccountLoginUserName, "field 'tvAccountLoginUserName'", TextView.class);
    loginNameClickView = loginNameView;
    loginNameView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToSelectAccount();
      }
    });
    target.tvSourceName = Utils.findRequiredViewAsType(source, R.id.tvSourceName, "field 'tvSourceName'", TextView.class);
    View loginView;
    target.tvAccountLogin = Utils.castView(loginView = Utils.findRequiredView(source, R.id.tvAccountLogin, "field 'tvAccountLogin' and method 'login'"), R.id.tvAccountLogin, "field 'tvAccountLogin'", ImageView.class);
    loginClickView = loginView;
    loginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    View logoutView;
    target.tvAccountLogout = Utils.castView(logoutView = Utils.findRequiredView(source, R.id.tvAccountLogout, "field 'tvAccountLogout' and method 'logout'"), R.id.tvAccountLogout, "field 'tvAccountLogout'", ImageView.class);
    logoutClickView = logoutView;
    logoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    // The upgrade, feedback, about and clear-cache views have no fragment field; only their click
    // listeners are bound.
    upgradeClickView = Utils.findRequiredView(source, R.id.tvUpgrade, "method 'checkUpgrade'");
    upgradeClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUpgrade();
      }
    });
    feedbackClickView = Utils.findRequiredView(source, R.id.tvFeedback, "method 'turnToFeedback'");
    feedbackClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToFeedback();
      }
    });
    aboutClickView = Utils.findRequiredView(source, R.id.tvAccountAbout, "method 'turnToAbout'");
    aboutClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToAbout();
      }
    });
    clearCacheClickView = Utils.findRequiredView(source, R.id.llClearCache, "method 'clearCache'");
    clearCacheClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // Reading target into a local and nulling the field first means any later call to unbind hits
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAccountAvatarBlur = null;
    target.ivAccountAvatar = null;
    target.tvAccountLoginUserName = null;
    target.tvSourceName = null;
    target.tvAccountLogin = null;
    target.tvAccountLogout = null;

    // Each anonymous listener captures the fragment, so clearing them stops the views from holding
    // it after unbind.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    loginNameClickView.setOnClickListener(null);
    loginNameClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    logoutClickView.setOnClickListener(null);
    logoutClickView = null;
    upgradeClickView.setOnClickListener(null);
    upgradeClickView = null;
    feedbackClickView.setOnClickListener(null);
    feedbackClickView = null;
    aboutClickView.setOnClickListener(null);
    aboutClickView = null;
    clearCacheClickView.setOnClickListener(null);
    clearCacheClickView = null;
  }
}

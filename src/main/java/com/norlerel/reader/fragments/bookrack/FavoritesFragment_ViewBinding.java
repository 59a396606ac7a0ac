/*
 * Connects a FavoritesFragment to its inflated layout. The constructor looks up six required views
 * by id and stores them in the fragment's fields, then attaches click handlers to two more views
 * that call randomMangaDetail and login. unbind undoes this once by nulling those fields and
 * removing the handlers; a second call throws.
 */
package com.norlerel.reader.fragments.bookrack;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshFooterGridView;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  /**
   * Kept only so that unbind can remove the click listener set in the constructor.
   */
  private View randomMangaView;

  private View loginView;

  public FavoritesFragment_ViewBinding(final FavoritesFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source lacks the id or the view has another type; the
    // quoted text names the field in that error.
    target.gvFavorites = Utils.findRequiredViewAsType(source, R.id.gvFavorites, "field 'gvFavorites'", PullToRefreshFooterGridView.class);
    target.tvMangaCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvMangaCount'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.llEmptyLogin = Utils.findRequiredViewAsType(source, R.id.ll_empty_login, "field 'llEmptyLogin'", LinearLayout.class);
    target.llEmptyCommon = Utils.findRequiredViewAsType(source, R.id.ll_empty_common, "field 'llEmptyCommon'", LinearLayout.class);
    target.ivRandomMangaEgg = Utils.findRequiredViewAsType(source, R.id.iv_random_manga_egg, "field 'ivRandomMangaEgg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_random_manga, "method 'randomMangaDetail'");
    randomMangaView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double tap
    // triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.randomMangaDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvFavorites = null;
    target.tvMangaCount = null;
    target.llEmpty = null;
    target.llEmptyLogin = null;
    target.llEmptyCommon = null;
    target.ivRandomMangaEgg = null;

    randomMangaView.setOnClickListener(null);
    randomMangaView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}

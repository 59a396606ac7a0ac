/*
 * Finds MainActivity's bound views in the given root view, stores them in the activity's
 * package-private fields, and attaches debounced click listeners that call mangaDelete and
 * mangaSelectAllToggle. The two clickable views are also kept here so that unbind can detach their
 * listeners. unbind nulls every field it set and may run only once.
 */
package com.norlerel.reader.activities.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.CustomTextView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listeners set below.
   */
  private View deleteView;
  private View selectAllToggleView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.rlAccount = Utils.findRequiredViewAsType(source, R.id.rlAccount, "field 'rlAccount'", RelativeLayout.class);
    target.llMangaEdit = Utils.findRequiredViewAsType(source, R.id.ll_manga_edit, "field 'llMangaEdit'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click method for this id, and the description names
    // both in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_manga_delete, "field 'tvMangaDelete' and method 'mangaDelete'");
    target.tvMangaDelete = Utils.castView(view, R.id.tv_manga_delete, "field 'tvMangaDelete'", CustomTextView.class);
    deleteView = view;
    // DebouncingOnClickListener drops clicks that come before the previous one has been handled,
    // so a double tap opens one delete dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mangaDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manga_select_all_toggle, "field 'tvMangaSelectAllToggle' and method 'mangaSelectAllToggle'");
    target.tvMangaSelectAllToggle = Utils.castView(view, R.id.tv_manga_select_all_toggle, "field 'tvMangaSelectAllToggle'", CustomTextView.class);
    selectAllToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mangaSelectAllToggle();
      }
    });

    // The order bookrack, mall, account fixes the tab index each icon stands for.
    target.ivBottoms = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.ivBookrack, "field 'ivBottoms'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivMall, "field 'ivBottoms'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivAccount, "field 'ivBottoms'", ImageView.class));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAccount = null;
    target.llMangaEdit = null;
    target.tvMangaDelete = null;
    target.tvMangaSelectAllToggle = null;
    target.ivBottoms = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    selectAllToggleView.setOnClickListener(null);
    selectAllToggleView = null;
  }
}

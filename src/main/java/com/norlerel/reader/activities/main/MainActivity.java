/*
 * Hosts the three bottom tabs (bookrack, mall, account) and the bookrack's download edit bar, and
 * hands tab clicks, Back presses and new intents to a MainPresenter. The presenter decides what to
 * do and calls back through MainView to mark the icons and swap fragments. Tab switching goes from
 * presenter.selectTab to setBottomSelected and then switchFragment, which adds each fragment the
 * first time its tab is chosen and hides the previous one in the same transaction. The edit bar's
 * select-all and delete buttons forward to the bookrack fragment, and updateDeleteState redraws
 * the bar from selection counts.
 */
package com.norlerel.reader.activities.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.fragments.account.AccountFragment;
import com.norlerel.reader.fragments.bookrack.BookrackFragment;
import com.norlerel.reader.fragments.mall.MallFragment;
import com.norlerel.reader.view.CustomTextView;
import com.norlerel.reader.view.DialogUtils;

import java.util.List;

public class MainActivity extends BaseActivity implements MainView {

    /**
     * Created in initData; the tab listeners, onKeyUp, onNewIntent and isBookrackShown all call
     * it, and onDestroy releases it.
     */
    private MainPresenter presenter;

    /**
     * Each fragment field stays null until its tab is first selected, when switchFragment creates
     * and adds it; the null checks in the other methods rely on that.
     */
    private BookrackFragment bookrackFragment;
    private MallFragment mallFragment;
    private AccountFragment accountFragment;

    /**
     * Ordered bookrack, mall, account, so a list index is the same tab position that selectTab and
     * switchFragment use.
     */
    @BindViews({R.id.ivBookrack, R.id.ivMall, R.id.ivAccount})
    List<ImageView> ivBottoms;

    @BindView(R.id.rlAccount)
    RelativeLayout rlAccount;

    @BindView(R.id.tv_manga_select_all_toggle)
    CustomTextView tvMangaSelectAllToggle;

    @BindView(R.id.tv_manga_delete)
    CustomTextView tvMangaDelete;

    @BindView(R.id.ll_manga_edit)
    LinearLayout llMangaEdit;

    @Override
    protected void onRelease() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        presenter = new MainPresenterImpl(this, this);
        presenter.init(getIntent());
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Each index is copied into a final local so the listener passes its own tab position; for
        // example the second icon always selects tab 1.
        for (int i = 0, size = ivBottoms.size(); i < size; i++) {
            final int position = i;
            ivBottoms.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectTab(position);
                }
            });
        }
        // The account area is a second click target for tab 2, the same tab as the third icon.
        rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectTab(2);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // presenter is only assigned in initData, so it is still null if the activity is destroyed
        // before that runs.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent goes through the same skip_type routing that init applies to the
        // launch intent.
        presenter.handleNewIntent(intent);
    }

    @Override
    public void setBottomSelected(int position) {
        // Exactly one icon ends up selected; a position outside 0 to 2 clears all three.
        for (int i = 0, size = ivBottoms.size(); i < size; i++) {
            if (i == position) {
                ivBottoms.get(i).setSelected(true);
            } else {
                ivBottoms.get(i).setSelected(false);
            }
        }
    }

    @Override
    public boolean isViewDestroyed() {
        return isActivityDestroyed();
    }

    /**
     * getCurrentTab reports 1 before any tab is chosen, so this is false until the bookrack tab is
     * selected.
     */
    public boolean isBookrackShown() {
        return 0 == presenter.getCurrentTab();
    }

    @Override
    public void switchFragment(int oldPosition, int newPosition) {
        // One transaction per call. When the same tab is chosen again, nothing is added to it and
        // it is never committed; the fragment only reloads its data. On the first call oldPosition
        // is -1, which matches no case in showFragment, so nothing is hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (newPosition) {
            case 0:
                if (bookrackFragment == null) {
                    bookrackFragment = new BookrackFragment();
                    transaction.add(R.id.rlMainBookrack, bookrackFragment, BookrackFragment.class.getSimpleName());
                }
                // Selecting the tab that is already showing refreshes it instead of switching.
                if (oldPosition == newPosition) {
                    bookrackFragment.loadData();
                } else {
                    showFragment(transaction, oldPosition, bookrackFragment);
                    bookrackFragment.onFragmentShown();
                }
                break;
            case 1:
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    transaction.add(R.id.rlMainMall, mallFragment, MallFragment.class.getSimpleName());
                }
                if (oldPosition == newPosition) {
                    mallFragment.loadData();
                } else {
                    showFragment(transaction, oldPosition, mallFragment);
                    mallFragment.onFragmentShown();
                }
                break;
            case 2:
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                    transaction.add(R.id.rlMainAccount, accountFragment, AccountFragment.class.getSimpleName());
                }
                if (oldPosition == newPosition) {
                    accountFragment.loadData();
                } else {
                    showFragment(transaction, oldPosition, accountFragment);
                    accountFragment.onFragmentShown();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the fragment at oldPosition, shows currentFragment and commits; any add queued by
     * switchFragment goes out in this same commit.
     */
    private void showFragment(FragmentTransaction transaction, int oldPosition, Fragment currentFragment) {
        switch (oldPosition) {
            case 0:
                if (bookrackFragment != null) {
                    transaction.hide(bookrackFragment);
                    bookrackFragment.onFragmentHidden();
                }
                break;
            case 1:
                if (mallFragment != null) {
                    transaction.hide(mallFragment);
                    mallFragment.onFragmentHidden();
                }
                break;
            case 2:
                if (accountFragment != null) {
                    transaction.hide(accountFragment);
                    accountFragment.onFragmentHidden();
                }
                break;
            default:
                break;
        }
        transaction.show(currentFragment);
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, at the cost of the change not being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the edit bar is showing, Back leaves edit mode and never reaches the
            // presenter's exit logic.
            if (llMangaEdit.getVisibility() == View.VISIBLE) {
                bookrackFragment.cancelDownloadEditing();
                return true;
            }
            // The presenter runs the press-twice-to-exit logic and always consumes the event.
            return presenter.handleKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust session tracking needs onResume and onPause paired with the activity lifecycle.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        Adjust.onPause();
        super.onPause();
    }

    @OnClick(R.id.tv_manga_select_all_toggle)
    void mangaSelectAllToggle() {
        // Does nothing until the bookrack fragment has been created.
        if (bookrackFragment != null) {
            bookrackFragment.toggleSelectAllDownloads();
        }
    }

    @Override
    public void showBookrackSaq() {
        if (bookrackFragment != null) {
            bookrackFragment.showSAQ();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no layout space; onKeyUp reads this visibility
     * to decide whether Back cancels editing.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            llMangaEdit.setVisibility(View.VISIBLE);
        } else {
            llMangaEdit.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_manga_delete)
    void mangaDelete() {
        // Deletion runs only on confirm; cancelling does nothing.
        DialogUtils.createConfirmDialog(this, getString(R.string.dlg_cancel), getString(R.string.dlg_confirm), getString(R.string.dlg_download_content_delete_manga),
                new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (bookrackFragment != null) {
                            bookrackFragment.deleteSelectedDownloads();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true).show();
    }

    /**
     * Example with 5 items: 0 selected disables delete and shows "select all"; 5 selected enables
     * delete and offers cancel; 3 selected enables delete and keeps "select all". The delete label
     * always shows the count.
     */
    public void updateDeleteState(int selectedNum, int itemNum) {
        if (selectedNum == 0) {
            tvMangaDelete.setEnabled(false);
            tvMangaSelectAllToggle.setText(R.string.download_select_all);
        } else {
            tvMangaDelete.setEnabled(true);
            if (selectedNum == itemNum) {
                tvMangaSelectAllToggle.setText(R.string.download_select_all_cancel);
            } else {
                tvMangaSelectAllToggle.setText(R.string.download_select_all);
            }
        }
        tvMangaDelete.setText(getString(R.string.download_select_delete, selectedNum));
    }
}

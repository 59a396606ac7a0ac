/*
 * Hosts a three-page pager of favorites, downloads and history, and passes lifecycle, tab-change
 * and toolbar events to whichever child page is current. The pager adapter creates each child
 * lazily and stores it in a field here, so every relay method null-checks that field before
 * calling it. A page-change listener uses currentTab as the page being left: that page gets the
 * hidden hook, the page being entered gets the shown hook, and the listener also sets whether the
 * manage icon is visible. Download editing runs both ways: the download page calls setManageMode
 * to lock paging, and the relay methods pass edit-bar actions back to it.
 */
package com.norlerel.reader.fragments.bookrack;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.view.CustomViewPager;
import com.norlerel.reader.view.util.PagerSlidingTabStrip;

public class BookrackFragment extends BaseFragment {
    /**
     * Its current item selects which child every relay targets: 0 is favorites, 1 is downloads and
     * 2 is history, matching the adapter's order.
     */
    @BindView(R.id.vpBook)
    CustomViewPager vpBook;
    @BindView(R.id.tbTop)
    PagerSlidingTabStrip tbTop;
    @BindView(R.id.ivManage)
    ImageView ivManage;
    @BindView(R.id.iv_saq_mark)
    View ivSAQMark;
    /**
     * Container of the SAQ entry; clicking it runs turnToSAQ, and among the shown code only
     * showSAQ makes it visible.
     */
    @BindView(R.id.fl_saq)
    View flSAQ;

    /**
     * The entry is marked read before the web page opens, so the next showSAQ call hides
     * ivSAQMark.
     */
    @OnClick
    void turnToSAQ() {
        PrefUtils.markSaqRead(getContext());
        startActivity(new Intent(getContext(), WebViewActivity.class)
                .putExtra("title", getString(R.string.sqo_web_title))
                .putExtra("url", PrefUtils.getSaqUrl(getContext())));
    }

    /**
     * The manage icon acts per tab. On downloads it toggles edit mode, and on history it asks to
     * clear the history. On favorites (tab 0, where the page listener makes the icon invisible) it
     * does nothing.
     */
    @OnClick
    void toggleManage() {
        if (vpBook == null) {
            return;
        }

        switch (vpBook.getCurrentItem()) {
            case 1:
                if (downloadFragment != null) {
                    downloadFragment.toggleEditing();
                }
                break;
            case 2:
                if (historyFragment != null) {
                    historyFragment.showClearHistoryDialog();
                }
                break;
        }
    }

    public void showSAQ() {
        flSAQ.setVisibility(View.VISIBLE);
        ivSAQMark.setVisibility(PrefUtils.isSaqRead(getContext()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Index of the last selected page, starting at 0. initViews opens the pager on it, and the
     * page listener reads it as the page being left before overwriting it.
     */
    private int currentTab = 0;

    /**
     * The download page calls this when editing starts or ends. While editing, swiping and tab
     * taps are both blocked, so the download page stays current. The icon becomes a close button,
     * which ends editing through toggleManage.
     */
    public void setManageMode(boolean manageMode) {
        if (manageMode) {
            vpBook.setCanScroll(false);
            tbTop.setCanScroll(false);
            tbTop.setTabClickable(false);
            ivManage.setImageResource(R.mipmap.ic_close);
        } else {
            vpBook.setCanScroll(true);
            tbTop.setCanScroll(true);
            tbTop.setTabClickable(true);
            ivManage.setImageResource(R.mipmap.ic_delete);
        }
    }

    /**
     * This relay and the three below let callers reach the download page without holding it; each
     * does nothing until the adapter has created that page.
     */
    public void toggleSelectAllDownloads() {
        if (downloadFragment != null) {
            downloadFragment.toggleSelectAll();
        }
    }

    public void refreshDownloads() {
        if (downloadFragment != null) {
            downloadFragment.refreshDownloads();
        }
    }

    /** The edit bar's delete button, confirmed. */
    public void deleteSelectedDownloads() {
        if (downloadFragment != null) {
            downloadFragment.deleteSelected();
        }
    }

    public void cancelDownloadEditing() {
        if (downloadFragment != null) {
            downloadFragment.cancelEditing();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookrack;
    }

    /**
     * Filled in by BookrackPagerAdapter.getItem and kept for this fragment's life so the relays
     * can reach the pages; each stays null until the pager first asks for that position.
     */
    private DownloadManagerFragment downloadFragment;
    private FavoritesFragment favoritesFragment;
    private HistoryFragment historyFragment;

    @Override
    protected void initViews() {
        vpBook.setAdapter(new BookrackPagerAdapter(getChildFragmentManager()));
        // With three pages, a limit of 2 keeps every page alive next to the current one, so a
        // child's views survive while another tab is shown.
        vpBook.setOffscreenPageLimit(2);
        vpBook.setCurrentItem(currentTab, false);
        tbTop.setViewPager(vpBook);
    }

    /** Tapping the bookrack tab again scrolls the current page back to the top. */
    @Override
    public void loadData() {
        if (vpBook == null) {
            return;
        }

        switch (vpBook.getCurrentItem()) {
            // Favorites reloads through its loadData, which scrolls its grid to the top; downloads
            // scroll directly.
            case 0:
                if (favoritesFragment != null) {
                    favoritesFragment.loadData();
                }
                break;
            case 1:
                if (downloadFragment != null) {
                    downloadFragment.scrollToTop();
                }
                break;
            case 2:
                if (historyFragment != null) {
                    historyFragment.loadData();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        // Children get the shown hook on pause, which starts the favorites egg animation, and the
        // hidden hook on resume.
        super.onPause();
        onFragmentShown();
        // When turnToSAQ opens the web page, this pause already sees the entry marked read, so the
        // mark is hidden by the time the user comes back.
        if (PrefUtils.isSaqEnabled(getContext())) {
            showSAQ();
        }
    }

    @Override
    public void onResume() {
        // Child hooks run before the super call here, the reverse of onPause().
        onFragmentHidden();
        super.onResume();
    }

    /**
     * Returns -1 when there is no view, or when the view is gone or detached. Callers comparing
     * this with a tab index then see no match.
     */
    public int getCurrentTabIndex() {
        return (vpBook != null) && !isViewGone() && !isDetached() ? vpBook.getCurrentItem() : -1;
    }

    @Override
    public void onFragmentShown() {
        if (vpBook == null) {
            return;
        }

        // Only the current page gets the hook; the page listener already told the other pages when
        // they were left.
        switch (vpBook.getCurrentItem()) {
            case 0:
                if (favoritesFragment != null) {
                    favoritesFragment.onFragmentShown();
                }
                break;
            case 1:
                if (downloadFragment != null) {
                    downloadFragment.onFragmentShown();
                }
                break;
            case 2:
                if (historyFragment != null) {
                    historyFragment.onFragmentShown();
                }
                break;
        }
    }

    @Override
    public void onFragmentHidden() {
        if (vpBook == null) {
            return;
        }

        // Mirrors onFragmentShown: only the page now current is told it is hidden.
        switch (vpBook.getCurrentItem()) {
            case 0:
                if (favoritesFragment != null) {
                    favoritesFragment.onFragmentHidden();
                }
                break;
            case 1:
                if (downloadFragment != null) {
                    downloadFragment.onFragmentHidden();
                }
                break;
            case 2:
                if (historyFragment != null) {
                    historyFragment.onFragmentHidden();
                }
                break;
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Nothing is relayed until both favorites and history exist, and currentTab then
                // keeps its old value because the update at the end is skipped.
                if ((historyFragment == null) || (favoritesFragment == null)) {
                    return;
                }
                // History loads lazily: loadDataIfReady is called each time its page is selected.
                if (arg0 == 2) {
                    historyFragment.loadDataIfReady();
                }

                // The page being left gets onFragmentHidden, and the page being entered gets
                // onFragmentShown. ivManage is hidden only on favorites.
                switch (arg0) {
                    case 0:
                        if (currentTab == 1) {
                            downloadFragment.onFragmentHidden();
                        } else if (currentTab == 2) {
                            historyFragment.onFragmentHidden();
                        }
                        favoritesFragment.onFragmentShown();
                        ivManage.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        if (currentTab == 0) {
                            favoritesFragment.onFragmentHidden();
                        } else if (currentTab == 2) {
                            historyFragment.onFragmentHidden();
                        }
                        downloadFragment.onFragmentShown();
                        ivManage.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (currentTab == 1) {
                            downloadFragment.onFragmentHidden();
                        } else if (currentTab == 0) {
                            favoritesFragment.onFragmentHidden();
                        }
                        historyFragment.onFragmentShown();
                        ivManage.setVisibility(View.VISIBLE);
                        break;
                }
                currentTab = arg0;
            }
        };
        // apply the state of the initially selected tab
        listener.onPageSelected(currentTab);
        tbTop.setOnPageChangeListener(listener);
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Supplies the pages in the fixed order favorites, downloads, history; every switch on a tab
     * index in this fragment relies on that order.
     */
    public class BookrackPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = new String[]{"Favorites", "Download", "History"};

        public BookrackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException from
            // the array.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * A stored child is reused, so repeated calls for one position return the same instance.
         * Only favorites has its presenter started here, and if the favorites view is not ready
         * yet, startPresenter just sets pendingStart and initViews starts it later.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (favoritesFragment == null) {
                        favoritesFragment = new FavoritesFragment();
                        favoritesFragment.startPresenter();
                    }
                    return favoritesFragment;
                case 1:
                    if (downloadFragment == null) {
                        downloadFragment = new DownloadManagerFragment();
                    }
                    return downloadFragment;
                case 2:
                    if (historyFragment == null) {
                        historyFragment = new HistoryFragment();
                    }
                    return historyFragment;
            }
            // Reached only for positions outside 0 to 2, which getCount never offers.
            return null;
        }
    }
}

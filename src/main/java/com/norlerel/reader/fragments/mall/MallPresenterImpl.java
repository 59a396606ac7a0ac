/*
 * Runs the three-tab mall pager. init reads the home type setting, installs the pager adapter on
 * the view and registers for changes to the source data. The adapter creates each tab's fragment
 * once and keeps it in a field. The presenter uses those fields to send shown, hidden and
 * load-data events to the tab the view reports or the caller selects. When source data changes,
 * the observer only sets a flag, and refreshIfChanged later rebuilds the pages and tabs. The first
 * page is a FeaturedFragment or a HotsFragment depending on the home type, and it is swapped when
 * that setting changes.
 */
package com.norlerel.reader.fragments.mall;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.norlerel.reader.activities.search.SearchActivity;
import com.norlerel.reader.activities.source.SourceSelectActivity;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.fragments.mall.featured.FeaturedFragment;
import com.norlerel.reader.fragments.mall.rank.RankFragment;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;

public class MallPresenterImpl implements MallPresenter {
    private MallPagerAdapter pagerAdapter;
    /**
     * Tab that last received onFragmentShown through selectTab; it starts at 0.
     */
    private int currentTab = 0;
    private BaseFragment featuredFragment;
    private BaseFragment latestFragment;
    private BaseFragment categoryFragment;
    /**
     * Set by the observer, then read and cleared by refreshIfChanged.
     */
    private boolean dataChanged = false;
    private MallView view;
    private Fragment parentFragment;
    private Context context;

    /**
     * Its handler ties change callbacks to the constructing thread's looper. Changes that arrive
     * after the view is gone are ignored.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewGone()) return;
            dataChanged = true;
        }
    };
    /**
     * Also fixes the page count at three. Pages 0, 1 and 2 map to the featured, latest and
     * category fields.
     */
    private String[] tabTitles = new String[]{"Featured", "Updated", "Category"};

    public MallPresenterImpl(Fragment parentFragment, MallView view) {
        this.parentFragment = parentFragment;
        this.context = parentFragment.getContext();
        this.view = view;
    }

    @Override
    public void selectTab(int newTab) {
        // The old tab is hidden before the new one is shown, and a fragment the adapter has not
        // created yet is skipped. Selecting the current tab hides it and then shows it again.
        switch (currentTab) {
            case 0:
                if (featuredFragment != null) featuredFragment.onFragmentHidden();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onFragmentHidden();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onFragmentHidden();
                break;
        }
        switch (newTab) {
            case 0:
                if (featuredFragment != null) featuredFragment.onFragmentShown();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onFragmentShown();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onFragmentShown();
                break;
        }
        currentTab = newTab;
    }

    @Override
    public void switchTab(int tabIndex) {
        // Only moves the view; this method sends no shown or hidden events itself.
        view.setCurrentTab(tabIndex);
    }

    @Override
    public void openSearch() {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void openSourceSelect() {
        parentFragment.startActivity(new Intent(context, SourceSelectActivity.class));
    }

    @Override
    public void init() {
        // The variant must be read before createPager, since getItem picks the first page's class
        // from it.
        variant = PrefUtils.getHomeType(context);
        createPager();
        // Registered with descendant notifications on, and it stays registered until
        // unregisterObserver runs.
        context.getContentResolver().registerContentObserver(ReaderDatabase.sourceUri, true, contentObserver);
    }

    /**
     * 创建pager的adapter
     */
    private void createPager() {
        // The child fragment manager makes the tab fragments belong to the parent fragment.
        pagerAdapter = new MallPagerAdapter(parentFragment.getChildFragmentManager());
        view.setPagerAdapter(pagerAdapter);
    }

    @Override
    public void loadCurrentTabData() {
        // Reads the tab from the view rather than from currentTab, so it follows the pager even
        // when selectTab was not called.
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.loadData();
                break;
            case 1:
                if (latestFragment != null) latestFragment.loadData();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.loadData();
                break;
        }
    }

    @Override
    public void notifyCurrentTabShown() {
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.onFragmentShown();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onFragmentShown();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onFragmentShown();
                break;
        }
    }

    @Override
    public void notifyCurrentTabHidden() {
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.onFragmentHidden();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onFragmentHidden();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onFragmentHidden();
                break;
        }
    }

    @Override
    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void refreshIfChanged() {
        // notifyDataSetChanged makes the pager ask getItemPosition for each page. The first-page
        // types answer POSITION_NONE, so those pages are re-instantiated.
        if (dataChanged) {
            pagerAdapter.notifyDataSetChanged();
            view.refreshTabs();
            dataChanged = false;
        }
    }

    public class MallPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public MallPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager remove and re-instantiate these pages on
            // notifyDataSetChanged; any other fragment keeps the default position.
            if (object instanceof FeaturedFragment
                    || object instanceof HotsFragment
                    || object instanceof LatestFragment
                    || object instanceof RankFragment)
                return POSITION_NONE;
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 第一页fragment在设置变化后需要重新建立
            if (position == 0) {
                // The superclass returns the fragment the fragment manager already holds when one
                // exists, so a fragment of the old variant can come back here and is replaced
                // below.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragment != null) {
                    String tag = fragment.getTag();
                    int newVariant = PrefUtils.getHomeType(context);
                    // For example, with variant 1 and a new home type 2, the FeaturedFragment is
                    // removed and a HotsFragment is added under the same tag, so the superclass
                    // finds the new one next time.
                    if (variant != newVariant) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.addToBackStack(null);
                        ft.remove(fragment);
                        if (newVariant == 1) {
                            fragment = new FeaturedFragment();
                        } else {
                            fragment = new HotsFragment();
                        }
                        // The field is updated as well, so tab events and getItem reach the new
                        // fragment.
                        featuredFragment = (BaseFragment) fragment;
                        ft.add(container.getId(), fragment, tag);
                        ft.attach(fragment);
                        ft.commit();
                        // Recording the new variant stops the swap from running again on the next
                        // instantiation.
                        variant = newVariant;
                    }
                }
                return fragment;
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Fragments are created once and cached, so later calls return the same
                    // instance. Any other position returns null.
                    if (featuredFragment == null) {
                        if (variant == 1) {
                            featuredFragment = new FeaturedFragment();
                        } else {
                            featuredFragment = new HotsFragment();
                        }
                    }
                    return featuredFragment;
                case 1:
                    if (latestFragment == null) {
                        latestFragment = new LatestFragment();
                    }
                    return latestFragment;
                case 2:
                    if (categoryFragment == null) {
                        categoryFragment = new CategoryFragment();
                    }
                    return categoryFragment;
                default:
                    return null;
            }
        }
    }

    /**
     * Home type the first page was built for: 1 means FeaturedFragment, and any other value means
     * HotsFragment.
     */
    public int variant = 1;
}

/*
 * Hosts the store tabs: a ViewPager joined to a tab strip, with search and source-selection
 * actions, and it passes all tab logic to a MallPresenter. initViews() builds the presenter and
 * then applies a tab switch that was requested before the presenter existed. Page selections,
 * resume and pause, and shown and hidden events are forwarded to the presenter. The presenter
 * pushes the pager adapter, the current tab and tab-title refreshes back through the MallView
 * methods.
 */
package com.norlerel.reader.fragments.mall;

import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.view.util.PagerSlidingTabStrip;

public class MallFragment extends BaseFragment implements MallView {
    @BindView(R.id.vpMall)
    ViewPager vpMall;
    @BindView(R.id.tbMallTop)
    PagerSlidingTabStrip tbMallTop;

    private MallPresenter presenter;

    private boolean isCreated = false;
    /**
     * Set by other code in the package when tab 1 is wanted before initViews has run; initViews
     * applies the switch once and resets the flag.
     */
    boolean pendingTabSelect = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void releaseResources() {
        if (presenter != null) {
            presenter.unregisterObserver();
        }
    }

    @OnClick(R.id.tvMallSearch)
    void turnToSearch() {
        presenter.openSearch();
    }

    @OnClick(R.id.ivSource)
    void turnToSelectSource() {
        presenter.openSourceSelect();
    }

    @Override
    protected void initViews() {
        presenter = new MallPresenterImpl(this, this);
        presenter.init();
        isCreated = true;
        // a tab switch requested before the presenter existed is applied now
        if (pendingTabSelect) {
            presenter.switchTab(1);
            pendingTabSelect = false;
        }
    }

    @Override
    public void loadData() {
        if (presenter != null) {
            // Null until initViews runs, so a loadData call that comes earlier is dropped.
            presenter.loadCurrentTabData();
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        tbMallTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (presenter != null) {
                    // Swipes and tab taps both reach this listener, so every page change is
                    // reported to the presenter.
                    presenter.selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setPagerAdapter(MallPresenterImpl.MallPagerAdapter pagerAdapter) {
        vpMall.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        vpMall.setOffscreenPageLimit(3);
        tbMallTop.setViewPager(vpMall);
    }

    @Override
    public int getCurrentTab() {
        // Returns tab 0 while the pager is not bound, so callers get a valid index before binding
        // or after unbind.
        if (vpMall != null) {
            return vpMall.getCurrentItem();
        } else {
            return 0;
        }
    }

    @Override
    public void setCurrentTab(int tab) {
        if (vpMall != null) {
            // Animates the page change. When the pager is not bound the request is dropped and is
            // not queued.
            vpMall.setCurrentItem(tab, true);
        }
    }

    @Override
    public void refreshTabs() {
        // Makes the tab strip read the pager adapter's titles again after they change.
        tbMallTop.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The super call runs first, then the shown hook (onFragmentShown, see MainActivity), then
        // the rebuild check.
        super.onResume();
        onFragmentShown();
        if (presenter != null) {
            // Runs after the shown notice, so the current tab is marked visible before the
            // presenter checks whether it must rebuild.
            presenter.refreshIfChanged();
        }
    }

    @Override
    public void onPause() {
        // The hidden hook (onFragmentHidden) runs before the super call, the reverse order of
        // onResume().
        onFragmentHidden();
        super.onPause();
    }

    @Override
    public void onFragmentShown() {
        if (presenter != null) {
            presenter.notifyCurrentTabShown();
        }
    }

    @Override
    public void onFragmentHidden() {
        if (presenter != null) {
            presenter.notifyCurrentTabHidden();
        }
    }
}

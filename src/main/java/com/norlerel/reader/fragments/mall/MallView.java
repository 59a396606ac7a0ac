/*
 * Operations the mall presenter calls on its tabbed screen.
 */
package com.norlerel.reader.fragments.mall;

interface MallView {
    void setCurrentTab(int position);

    int getCurrentTab();

    void setPagerAdapter(MallPresenterImpl.MallPagerAdapter adapter);

    boolean isViewGone();

    void refreshTabs();
}

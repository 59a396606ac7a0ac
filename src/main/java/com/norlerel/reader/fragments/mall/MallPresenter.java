package com.norlerel.reader.fragments.mall;

/**
 * Presenter of the mall tabs, as MallFragment calls it (MallPresenterImpl implements it).
 */
interface MallPresenter {
    void init();

    void unregisterObserver();

    void openSearch();

    void openSourceSelect();

    void switchTab(int tabIndex);

    void loadCurrentTabData();

    void selectTab(int newTab);

    void refreshIfChanged();

    /**
     * notifyCurrentTabShown and notifyCurrentTabHidden report visibility of the tab currently
     * selected.
     */
    void notifyCurrentTabShown();

    void notifyCurrentTabHidden();
}

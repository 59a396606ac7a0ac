/*
 * Callbacks the presenter uses to update the tabs, the fragments and the bookrack prompt.
 */
package com.norlerel.reader.activities.main;

public interface MainView {
    void setBottomSelected(int position);

    boolean isViewDestroyed();

    void switchFragment(int oldPosition, int newPosition);

    void showBookrackSaq();
}

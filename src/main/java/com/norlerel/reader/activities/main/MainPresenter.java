/*
 * Contract MainActivity calls for startup, intent routing, tab selection, Back handling and
 * cleanup.
 */
package com.norlerel.reader.activities.main;

import android.content.Intent;
import android.view.KeyEvent;

interface MainPresenter {
    void init(Intent intent);

    void handleNewIntent(Intent intent);

    void release();

    void selectTab(int position);

    int getCurrentTab();

    boolean handleKeyUp(int keyCode, KeyEvent event);
}

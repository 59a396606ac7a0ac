/*
 * Declares lifecycle hooks (attach, pause, detach), account actions and dialogs, and the
 * forwarding of activity results to the presenter.
 */
package com.norlerel.reader.fragments.account;

import android.content.Intent;

/**
 * What AccountFragment asks of its presenter.
 */
interface AccountPresenter {

	void attach();

	void detach();

	void pause();

	void selectAccount();

	void checkUpgrade();

	void showLogoutDialog();

	void showClearCacheDialog();

	void handleActivityResult(int requestCode, int resultCode, Intent data);
}

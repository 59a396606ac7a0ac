package com.norlerel.reader.fragments.account;

import android.net.Uri;

/**
 * What the presenter needs from the account screen.
 */
interface AccountView {

	void showUserInfo(String userName, Uri userIcon);
	
	void showSourceName(String sourceName);

	void showLoading();

	void hideLoading();

	/**
	 * True once the view is destroyed or the fragment is detached.
	 */
	boolean isViewGone();
	

}

/*
 * Does the account screen's work on behalf of an AccountView. It reads and clears login data in
 * PrefUtils, shows the logout and clear-cache confirmations, opens the account chooser and turns
 * its result into user info, and asks the server whether a newer app build exists. attach must run
 * before either dialog can show; it also registers a content observer that refreshes the source
 * name. Network replies reach the UI by posting to mainHandler. detach unregisters the observer,
 * clears and nulls the handlers and stops the worker thread, after which late replies are dropped.
 */
package com.norlerel.reader.fragments.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.account.AccountSelectActivity;
import com.norlerel.reader.model.ModelVersion;
import com.norlerel.reader.utils.AppInfo;
import com.norlerel.reader.utils.AppUpdater;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenterImpl implements AccountPresenter {

	private Fragment fragment;
	private Context context;
	private AccountView view;
	
	/**
	 * new Handler() binds to the looper of the constructing thread, the main thread, since the
	 * fragment builds the presenter in initViews.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Started in the constructor and stopped in detach.
	 */
	private Handler workerHandler;
	private HandlerThread workerThread;
	
	private Dialog logoutDialog;
	private Dialog clearCacheDialog;
	
	private boolean busy = false;
	private ReaderDatabase store;
	/**
	 * Its Handler also binds to the main looper, so onChange runs there and can touch views once
	 * isViewGone is ruled out.
	 */
	private ContentObserver accountObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(view.isViewGone()) return;
			view.showSourceName(PrefUtils.getSourceName(context));
		}
	};
	
	
	public AccountPresenterImpl(Fragment fragment, AccountView view) {
		this.fragment = fragment;
		this.view = view;
		this.context = fragment.getContext();
		// The thread is started before getLooper, which waits until the thread's looper is ready.
		workerThread = new HandlerThread("account", 1);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
	
	@Override
	public void attach() {
		store = ReaderDatabase.getInstance(context);
		// With notifyForDescendants true, changes on any uri under sourceUri also refresh the
		// name.
		context.getContentResolver().registerContentObserver(ReaderDatabase.sourceUri, true, accountObserver);
		view.showSourceName(PrefUtils.getSourceName(context));
		
		
		logoutDialog = DialogUtils.createConfirmDialog(context, "",
				context.getString(R.string.account_logout_confirm),
				context.getString(R.string.account_logout_warn),
				new DialogUtils.DialogListener() {
					@Override
					public void onConfirm() {
						// Logout empties the five stored login values, redraws as a visitor,
						// deletes remote favorites, then notifies favoriteUri so favorites
						// observers reload.
						PrefUtils.setUserName(context, "");
						PrefUtils.setUserAvatar(context, "");
						PrefUtils.setUserId(context, "");
						PrefUtils.setLoginType(context, "");
						PrefUtils.setUserToken(context, "");
						view.showUserInfo("", null);
						store.deleteRemoteFavorites();
						context.getContentResolver().notifyChange(ReaderDatabase.favoriteUri, null);
					}

					@Override
					public void onCancel() {

					}
				}, true);
		clearCacheDialog = DialogUtils.createConfirmDialog(context, "",
				context.getString(R.string.account_clear_cache_confirm),
				context.getString(R.string.account_clear_cache_content),
				new DialogUtils.DialogListener() {
					@Override
					public void onConfirm() {
						// Clears Fresco's memory and disk image caches.
						Fresco.getImagePipeline().clearCaches();
						ToastUtils.showToast(context, context.getString(R.string.account_clear_cache_success));
					}

					@Override
					public void onCancel() {

					}
				}, true);
		refreshUserInfo();
	}

	@Override
	public void checkUpgrade() {
		view.showLoading();
		MangaApi.getInstance(context).checkUpgrade(new HttpClient.ResultCallback() {
			@Override
			public void onSuccess(final String result) {
				// detach sets mainHandler to null, so a late reply after teardown is dropped here;
				// the handler is read once, as detach may null it on the main thread meanwhile.
				final Handler handler = mainHandler;
				if(view.isViewGone() || handler == null){
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(result);
							ModelVersion model = JsonUtils.fromJson(jsonObject.get("upgrade").toString(),
									ModelVersion.class);
							// A reply meant for another package name is skipped.
							if (AppInfo.getPackageName(context).equals(model.getPkgName())) {
								final int currentVersionCode = AppInfo.getVersionCode(context);
								view.hideLoading();
								// Example: server versionCode 12 with 11 installed opens the
								// upgrade dialog; with 12 installed the already-latest toast shows
								// instead.
								if (model.getVersionCode() > currentVersionCode) {
									// type 1 marks a forced update: cancelling it quits the app
									final boolean forceUpdate = model.getType() == 1;
									DialogUtils.createUpgradeDialog(context, context.getString(R.string.dlg_cancel),
											context.getString(R.string.upgrade_confirm), model.getMessage(),
											new DialogUtils.UpgradeDialogCallback() {
												@Override
												public void onCancel() {
													if (forceUpdate) {
														System.exit(0);
													}
												}

												@Override
												public void onConfirm(Dialog dialog, TextView positiveButton,
														TextView negativeButton) {
													// A forced update keeps the dialog open with the
													// button showing progress text, while a normal one
													// closes it; both start AppUpdater.
													if (model.getType() == 1) {
														positiveButton.setText(R.string.upgrading);
													} else {
														dialog.dismiss();
													}
													AppUpdater.upgrade(context, model.getUrl(), model.getPkgName(),
															model.getJumpType());
												}
											}, !forceUpdate).show();
								} else {
									ToastUtils.showToastRes(context, R.string.upgrade_is_lastest_version);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			@Override
			public void onError(int statusCode) {
				final Handler handler = mainHandler;
				if(view.isViewGone() || handler == null) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.hideLoading();
					}
				});
			}
			@Override
			public void onNoNetwork() {
				super.onNoNetwork();
				final Handler handler = mainHandler;
				if(view.isViewGone() || handler == null) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToastRes(context, R.string.error_no_network);
						view.hideLoading();
					}
				});
			}
		});
	}
	
	private void refreshUserInfo() {
		String userName = PrefUtils.getUserName(context);
		String userAvatar = PrefUtils.getUserAvatar(context);
		view.showUserInfo(userName, Uri.parse(userAvatar));
	}

	@Override
	public void selectAccount() {
		String userName = PrefUtils.getUserName(context);
		// The chooser opens only when no user is logged in; its request code 1 is matched in
		// handleActivityResult.
		if (TextUtils.isEmpty(userName)) {
			fragment.startActivityForResult(new Intent(context, AccountSelectActivity.class), 1);
		}
	}

	@Override
	public void showLogoutDialog() {
		if(logoutDialog != null){
			logoutDialog.show();
		}
	}
	
	@Override
	public void showClearCacheDialog() {
		if(clearCacheDialog != null){
			clearCacheDialog.show();
		}
	}
	
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String name = "";
				Uri uri = null;
				// Missing extras default to 1. Only status 1 reads name and uri, so any other
				// status leaves name empty and onLoginResult treats it as a failed login.
				int status = data.getIntExtra("status", 1);
				int loginType = data.getIntExtra("type", 1);
				if (status == 1) {
					name = data.getStringExtra("name");
					uri = data.getParcelableExtra("uri");
				}
				onLoginResult(loginType, name, uri);
			}
		}
	}

	@Override
	public void pause() {
	}


	@Override
	public void detach() {
		context.getContentResolver().unregisterContentObserver(accountObserver);
		if(mainHandler !=  null){
			// Passing null removes every pending runnable and message, so no queued UI update runs
			// after teardown.
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		if(workerHandler != null){
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if(workerThread != null){
			// quit stops the looper and discards messages still queued on the worker thread.
			workerThread.quit();
			workerThread = null;
		}
	}
	private void onLoginResult(int loginType, final String name, Uri imgUrl) {
		// An empty name shows the visitor layout and a failure toast; otherwise the user is shown,
		// a login event goes to both analytics SDKs, and a success toast shows.
		if (TextUtils.isEmpty(name)) {
			view.showUserInfo("", null);
			ToastUtils.showToastRes(context, R.string.toast_login_failed);
		} else {
			view.showUserInfo(name, imgUrl);
			Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
			com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context, "login", null);
			ToastUtils.showToastRes(context, R.string.toast_login_success);
		}
		// Notified on success and failure alike, so favorites views reload for the new login
		// state.
		context.getContentResolver().notifyChange(ReaderDatabase.favoriteUri, null);
	}

}

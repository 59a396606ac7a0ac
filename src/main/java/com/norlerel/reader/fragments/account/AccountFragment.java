/*
 * Account screen showing the user's name and avatar over a blurred copy of the avatar, the current
 * source name, login and logout icons, and entries for feedback, upgrade, about and clear cache.
 * Clicks forward to an AccountPresenter, which does the work and reports back through the
 * AccountView methods this fragment implements. The presenter is created and attached in initViews
 * and detached in releaseResources when the view is torn down. Login state comes from PrefUtils,
 * where an empty user name means a visitor.
 */
package com.norlerel.reader.fragments.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.account.AboutActivity;
import com.norlerel.reader.activities.account.FeedbackActivity;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.view.DialogUtils;

public class AccountFragment extends BaseFragment implements AccountView {

	@BindView(R.id.ivAccountAvatarBlur)
	SimpleDraweeView ivAccountAvatarBlur;
	@BindView(R.id.ivAccountAvatar)
	SimpleDraweeView ivAccountAvatar;
	@BindView(R.id.tvAccountLoginUserName)
	TextView tvAccountLoginUserName;
	@BindView(R.id.tvSourceName)
	TextView tvSourceName;
	@BindView(R.id.tvAccountLogin)
	ImageView tvAccountLogin;
	@BindView(R.id.tvAccountLogout)
	ImageView tvAccountLogout;
	private Dialog loadingDialog;

	/**
	 * Created in initViews, so it is null until the view exists; releaseResources checks for that,
	 * but the click and lifecycle methods assume it is set.
	 */
	private AccountPresenter presenter;

	@OnClick(R.id.ivAccountAvatar)
	void turnToAccount() {
		// Avatar and name taps take the same path; selectAccount opens the chooser only while no
		// user name is stored.
		turnToSelectAccount();
	}

	@OnClick(R.id.tvAccountLoginUserName)
	void turnToSelectAccount() {
		presenter.selectAccount();
	}

	@OnClick(R.id.tvFeedback)
	void turnToFeedback() {
		startActivity(new Intent(getContext(), FeedbackActivity.class));
	}

	@OnClick(R.id.tvUpgrade)
	void checkUpgrade() {
		presenter.checkUpgrade();
	}

	@OnClick(R.id.tvAccountAbout)
	void turnToAbout() {
		startActivity(new Intent(getContext(), AboutActivity.class));
	}

	@OnClick(R.id.llClearCache)
	void clearCache() {
		presenter.showClearCacheDialog();
	}

	@OnClick(R.id.tvAccountLogin)
	void login() {
		// The login icon reuses the chooser path; once logged in this icon is hidden and logout
		// shows instead.
		turnToSelectAccount();
	}
	
	@OnClick(R.id.tvAccountLogout)
	void logout(){
		presenter.showLogoutDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The presenter handles only its chooser request code 1 and ignores other results.
		presenter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void releaseResources() {
		if (presenter != null) {
			presenter.detach();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_account;
	}

	@Override
	protected void initViews() {
		
		presenter = new AccountPresenterImpl(this, this);
		presenter.attach();
		// One loading dialog per view; showLoading and hideLoading tolerate it being null, and
		// hideLoading only dismisses a showing dialog.
		loadingDialog = DialogUtils.createLoadingDialog(getContext());
	}

	@Override
	public void loadData() {

	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.pause();
		onFragmentShown();
		// Each pause re-reads the stored name and avatar and redraws the header, so a login or
		// logout made elsewhere shows up here.
		showUserInfo(PrefUtils.getUserName(getContext()), Uri.parse(PrefUtils.getUserAvatar(getContext())));
	}

	@Override
	public void showUserInfo(String userName, Uri userAvatar) {
		// Null or empty name gives the visitor layout: placeholder text on a stroked background,
		// cleared avatar, blur area filled with the main colour, login shown and logout hidden.
		// Otherwise the name sits on a transparent background with no padding and the avatar is
		// shown both sharp and blurred.
		if (TextUtils.isEmpty(userName)) {
			tvAccountLoginUserName.setText(R.string.account_visitor);
			tvAccountLoginUserName.setBackgroundResource(R.drawable.round_white_stroke);
			ivAccountAvatar.setImageURI("");
			ivAccountAvatarBlur.setImageResource(R.color.main);
			tvAccountLogin.setVisibility(View.VISIBLE);
			tvAccountLogout.setVisibility(View.GONE);
		} else {
			tvAccountLoginUserName.setText(userName);
			tvAccountLoginUserName.setBackgroundResource(R.color.transparent);
			tvAccountLoginUserName.setPadding(0, 0, 0, 0);
			ivAccountAvatar.setImageURI(userAvatar);
			loadAvatar(ivAccountAvatarBlur, userAvatar);
			tvAccountLogin.setVisibility(View.GONE);
			tvAccountLogout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showSourceName(String sourceName) {
		tvSourceName.setText(sourceName);
	}

	@Override
	public void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onFragmentShown() {
	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();
	}

	@Override
	public void onResume() {
		// Runs before the base call, so the resumed flag is still false inside onFragmentHidden.
		onFragmentHidden();
		super.onResume();
	}

	public static void loadAvatar(SimpleDraweeView draweeView, Uri uri) {
		if (uri != null) {
			// Fresco request that auto-rotates by EXIF and applies an iterative box blur of 3
			// iterations with radius 8; reusing the old controller lets the view swap images in
			// place. A null uri leaves the blurred view unchanged.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
					.setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(3, 8)).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController()).build();
			draweeView.setController(controller);
		}
	}
}

/*
 * Full-screen native ad: initData shows a non-cancelable loading dialog and requests an ad, and a
 * handler message closes the screen if it is still loading after 10 s. When the ad loads, its
 * title, body, icon, media and call to action fill the panel, which scales in. 6 s later the
 * random-manga images appear and the egg starts shaking every 4 s. Closing scales the panel out
 * and finishes; tapping the random manga finishes with RESULT_OK.
 */
package com.norlerel.reader.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.norlerel.reader.R;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.view.DialogUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class FullScreenADActivity extends BaseActivity {
    @BindView(R.id.rl_ad_full_screen)
    RelativeLayout rlAdFullScreen;
    @BindView(R.id.iv_ad_icon)
    ImageView ivAdIcon;
    @BindView(R.id.mv_full_screen)
    MediaView mvFullScreen;
    @BindView(R.id.tv_ad_title)
    TextView tvAdTitle;
    @BindView(R.id.tv_ad_desc)
    TextView tvAdDesc;
    @BindView(R.id.tv_ad_play)
    TextView tvAdPlay;
    @BindView(R.id.ll_ad_choice)
    LinearLayout llAdChoice;
    @BindView(R.id.iv_random_manga)
    ImageView ivRandomManga;
    @BindView(R.id.iv_random_manga_egg)
    ImageView ivRandomMangaEgg;
    @BindView(R.id.iv_random_coloured)
    ImageView ivRandomColoured;
    /**
     * Message codes: 1 is the load timeout, 2 reveals the random-manga images, and 11 shakes the
     * egg and re-posts itself, so it repeats until onRelease clears the queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Acts only if the dialog is still up, meaning no load or error arrived first;
                    // both of those dismiss it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        hideLoadingDialog();
                        finish();
                        ToastUtils.showToastRes(FullScreenADActivity.this, R.string.error_load_data);
                    }
                    break;
                case 2:
                    showRandomManga();
                    break;
                case 11:
                    shakeEgg();
                    // Example: with an ad loaded 2 s in, code 2 fires at 8 s, the first shake at
                    // 8.3 s, then at 12.3 s, 16.3 s and so on.
                    this.sendEmptyMessageDelayed(11, 4000);
                    break;
                default:
                    break;
            }
        }
    };
    private NativeAd nativeAd;
    private Dialog loadingDialog;

    /**
     * Squeezes the width from full to zero about the parent's horizontal center, leaving the
     * height unchanged; showAnimation does the reverse.
     */
    ScaleAnimation hideAnimation =  new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0.5f);
    ScaleAnimation showAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0.5f);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen_ad;
    }

    @OnClick(R.id.iv_close_full_screen_ad)
    void closeAd() {
        hideWithAnimation();
    }

    @Override
    protected void initData() {
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new DecelerateInterpolator(2));

        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator(4));

        // Non-cancelable so back cannot dismiss it; onKeyUp also swallows keys while it shows.
        loadingDialog = DialogUtils.createLoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadAd();
        // Ten-second timeout, handled as code 1.
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    protected void onRelease() {

        if (handler != null) {
            // Clears pending timeout, reveal and shake messages so none runs on a destroyed
            // screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void hideWithAnimation() {
        // The listener is set on each call, and finish waits until the scale-out ends so the panel
        // visibly closes first.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlAdFullScreen.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlAdFullScreen.startAnimation(hideAnimation);
    }

    public void showAd(NativeAd ad) {
        // Detaches any earlier view registration before binding this ad to the panel again.
        ad.unregisterView();
        tvAdTitle.setText(ad.getAdTitle());
        tvAdDesc.setText(ad.getAdBody());
        tvAdPlay.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), ivAdIcon);
        mvFullScreen.setNativeAd(ad);

        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        if (adChoicesView != null) {
            llAdChoice.setVisibility(View.VISIBLE);
            llAdChoice.removeAllViews();
            llAdChoice.addView(adChoicesView);
        } else {
            llAdChoice.setVisibility(View.GONE);
        }
        // Taps on these five views count as ad clicks, which reach onAdClicked and so close this
        // screen.
        final List<View> clickableViews = new ArrayList<>();
        clickableViews.add(tvAdPlay);
        clickableViews.add(mvFullScreen);
        clickableViews.add(ivAdIcon);
        clickableViews.add(tvAdTitle);
        clickableViews.add(tvAdDesc);
        ad.registerViewForInteraction(rlAdFullScreen, clickableViews);
        rlAdFullScreen.setVisibility(View.VISIBLE);
        rlAdFullScreen.startAnimation(showAnimation);
    }

    /**
     * Shows the loading dialog, then requests the ad with its icon and image cached; the
     * listener's load, error and click callbacks drive the rest of the screen.
     */
    private void loadAd() {
        showLoadingDialog();
        nativeAd = new NativeAd(this,
                getString(R.string.fan_placement_id_favourite_random));
        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on the ad closes this screen with no result set.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Callbacks can arrive after onDestroy; the flag set there keeps them away from
                // unbound views.
                if (isActivityDestroyed()) {
                    return;
                }
                hideLoadingDialog();
                ToastUtils.showToastRes(FullScreenADActivity.this, R.string.error_load_data);
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (isActivityDestroyed()) {
                    return;
                }
                hideLoadingDialog();
                // Code 2 is posted only from a successful load.
                showAd(nativeAd);
                handler.sendEmptyMessageDelayed(2, 6000);
            }
        });
        // Request an ad
        nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
    }

    private void shakeEgg() {
        // Wobbles the egg through alternating -10 and 10 degree turns, ending back at 0, within
        // one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivRandomMangaEgg, "rotation",
                0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0 ,-10, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator(1.5f));
        animator.start();
    }

    private void showRandomManga() {
        ivRandomManga.setVisibility(View.VISIBLE);
        ivRandomMangaEgg.setVisibility(View.VISIBLE);
        ivRandomColoured.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(11, 300);
    }

    @OnClick(R.id.iv_random_manga)
    void clickRandom() {
        // Only this path sets RESULT_OK; every other exit in this class leaves the default
        // canceled result.
        setResult(RESULT_OK);
        finish();
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While loading, key releases are consumed so the back key cannot close the screen before
        // the ad, an error or the timeout decides.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

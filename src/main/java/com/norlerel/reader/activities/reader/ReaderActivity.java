/*
 * Full-screen comic reader that shows a manga chapter's pages in one of three views: a vertical
 * scrolling list, a left-to-right pager or a right-to-left pager. Neighbouring chapters are loaded
 * as the reader nears either end of the loaded pages. The activity is the view for a ReaderControl
 * presenter: initData builds the presenter and asks it to load or fetch the start chapter, the
 * presenter calls back into showChapterLoaded, showLoadFailed and the status methods, and the
 * activity reads page models, item counts and brightness from it. getCurrentPosition is the one
 * shared source of the reading position for preloading, the header info, leaving and rotating.
 * Rotation is handled in place by swapping layouts, rebinding views and re-running setupDrawer,
 * afterInit and setupReadModePopup, with pendingChapterIndex carrying the position across.
 * Interstitial and banner ads are requested only while their preference marks are unset, with a
 * second network tried when the first one reports an error.
 */
package com.norlerel.reader.activities.reader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.adapter.ShareAdapter;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapterDetail;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.model.ShareItem;
import com.norlerel.reader.thread.LooperTaskScheduler;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ScreenUtil;
import com.norlerel.reader.utils.ShareUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.TypefaceManager;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.view.ChapterSelectListener;
import com.norlerel.reader.view.ClickLayerView;
import com.norlerel.reader.view.DialogUtils;
import com.norlerel.reader.view.ReaderGuideView;
import com.norlerel.reader.view.RecyclerViewPager;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.BannerAdListener;
import com.mobi.sdk.BannerView;
import com.mobi.sdk.InterstitialAd;
import com.mobi.sdk.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as ReaderView for the presenter, and while the reader is open it also sits in place as
 * the default uncaught exception handler, passing errors on to the handler it replaced.
 */
public class ReaderActivity extends BaseActivity implements ReaderView, Thread.UncaughtExceptionHandler {

    /**
     * Vertical reading mode: volume keys and tap zones scroll it in steps of 4/5 of the tap layer
     * height, and getCurrentPosition checks it first.
     */
    @BindView(R.id.lv_content)
    RecyclerView lvContent;
    /**
     * Tap layer over the pages that turns taps into previous, next, center and hide-menu events;
     * its measured height sets the scroll step and updateReadModeGuide sets its mode.
     */
    @BindView(R.id.rl_reader)
    ClickLayerView mControllerView;
    /**
     * Right-to-left pager whose item indices run opposite to vpContent, so any position moved
     * between the two is converted with itemCount - index - 1.
     */
    @BindView(R.id.vp_rtl_content)
    RecyclerViewPager vpRtlContent;
    @BindView(R.id.ll_progress)
    View toastProgress;
    @BindView(R.id.tv_progress_total)
    TextView tvProgressTotal;
    @BindView(R.id.tv_progress_current)
    TextView tvProgressCurrent;
    @BindView(R.id.tv_chapter)
    TextView tvChapter;
    @BindView(R.id.tv_chapter_progress)
    TextView tvChapterProgress;
    @BindView(R.id.tv_state_battery)
    TextView tvStatusBattery;
    @BindView(R.id.tv_state_time)
    TextView tvStatusTime;
    @BindView(R.id.tv_state_net)
    TextView tvStatusNet;
    /**
     * Shown only when the first chapter load fails; tapping it calls reload.
     */
    @BindView(R.id.llEmptyReader)
    View mEmptyView;
    @BindView(R.id.iv_status_battery)
    ImageView ivStatusBattery;
    /**
     * Holds the chapter list drawer on the right edge and is also the anchor view for the read
     * mode popup.
     */
    @BindView(R.id.dl_reader_main)
    DrawerLayout dlReaderMain;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Header and bottom bars switch between VISIBLE and INVISIBLE through the slide animations and
     * are never GONE; toggleHeader tests for INVISIBLE.
     */
    @BindView(R.id.ll_header)
    View mHeaderView;
    @BindView(R.id.fl_bottom)
    View mBottomView;
    /**
     * This slider sets window brightness over 0..255; showChapterInfo sets its range and afterInit
     * attaches its listener.
     */
    @BindView(R.id.sb_reader)
    SeekBar sbReader;
    @BindView(R.id.vp_content)
    RecyclerViewPager vpContent;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    /**
     * Inline brightness panel toggled by setBrightness and hidden by the other bottom-bar actions.
     */
    @BindView(R.id.ll_reader_brightness)
    LinearLayout llReaderBrightness;
    @BindView(R.id.rv_menu_chapters)
    RecyclerView rvMenuChapters;
    @BindView(R.id.tv_menu_chapters_info)
    TextView tvMenuChaptersInfo;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_menu_sort)
    ImageView ivMenuSort;
    /**
     * Gesture guide overlay that updateReadModeGuide shows once per mode and a tap hides.
     */
    @BindView(R.id.v_guide)
    ReaderGuideView vReaderGuide;

    private PopupWindow readModePopup;
    private PopupWindow brightnessPopup;
    /**
     * Built by setShareTargets and null until then, so showSharePopup does nothing before share
     * targets arrive.
     */
    private PopupWindow sharePopup;
    /**
     * Created anew on every initData run; most methods here read page models and the item count
     * from it, so it must exist before setupDrawer or any page callback.
     */
    private ReaderControl readerPresenter;
    private Animation topInAnim;
    private Animation topOutAnim;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    /**
     * 24-hour clock text for the status bar, for example 21:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private ChapterListAdapter chapterAdapter;
    private ModelMangaDetail mangaDetail;
    private Dialog loadingDialog;
    /**
     * Runs the delayed banner hide; onPause stops it.
     */
    private LooperTaskScheduler delayHandler;
    /**
     * Orientation the current layout was built for; onConfigurationChanged rebuilds the views only
     * when the new value differs.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Kept so the battery text can be redrawn on the views bound after a rotation.
     */
    private int batteryLevel = 0;
    private SeekBar brightnessSeekBar;
    private CheckBox autoBrightnessCheck;
    private LinearLayout portraitModeLayout;
    private LinearLayout landscapeModeLayout;
    /**
     * Item position in vpContent order, captured before a requested rotation and scrolled back to
     * by onConfigurationChanged once the new layout is bound.
     */
    private int pendingChapterIndex = 0;
    @BindView(R.id.bv_altamob)
    BannerView bvAltamob;
    @BindView(R.id.ll_fan_ad)
    LinearLayout llFanAd;
    AdView fanBottomBanner;

    InterstitialAd altamobInterstitial;
    com.facebook.ads.InterstitialAd fanInterstitial;

    /**
     * Set by the load callbacks; back() shows an interstitial only once its flag is true.
     */
    boolean altamobInterstitialReady = false;
    boolean fanInterstitialReady = false;
    /**
     * The handler that was the default before this activity took over; onRelease restores it and
     * uncaughtException passes errors to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;


    /**
     * Reads the manga, the start chapter and an optional preloaded chapter detail from the intent,
     * builds the presenter and UI helpers, starts the first load, then sets up ads, the exception
     * handler and tracking. It also runs again from the chapter picker with new extras.
     */
    @Override
    protected void initData() {
        // Read from the intent only once: on a rerun from the chapter picker the manga already
        // held is kept.
        if (mangaDetail == null) {
            mangaDetail = getIntent().getParcelableExtra("manga_detail");
        }
        // A missing extra defaults to chapter 1, and values below 1 are raised to 1, so 0 or -3
        // both become chapter 1.
        int chapter = getIntent().getIntExtra("manga_chapter", 1);
        if (chapter < 1) {
            chapter = 1;
        }
        // Optional preloaded detail; when present, no request is made for the start chapter.
        ModelChapterDetail chapterDetail = getIntent().getParcelableExtra("manga_chapter_detail");
        // The presenter must exist before setupDrawer, which calls setupAdapters on it, and before
        // setupReadModePopup, which sets its read mode.
        readerPresenter = new ReaderPresenter(this, this, mangaDetail);
        delayHandler = new LooperTaskScheduler(true);
        setupDrawer();
        setupReadModePopup();
        loadAnimations();
        // Runs after setupDrawer because setupDrawer replaces chapterAdapter with a new instance.
        chapterAdapter.setSelectedIndex(chapter);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        // Without a preloaded detail the chapter is fetched behind the loading dialog, which
        // showChapterLoaded or showLoadFailed later dismisses. With one, its pages are shown at
        // once.
        if (chapterDetail == null) {
            loadingDialog.show();
            readerPresenter.requestChapter(chapter, false, true);
        } else {
            readerPresenter.loadChapter(chapterDetail, chapter, false, true);
            // Only this preloaded path records the chapter as read here, under the detail's name.
            ReaderDatabase.getInstance(this).markChapterRead(mangaDetail, chapter, chapterDetail.getName());
        }

        // A saved landscape preference requests landscape, which leads to onConfigurationChanged
        // swapping in the landscape layout.
        if (PrefUtils.isLandscapeMode(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Requested only while the preference mark is unset; a successful load on either network
        // sets the mark, so later openings skip it.
        if (!PrefUtils.isReaderInterstitialMarked(this)) {
            altamobInterstitial = new InterstitialAd(this, getString(R.string.altamob_reader_interstitial));
            altamobInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onLoaded(AD ad, String s) {
                    altamobInterstitialReady = true;
                    PrefUtils.markReaderInterstitial(ReaderActivity.this);
                }

                @Override
                public void onShowed() {

                }

                @Override
                public void onError(ADError adError, String s) {
                    // fall back to the Facebook interstitial
                    fanInterstitial = new com.facebook.ads.InterstitialAd(ReaderActivity.this, getString(R.string.fan_reader_interstitial));
                    // Closing this fallback ad also leaves the reader, like onDismissed of the
                    // first one.
                    fanInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            exitReader();
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            fanInterstitialReady = true;
                            PrefUtils.markReaderInterstitial(ReaderActivity.this);
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError c) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }
                    });
                    fanInterstitial.loadAd();
                }

                // When the first network's ad was shown, leaving waits for it to close, because
                // back() does not call exitReader itself in that case.
                @Override
                public void onDismissed() {
                    exitReader();
                }

                @Override
                public void onClick() {

                }
            });
            altamobInterstitial.loadAd();
        }
        // The handler in place before the reader gets every error passed on, and is put back in
        // onRelease. initData runs again on a chapter pick, when the reader is already in place.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Runs on every initData call, so a chapter pick reports the events again.
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(this, "read", null);
    }

    /**
     * Creates a fresh chapter adapter and fills the right drawer with the manga title, chapter
     * count and chapter list. It also runs after each rotation to fill the newly bound drawer
     * views.
     */
    private void setupDrawer() {
        // Called before any drawer views are filled, and needs readerPresenter to be built
        // already.
        readerPresenter.setupAdapters();
        dlReaderMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        dlReaderMain.setScrimColor(getResources().getColor(R.color.reader_scrim));
        chapterAdapter = new ChapterListAdapter(this);
        if (mangaDetail != null) {
            tvTitle.setText(mangaDetail.getName());
            tvMenuTitle.setText(mangaDetail.getName());
            // For example, a manga with 120 chapters fills the label_chapter_count format with
            // 120.
            tvMenuChaptersInfo.setText(getString(R.string.label_chapter_count, mangaDetail.getChapters().size()));
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            chapterAdapter.setChapters(mangaDetail.getChapters());
            rvMenuChapters.setLayoutManager(layoutManager);
            rvMenuChapters.setAdapter(chapterAdapter);
        } else {
            // Without manga details the chapter adapter stays empty and the drawer is left
            // unfilled and disabled.
            dlReaderMain.setEnabled(false);
        }
    }

    /**
     * Builds the read mode popup, with its rotation and reading-mode radio groups, applies the
     * saved read mode to the presenter, and builds the brightness popup. It runs from initData and
     * again after a rotation, each time replacing both popups and their listeners.
     */
    private void setupReadModePopup() {
        View root = View.inflate(this, R.layout.layout_reader_mode_setting, null);
        // The popup holds two rotation blocks and shows only the one for the current orientation;
        // each block has one button that rotates and one that just closes the popup.
        portraitModeLayout = (LinearLayout) root.findViewById(R.id.layout_reader_mode_portrait);
        RadioGroup rdRotationMode = (RadioGroup) root.findViewById(R.id.read_mode_rotation);
        RadioButton rdPortrait = (RadioButton) root.findViewById(R.id.read_mode_portrait);
        RadioButton rdLandscape = (RadioButton) root.findViewById(R.id.read_mode_landscape);
        TypefaceManager.TYPEFACE.applyBold(rdPortrait);
        TypefaceManager.TYPEFACE.applyBold(rdLandscape);
        RadioGroup rdReadingMode = (RadioGroup) root.findViewById(R.id.read_mode);
        TypefaceManager.TYPEFACE.applyBold((RadioButton) root.findViewById(R.id.read_mode_horizontal));
        TypefaceManager.TYPEFACE.applyBold((RadioButton) root.findViewById(R.id.read_mode_rtl_horizontal));
        TypefaceManager.TYPEFACE.applyBold((RadioButton) root.findViewById(R.id.read_mode_vertical));

        landscapeModeLayout = (LinearLayout) root.findViewById(R.id.layout_reader_mode_landscape);
        RadioGroup rdRotationMode2 = (RadioGroup) root.findViewById(R.id.read_mode_rotation2);
        RadioButton rdPortrait2 = (RadioButton) root.findViewById(R.id.read_mode_portrait2);
        RadioButton rdLandscape2 = (RadioButton) root.findViewById(R.id.read_mode_landscape2);
        TypefaceManager.TYPEFACE.applyBold(rdPortrait2);
        TypefaceManager.TYPEFACE.applyBold(rdLandscape2);


        // Full screen width with a bottom slide-in animation; focusable, so it takes touches and
        // the back key.
        readModePopup = new PopupWindow(root, ScreenUtil.getScreenWidth(this), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        readModePopup.setTouchable(true);
        readModePopup.setOutsideTouchable(true);
        // An empty BitmapDrawable still gives the popup a background, which PopupWindow needs on
        // older platform versions for outside touches to dismiss it.
        readModePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        readModePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        readModePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every popup sets the screen dim back to fully opaque when it closes.
                // showSharePopup dims the screen to 0.4 while the share popup is shown.
                ScreenUtil.setBackgroundAlpha(ReaderActivity.this, 1.0f);
            }
        });

        // read modes: 0 horizontal, 1 vertical, 2 right-to-left horizontal
        if (PrefUtils.isLandscapeMode(this)) {
            // In landscape the presenter is put in mode 1, vertical, whatever was saved. The saved
            // mode is still checked in the radio group, so it comes back on return to portrait.
            portraitModeLayout.setVisibility(View.GONE);
            landscapeModeLayout.setVisibility(View.VISIBLE);
            readerPresenter.setReadMode(1);
            // check() runs before the change listener is attached further down, so restoring the
            // saved choice neither writes the preference again nor dismisses the popup.
            switch (PrefUtils.getReadMode(this)) {
                case 0:
                    rdReadingMode.check(R.id.read_mode_horizontal);
                    break;
                case 1:
                    rdReadingMode.check(R.id.read_mode_vertical);
                    break;
                case 2:
                    rdReadingMode.check(R.id.read_mode_rtl_horizontal);
                    break;
                default:
                    break;
            }
        } else {
            portraitModeLayout.setVisibility(View.VISIBLE);
            landscapeModeLayout.setVisibility(View.GONE);
            // In portrait the saved mode goes to the presenter; a stored value other than 0, 1 or
            // 2 leaves both the radios and the presenter mode untouched.
            switch (PrefUtils.getReadMode(this)) {
                case 0:
                    rdReadingMode.check(R.id.read_mode_horizontal);
                    readerPresenter.setReadMode(0);
                    break;
                case 1:
                    rdReadingMode.check(R.id.read_mode_vertical);
                    readerPresenter.setReadMode(1);
                    break;
                case 2:
                    rdReadingMode.check(R.id.read_mode_rtl_horizontal);
                    readerPresenter.setReadMode(2);
                    break;
                default:
                    break;
            }
        }
        rdPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readModePopup.dismiss();
            }
        });
        rdLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured before rotating because the new layout starts with
                // fresh views; onConfigurationChanged scrolls back to it.
                pendingChapterIndex = getCurrentPosition();
                // the right-to-left pager holds the pages in reverse order
                if (getRtlPager().getVisibility() == View.VISIBLE) {
                    // For example, with 30 items, right-to-left index 5 becomes 30 - 5 - 1 = 24 in
                    // vpContent order.
                    pendingChapterIndex = readerPresenter.getItemCount() - pendingChapterIndex - 1;
                }
                readModePopup.dismiss();
                // Acts only when portrait is the requested orientation. History is saved first
                // because the rotation rebuilds every view.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    readerPresenter.saveHistory();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    PrefUtils.setLandscapeMode(ReaderActivity.this, true);
                    portraitModeLayout.setVisibility(View.GONE);
                    landscapeModeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        rdPortrait2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the landscape button: it captures the position in vpContent order and
                // rotates to portrait only when landscape is the requested orientation.
                pendingChapterIndex = getCurrentPosition();
                if (getRtlPager().getVisibility() == View.VISIBLE) {
                    pendingChapterIndex = readerPresenter.getItemCount() - pendingChapterIndex - 1;
                }
                readModePopup.dismiss();
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    readerPresenter.saveHistory();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    PrefUtils.setLandscapeMode(ReaderActivity.this, false);
                    portraitModeLayout.setVisibility(View.VISIBLE);
                    landscapeModeLayout.setVisibility(View.GONE);
                }
            }
        });
        rdLandscape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readModePopup.dismiss();
            }
        });
        rdReadingMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each pick closes the popup, then stores the chosen mode and applies it to the
                // presenter, in that order.
                readModePopup.dismiss();
                switch (i) {
                    case R.id.read_mode_horizontal:
                        PrefUtils.setReadMode(ReaderActivity.this, 0);
                        readerPresenter.setReadMode(0);
                        break;
                    case R.id.read_mode_rtl_horizontal:
                        PrefUtils.setReadMode(ReaderActivity.this, 2);
                        readerPresenter.setReadMode(2);
                        break;
                    case R.id.read_mode_vertical:
                        PrefUtils.setReadMode(ReaderActivity.this, 1);
                        readerPresenter.setReadMode(1);
                        break;
                }
            }
        });

        // The brightness popup is 320 dp wide, for example 640 px at a density of 2.0.
        int width = DisplayUtils.dpToPx(this, 320.0f);
        View brightness = View.inflate(this, R.layout.layout_brightness_setting, null);
        brightnessSeekBar = (SeekBar) brightness.findViewById(R.id.sb_brightness);
        autoBrightnessCheck = (CheckBox) brightness.findViewById(R.id.cb_auto_brightness);
        TypefaceManager.TYPEFACE.applyBold(autoBrightnessCheck);

        brightnessPopup = new PopupWindow(brightness, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        brightnessPopup.setTouchable(true);
        brightnessPopup.setOutsideTouchable(true);
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        brightnessPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setBackgroundAlpha(ReaderActivity.this, 1.0f);
            }
        });

        // Set before the listener below is attached, so building the popup does not change the
        // window brightness.
        brightnessSeekBar.setProgress(readerPresenter.getBrightness());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Applies every progress change, programmatic ones included, to this window only;
                // progress 51 gives 51 / 255 = 0.2.
                Window window = getWindow();
                WindowManager.LayoutParams l = window.getAttributes();
                // progress 0..255 mapped to window brightness 0..1
                l.screenBrightness = (float) i * (1 / 255.0f);
                window.setAttributes(l);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging by hand clears the auto checkbox.
                autoBrightnessCheck.setChecked(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        autoBrightnessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking auto moves the slider back to the presenter's brightness, which fires
                // onProgressChanged and applies it to the window; unchecking changes nothing.
                if (b) {
                    brightnessSeekBar.setProgress(readerPresenter.getBrightness());
                }
            }
        });
        brightness.findViewById(R.id.iv_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessPopup.dismiss();
            }
        });
    }

    /**
     * If the first network's interstitial is ready it is shown and leaving waits for its close.
     * Otherwise the fallback interstitial is shown if it is ready, and exitReader is called right
     * away.
     */
    @OnClick(R.id.iv_back)
    public void back() {
        if (altamobInterstitial != null && altamobInterstitialReady) {
            altamobInterstitial.show();
        } else {
            if (fanInterstitial != null && fanInterstitialReady) {
                fanInterstitial.show();
            }
            exitReader();
        }
    }

    /**
     * Finishes with RESULT_OK and the current page's chapter index in the "speed" extra when a
     * page is in range; otherwise it finishes without setting a result.
     */
    private void exitReader() {
        Intent intent = new Intent();
        if (readerPresenter != null) {
            int position = getCurrentPosition();
            // With no items getCurrentPosition returns 0, and 0 < 0 fails, so no result is set.
            if (position >= 0 && position < readerPresenter.getItemCount()) {
                intent.putExtra("speed", readerPresenter.getPageModel(position).getChapterIndex());
                setResult(RESULT_OK, intent);
            } else {
                finish();
                return;
            }
        }
        finish();
    }

    /**
     * Back is handled on key up and consumed without calling super, so the default back handling
     * never finishes the activity directly and every exit goes through back() and its ad check.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Volume keys page the vertical list by 4/5 of the tap layer height; in the paged modes they
     * reach the default handling, so the system volume changes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (lvContent != null && mControllerView != null && lvContent.getVisibility() == View.VISIBLE) {
                    // Integer math with a height of 1003: -1003 / 5 * 4 = -200 * 4 = -800 px, the
                    // same size as the downward step.
                    lvContent.smoothScrollBy(0, -mControllerView.getMeasuredHeight() / 5 * 4);
                    return true;
                }
            }
            // VOLUME_UP with the list hidden falls through into this case, whose check fails the
            // same way, and ends at default.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (lvContent != null && mControllerView != null && lvContent.getVisibility() == View.VISIBLE) {
                    lvContent.smoothScrollBy(0, mControllerView.getMeasuredHeight() / 5 * 4);
                    return true;
                }
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Toggles the chapter drawer. When opening, it selects the chapter of the current page and
     * scrolls the list to it.
     */
    @OnClick(R.id.ll_chapters)
    void showChapters() {
        llReaderBrightness.setVisibility(View.GONE);
        if (dlReaderMain.isDrawerOpen(Gravity.RIGHT)) {
            dlReaderMain.closeDrawer(Gravity.RIGHT);
        } else {
            int position = getCurrentPosition();
            // The selection only moves when position is above 0. Position 0 keeps the chapter that
            // was selected before.
            if (position > 0 && position < readerPresenter.getItemCount()) {
                chapterAdapter.setSelectedIndex(readerPresenter.getPageModel(position).getChapterIndex());
            }
            dlReaderMain.openDrawer(Gravity.RIGHT);
            // Scrolls once the drawer is open so the selected chapter's row is in view.
            rvMenuChapters.scrollToPosition(chapterAdapter.findSelectedPosition());
        }
    }

    /**
     * Shows or hides the inline brightness panel.
     */
    @OnClick(R.id.ll_brightness)
    void setBrightness() {
        llReaderBrightness.setVisibility(llReaderBrightness.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the presenter to retry its load and restarts the header auto-hide timer.
     */
    @OnClick(R.id.ll_refresh)
    void refresh() {
        llReaderBrightness.setVisibility(View.GONE);
        readerPresenter.scheduleHideHeader();
        readerPresenter.retryLoad();
    }

    /**
     * Hides the header and opens the read mode popup at the bottom of the drawer layout, unless it
     * is already showing.
     */
    @OnClick(R.id.ll_setting)
    void setting() {
        llReaderBrightness.setVisibility(View.GONE);
        hideHeader();
        if (readModePopup != null && !readModePopup.isShowing()) {
            readModePopup.showAtLocation(dlReaderMain, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * A tap on the empty view after a failed first load asks the presenter to retry.
     */
    @OnClick(R.id.llEmptyReader)
    void reload() {
        readerPresenter.retryLoad();
    }

    @OnClick(R.id.v_guide)
    void hideGuideView() {
        vReaderGuide.setVisibility(View.GONE);
    }

    /**
     * Tests for INVISIBLE, the state the out animations leave. While a hide animation runs the
     * header is still VISIBLE, so a tap then starts the hide again rather than showing.
     */
    private void toggleHeader() {
        if (mHeaderView.getVisibility() == View.INVISIBLE)
            showHeader();
        else
            hideHeader();
    }

    /**
     * Detaches the list and pager listeners, releases the presenter, restores the exception
     * handler and destroys each ad object that was created.
     */
    @Override
    protected void onRelease() {
        lvContent.clearOnScrollListeners();
        vpContent.clearOnPageChangedListeners();
        vpContent.clearOnScrollListeners();
        vpRtlContent.clearOnPageChangedListeners();
        vpRtlContent.clearOnScrollListeners();
        readerPresenter.release();
        // Restores only while this activity is still the default, so a handler that other code
        // installed meanwhile stays.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }

        if (bvAltamob != null)
            bvAltamob.destroy();
        if (fanBottomBanner != null) {
            fanBottomBanner.destroy();
        }
        if (altamobInterstitial != null) {
            altamobInterstitial.destroy();
        }
        if (fanInterstitial != null) {
            fanInterstitial.destroy();
        }
    }

    @Override
    public RecyclerViewPager getHorizontalPager() {
        return vpContent;
    }

    @Override
    public RecyclerViewPager getRtlPager() {
        return vpRtlContent;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return lvContent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader;
    }

    /**
     * Writes the page counter for item now, for example pageIndex 2 of 20 gives "(3/20)" and
     * "3/20", and syncs the brightness slider over 0..255. Out of range it clears both texts and
     * sets the slider to 1 of 1.
     */
    public void showChapterInfo(int now) {
        if (now >= 0 && now < readerPresenter.getItemCount()) {
            ChapterPage pageModel = readerPresenter.getPageModel(now);
            tvChapter.setText("(" + (pageModel.getPageIndex() + 1) + "/" + pageModel.getTotalPages() + ")");
            sbReader.setMax(255);
            sbReader.setProgress(readerPresenter.getBrightness());
            tvChapterProgress.setText("" + (pageModel.getPageIndex() + 1) + "/" + pageModel.getTotalPages());
        } else {
            tvChapter.setText("");
            tvChapterProgress.setText("");
            sbReader.setMax(1);
            sbReader.setProgress(1);
        }
    }

    /**
     * Skips when the animations are not loaded yet or the header is already visible; otherwise
     * slides both bars in, schedules the presenter's auto-hide and refreshes the page info.
     */
    public void showHeader() {
        if (topInAnim == null || mHeaderView.getVisibility() == View.VISIBLE)
            return;
        mHeaderView.clearAnimation();
        mBottomView.clearAnimation();
        mHeaderView.startAnimation(topInAnim);
        mBottomView.startAnimation(bottomInAnim);
        readerPresenter.scheduleHideHeader();
        showChapterInfo(getCurrentPosition());
    }

    /**
     * Slides both bars out; they become INVISIBLE only when the out animations end.
     */
    @Override
    public void hideHeader() {
        if (topOutAnim == null || mHeaderView.getVisibility() == View.INVISIBLE)
            return;
        mHeaderView.clearAnimation();
        mBottomView.clearAnimation();
        mHeaderView.startAnimation(topOutAnim);
        mBottomView.startAnimation(bottomOutAnim);
    }

    /**
     * Maps the network type code to status text: 0 none, 1 Wi-Fi, 2 cellular. Any other code keeps
     * the previous text.
     */
    @Override
    public void updateNetworkState() {
        switch (NetworkUtils.getNetworkType(this)) {
            case 0:
                tvStatusNet.setText(R.string.label_status_no_internet);
                break;
            case 1:
                tvStatusNet.setText(R.string.label_status_wifi);
                break;
            case 2:
                tvStatusNet.setText(R.string.label_status_cellular);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateTime() {
        if (tvStatusTime != null && timeFormat != null) {
            tvStatusTime.setText(timeFormat.format(new Date()));
        }
    }

    /**
     * The level also goes to the battery image, whose drawable picks its state from it, for
     * example 45 for 45 percent.
     */
    @Override
    public void showBatteryLevel(int percent) {
        batteryLevel = percent;
        tvStatusBattery.setText(getString(R.string.label_status_battery, percent));
        ivStatusBattery.setImageLevel(percent);
    }

    @Override
    public void hideProgressToast() {
        toastProgress.setVisibility(View.GONE);
    }

    /**
     * Called by the presenter after a chapter load. On the first load it places all three views at
     * item chapterStart and shows its page info and the mode guide. Every load then checks for a
     * neighbouring chapter to preload and, while the banner mark is unset, starts the bottom
     * banner.
     */
    @Override
    public void showChapterLoaded(boolean firstLoad, int chapterStart) {
        loadingDialog.dismiss();
        mEmptyView.setVisibility(View.GONE);
        if (firstLoad) {
            vpContent.scrollToItem(chapterStart, false);
            // With 25 items and chapterStart 4, the right-to-left pager goes to item 25 - 4 - 1 =
            // 20.
            vpRtlContent.scrollToItem(readerPresenter.getItemCount() - chapterStart - 1, false);
            LinearLayoutManager layoutManager = (LinearLayoutManager) lvContent.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(chapterStart, 0);
            if (vpRtlContent.getVisibility() == View.VISIBLE) {
                // The page info uses the mirrored index when the right-to-left pager is the
                // visible view.
                showChapterInfo(readerPresenter.getItemCount() - chapterStart - 1);
            } else {
                showChapterInfo(chapterStart);
            }
            updateReadModeGuide();
        }
        // Runs after the views are positioned, so opening near a chapter edge at once asks for the
        // neighbouring chapter.
        preloadAround(getCurrentPosition());

        // Requested only while its preference mark is unset; a load on either network sets the
        // mark and hides the banner after 3 seconds.
        if (!PrefUtils.isReaderBannerMarked(this)) {
            bvAltamob.setAdUnidId(getString(R.string.altamob_reader_bottom_banner));
            bvAltamob.setVisibility(View.VISIBLE);
            bvAltamob.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoaded() {
                    PrefUtils.markReaderBanner(ReaderActivity.this);
                    scheduleAdHide(3000);
                }

                @Override
                public void onError(ADError adError, String s) {
                    // fall back to the Facebook banner
                    bvAltamob.setVisibility(View.GONE);
                    // The fallback banner is 50 dp tall and is added to llFanAd before loading.
                    fanBottomBanner = new AdView(ReaderActivity.this, getString(R.string.fan_reader_bottom_banner), AdSize.BANNER_HEIGHT_50);
                    fanBottomBanner.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            PrefUtils.markReaderBanner(ReaderActivity.this);
                            scheduleAdHide(3000);
                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError c) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }
                    });
                    llFanAd.addView(fanBottomBanner);
                    fanBottomBanner.loadAd();
                }
            });
            bvAltamob.loadAd();
        }
    }

    // loads the neighbouring chapter when the position gets within four pages of either end
    private void preloadAround(int position) {
        // This only runs when the position lies inside the loaded pages and isChapterLoadFailed is
        // false, so a failed load is not asked for again on every scroll.
        if (position >= 0 && position < readerPresenter.getItemCount() && !readerPresenter.isChapterLoadFailed()) {
            // Four-item margin: with 20 items, positions 16 to 19 count as the end and 0 to 3 as
            // the start. The end check is tried first, so with 6 items position 3 asks for the end
            // neighbour unless that side is already reached.
            ChapterPage pageModel = readerPresenter.getPageModel(position);
            int chapterStart = pageModel.getChapterIndex();
            // In the right-to-left pager the checks swap: near the high end it asks for
            // chapterStart - 1, and near the low end for chapterStart + 1. The second argument is
            // true for the following chapter and false for the preceding one.
            if (getRtlPager().getVisibility() == View.VISIBLE) {
                if (position >= readerPresenter.getItemCount() - 4 && !readerPresenter.isBookStartReached()) {
                    readerPresenter.requestChapter(chapterStart - 1, false, false);
                } else if (position <= 3 && !readerPresenter.isBookEndReached()) {
                    readerPresenter.requestChapter(chapterStart + 1, true, false);
                }
            } else {
                if (position >= readerPresenter.getItemCount() - 4 && !readerPresenter.isBookEndReached()) {
                    readerPresenter.requestChapter(chapterStart + 1, true, false);
                } else if (position <= 3 && !readerPresenter.isBookStartReached()) {
                    readerPresenter.requestChapter(chapterStart - 1, false, false);
                }
            }
        }
    }

    /**
     * Dismisses the loading dialog on every failure. Only a failed first load shows the empty view
     * and the network error toast; failed preloads stay silent.
     */
    @Override
    public void showLoadFailed(boolean firstLoad) {
        loadingDialog.dismiss();
        if (firstLoad) {
            mEmptyView.setVisibility(View.VISIBLE);
            ToastUtils.showToastRes(this, R.string.error_load_data_network);
        }
    }

    /**
     * Posts one task that hides both banners after delay milliseconds, but only when delayHandler
     * reports it is not running. The banners are only hidden here; onRelease destroys them.
     */
    private void scheduleAdHide(long delay) {
        if (!delayHandler.isRunning()) {
            delayHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bvAltamob != null)
                        bvAltamob.setVisibility(View.GONE);
                    if (fanBottomBanner != null)
                        fanBottomBanner.setVisibility(View.GONE);
                }
            }, delay);
        }
    }

    /**
     * Reads the position from the vertical list when it is visible, else from the right-to-left
     * pager when it is visible, else from the horizontal pager.
     */
    @Override
    public int getCurrentPosition() {
        int c;
        if (getRecyclerView() != null && getRecyclerView().getVisibility() == View.VISIBLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            c = layoutManager.findFirstVisibleItemPosition();
        } else if (getRtlPager() != null && getRtlPager().getVisibility() == View.VISIBLE) {
            c = getRtlPager().getCurrentItem();
        } else if (getHorizontalPager() != null) {
            c = getHorizontalPager().getCurrentItem();
        } else {
            c = 0;
        }
        // keep the position off the first and last item
        if (c <= 0) {
            c += 1;
        }
        // With 10 items, item 0 becomes 1 and item 9 becomes 8. With 2 items, 0 becomes 1 and then
        // drops back to 0. With none the result is 0 or -1, which the callers' range checks
        // reject.
        if (c >= readerPresenter.getItemCount() - 1) {
            c -= 1;
        }
        return c;
    }

    /**
     * Sets the held manga's favorite flag to match the presenter's result and closes the loading
     * dialog; the failure callback below leaves it false.
     */
    @Override
    public void showFavoriteAdded() {
        ToastUtils.showToastRes(this, R.string.label_add_favorite);
        mangaDetail.setFavorites(true);
        loadingDialog.dismiss();
    }

    @Override
    public void showFavoriteFailed() {
        ToastUtils.showToastRes(this, R.string.label_add_favorite_failed);
        loadingDialog.dismiss();
        mangaDetail.setFavorites(false);
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    /**
     * Gives the tap layer and the guide the mode code of the current layout: 4 for landscape, 2
     * for horizontal, 1 for vertical, 3 for right-to-left. These codes differ from the read mode
     * numbers. Each guide is shown only once, recorded in its own preference, and only when pages
     * exist.
     */
    @Override
    public void updateReadModeGuide() {
        if (PrefUtils.isLandscapeMode(this)) {
            mControllerView.setMode(4);
            vReaderGuide.setMode(4);
            if (readerPresenter.getItemCount() > 0 && !PrefUtils.isLandscapeGuideShown(this)) {
                vReaderGuide.setVisibility(View.VISIBLE);
                PrefUtils.setLandscapeGuideShown(this);
            }
        } else {
            switch (PrefUtils.getReadMode(this)) {
                case 0:
                    mControllerView.setMode(2);
                    vReaderGuide.setMode(2);
                    if (readerPresenter.getItemCount() > 0 && !PrefUtils.isHorizontalGuideShown(this)) {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        PrefUtils.setHorizontalGuideShown(this);
                    }
                    break;
                case 1:
                    mControllerView.setMode(1);
                    vReaderGuide.setMode(1);
                    if (readerPresenter.getItemCount() > 0 && !PrefUtils.isVerticalGuideShown(this)) {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        PrefUtils.setVerticalGuideShown(this);
                    }
                    break;
                case 2:
                    mControllerView.setMode(3);
                    vReaderGuide.setMode(3);
                    if (readerPresenter.getItemCount() > 0 && !PrefUtils.isRtlGuideShown(this)) {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        PrefUtils.setRtlGuideShown(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In animations make their bar VISIBLE when they start, and out animations make it INVISIBLE
     * when they end, so the bars stay visible through both slides. showHeader, hideHeader and
     * toggleHeader depend on these states.
     */
    private void loadAnimations() {
        topOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top_short);
        topInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top_short);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_short);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_short);
        topOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHeaderView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mHeaderView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Wires the tap zones, page and scroll listeners, the brightness slider, chapter sorting and
     * chapter picks. It runs after initData and again after a chapter pick or rotation, so the
     * page listeners are cleared before being added.
     */
    @Override
    protected void afterInit() {
        mControllerView.setOnLayerClickListener(new ClickLayerView.OnLayerClickListener() {
            // Each visible reading view moves back one step: the list scrolls up by 4/5 of the
            // layer height, the horizontal pager goes to the lower index and the right-to-left
            // pager to the higher one. At an edge the handler returns without moving.
            @Override
            public void onPreviousClick() {
                if (mHeaderView.getVisibility() == View.VISIBLE) {
                    hideHeader();
                }
                if (lvContent.getVisibility() == View.VISIBLE) {
                    int offset = -mControllerView.getMeasuredHeight() / 5 * 4;
                    lvContent.smoothScrollBy(0, offset);
                }
                if (vpContent.getVisibility() == View.VISIBLE) {
                    if (vpContent.getCurrentItem() == 0)
                        return;
                    vpContent.setCurrentItem(vpContent.getCurrentItem() - 1);
                }
                if (vpRtlContent.getVisibility() == View.VISIBLE) {
                    if (vpRtlContent.getCurrentItem() >= readerPresenter.getItemCount() - 1)
                        return;
                    vpRtlContent.setCurrentItem(vpRtlContent.getCurrentItem() + 1);
                }

            }

            // Mirror of the previous tap: the list scrolls down, the horizontal pager goes up one
            // index and the right-to-left pager down one, stopping at the last or first item.
            @Override
            public void onNextClick() {
                if (mHeaderView.getVisibility() == View.VISIBLE) {
                    hideHeader();
                }
                if (lvContent.getVisibility() == View.VISIBLE) {
                    int offset = mControllerView.getMeasuredHeight() / 5 * 4;
                    lvContent.smoothScrollBy(0, offset);
                }
                if (vpContent.getVisibility() == View.VISIBLE) {
                    if (vpContent.getCurrentItem() >= readerPresenter.getItemCount() - 1)
                        return;
                    vpContent.setCurrentItem(vpContent.getCurrentItem() + 1);
                }
                if (vpRtlContent.getVisibility() == View.VISIBLE) {
                    if (vpRtlContent.getCurrentItem() == 0)
                        return;
                    vpRtlContent.setCurrentItem(vpRtlContent.getCurrentItem() - 1);
                }
            }

            @Override
            public void onCenterClick() {
                toggleHeader();
            }

            @Override
            public void onHideMenu() {
                if (mHeaderView.getVisibility() == View.VISIBLE) {
                    hideHeader();
                }
            }
        });
        vpContent.clearOnPageChangedListeners();
        vpContent.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // The new position is clamped as in getCurrentPosition, so page 0 becomes 1,
                // before preloading and updating the counter; a page model of type 1 is reported
                // to the tap layer through markEndPage.
                mControllerView.resetState();
                if (newPosition <= 0)
                    newPosition += 1;
                if (newPosition >= readerPresenter.getItemCount() - 1)
                    newPosition -= 1;
                preloadAround(newPosition);
                if (newPosition >= 0 && newPosition < readerPresenter.getItemCount()) {
                    ChapterPage pageModel = readerPresenter.getPageModel(newPosition);
                    tvChapterProgress.setText("" + (pageModel.getPageIndex() + 1) + "/" + pageModel.getTotalPages());
                    if (pageModel.getType() == 1) {
                        mControllerView.markEndPage();
                    }
                } else {
                    tvChapterProgress.setText("");
                }
            }
        });
        vpRtlContent.clearOnPageChangedListeners();
        vpRtlContent.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // Same handling as the horizontal pager, applied to the right-to-left pager's own
                // indices.
                mControllerView.resetState();
                if (newPosition <= 0)
                    newPosition += 1;
                if (newPosition >= readerPresenter.getItemCount() - 1)
                    newPosition -= 1;
                preloadAround(newPosition);
                if (newPosition >= 0 && newPosition < readerPresenter.getItemCount()) {
                    ChapterPage pageModel = readerPresenter.getPageModel(newPosition);
                    tvChapterProgress.setText("" + (pageModel.getPageIndex() + 1) + "/" + pageModel.getTotalPages());
                    if (pageModel.getType() == 1) {
                        mControllerView.markEndPage();
                    }
                } else {
                    tvChapterProgress.setText("");
                }
            }
        });
        lvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Drops callbacks that arrive after the activity is destroyed.
                if (isDestroyed()) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getCurrentPosition();
                    // Images are only prefetched once scrolling stops. The onScrolled callback
                    // below only updates the counter text.
                    readerPresenter.prefetchImagesAround(position);
                    preloadAround(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll frame, so it only refreshes the page counter text.
                int position = getCurrentPosition();
                if (position >= 0 && position < readerPresenter.getItemCount()) {
                    ChapterPage pageModel = readerPresenter.getPageModel(position);
                    tvChapterProgress.setText("" + (pageModel.getPageIndex() + 1) + "/" + pageModel.getTotalPages());
                } else {
                    tvChapterProgress.setText("");
                }
            }
        });
        sbReader.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags change the window brightness; setProgress from showChapterInfo
                // arrives with fromUser false and is ignored.
                if (!b)
                    return;
                Window window = getWindow();
                WindowManager.LayoutParams l = window.getAttributes();
                l.screenBrightness = (float) i * (1 / 255.0f);
                window.setAttributes(l);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the slider keeps the header from auto-hiding; releasing it restarts the
                // timer.
                readerPresenter.cancelHideHeader();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                readerPresenter.scheduleHideHeader();
            }
        });
        ivMenuSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the order in which the drawer lists chapters.
                chapterAdapter.reverseChapters();
            }
        });
        chapterAdapter.setListener(new ChapterSelectListener() {
            @Override
            public void onChapterSelected(int chapterIndex) {
                if (dlReaderMain.isDrawerOpen(Gravity.RIGHT)) {
                    dlReaderMain.closeDrawer(Gravity.RIGHT);
                }
                // Picking a chapter rewrites the intent extras and runs initData and afterInit
                // again. This rebuilds the presenter, the popups and the listeners for the new
                // chapter. A preloaded chapter detail belongs to the first chapter, so it is
                // dropped and the picked chapter is fetched.
                getIntent().putExtra("manga_chapter", chapterIndex);
                getIntent().removeExtra("manga_chapter_detail");
                initData();
                afterInit();
            }
        });
    }

    @Override
    protected void onResume() {
            super.onResume();
    }

    /**
     * Saves the reading position first, then stops the delay scheduler and asks for both banners
     * to be hidden with no delay.
     */
    @Override
    protected void onPause() {
        readerPresenter.saveHistory();
        super.onPause();
        delayHandler.stop();
        scheduleAdHide(0);
    }

    /**
     * Handles rotation without recreating the activity. It removes listeners from the old views;
     * then, if the orientation changed, it swaps layouts, rebinds the views, refills the drawer,
     * rewires the listeners, sets the read mode and scrolls the new views to pendingChapterIndex.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (lvContent != null) {
            lvContent.clearOnScrollListeners();
        }
        if (vpContent != null) {
            vpContent.clearOnPageChangedListeners();
            vpContent.clearOnScrollListeners();
        }
        if (vpRtlContent != null) {
            vpRtlContent.clearOnPageChangedListeners();
            vpRtlContent.clearOnScrollListeners();
        }

        super.onConfigurationChanged(newConfig);

        // Only a change of orientation rebuilds the layout; other configuration changes stop here.
        if (newConfig.orientation == orientation)
            return;
        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The old ButterKnife binding is released before the new layout's views are bound into
            // the same fields.
            getBinding().unbind();
            setContentView(R.layout.activity_reader_landscape);
            setBinding(ButterKnife.bind(this));
            setupDrawer();
            afterInit();
            // Landscape always reads vertically; portrait goes back to the saved mode.
            readerPresenter.setReadMode(1);
        } else {
            getBinding().unbind();
            setContentView(R.layout.activity_reader);
            setBinding(ButterKnife.bind(this));
            setupDrawer();
            afterInit();
            readerPresenter.setReadMode(PrefUtils.getReadMode(this));
        }
        // Clamps to the last item: with 12 items a pending 15 becomes 11, and the right-to-left
        // pager then goes to 12 - 11 - 1 = 0.
        if (pendingChapterIndex >= readerPresenter.getItemCount()) {
            pendingChapterIndex = readerPresenter.getItemCount() - 1;
        }
        // The index in vpContent order goes straight to the horizontal pager and the list; the
        // right-to-left pager gets the mirrored index.
        vpContent.scrollToItem(pendingChapterIndex, false);
        vpRtlContent.scrollToItem(readerPresenter.getItemCount() - pendingChapterIndex - 1, false);
        LinearLayoutManager layoutManager = (LinearLayoutManager) lvContent.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(pendingChapterIndex, 0);
        // The status texts are redrawn because the new views start empty; the battery uses the
        // cached level.
        updateNetworkState();
        updateTime();
        showBatteryLevel(batteryLevel);
        showChapterInfo(pendingChapterIndex);
        // Runs last so the new popups and their radio states match the new orientation.
        setupReadModePopup();
    }

    /**
     * Passes errors on only when a previous handler was captured; the error then takes that
     * handler's course.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * Builds the share popup from the given targets, replacing any earlier one; showSharePopup
     * displays it.
     */
    @Override
    public void setShareTargets(List<ShareItem> shareItems) {
        View view = View.inflate(this, R.layout.layout_share_view, null);
        GridView gv = (GridView) view.findViewById(R.id.gv_share);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setBackgroundAlpha(ReaderActivity.this, 1.0f);
            }
        });
        final ShareAdapter shareAdapter = new ShareAdapter(this, shareItems);
        gv.setAdapter(shareAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                ShareItem shareItem = shareAdapter.getShareItem(i);
                // A target with an intent launches it, and a failed launch only prints the stack
                // trace. Intent-less targets other than the last share the manga name message
                // followed by the share URL.
                if (shareItem.getIntent() != null) {
                    try {
                        startActivity(shareItem.getIntent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (i == shareAdapter.getCount() - 1) {
                    // the last item copies the share link
                    JsonUtils.copyToClipboard(ReaderActivity.this, getString(R.string.share_url));
                    ToastUtils.showToastRes(ReaderActivity.this, R.string.account_share_copy_success);
                } else {
                    ShareUtils.shareText(ReaderActivity.this, getString(R.string.reader_share_content, mangaDetail.getName()) + getString(R.string.share_url));
                }
                // The popup closes after any item, whichever branch ran.
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });
    }

    /**
     * Shows the share popup at the bottom, raised by the strip below the visible frame: a decor
     * height of 1920 and a frame bottom of 1800 give a 120 px offset.
     */
    @Override
    public void showSharePopup() {
        if (sharePopup != null) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int screenHeight = getWindow().getDecorView().getHeight();
            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - frame.bottom);
            ScreenUtil.setBackgroundAlpha(this, 0.4f);
        }
    }
}

/*
 * Binds ReaderActivity's views and click handlers in the ButterKnife style. The constructor looks
 * up each required view in the source hierarchy by id, assigns it to the activity field, and
 * attaches debounced click listeners that call the activity's handler methods. The View references
 * held here exist so that unbind can remove those listeners later. unbind clears every bound field
 * and listener and works once; a second call throws IllegalStateException.
 */
package com.norlerel.reader.activities.reader;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.ClickLayerView;
import com.norlerel.reader.view.ReaderGuideView;
import com.norlerel.reader.view.RecyclerViewPager;
import com.mobi.sdk.BannerView;

public class ReaderActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind sets it to null, and that is how a repeated unbind is
     * detected.
     */
    private ReaderActivity target;

    /**
     * Only views that carry a click listener are kept, so unbind can detach them; views bound
     * without a listener are not stored here.
     */
    private View viewEmptyReader;
    private View viewGuide;
    private View viewBack;
    private View viewChapters;
    private View viewBrightness;
    private View viewRefresh;
    private View viewSetting;

    /**
     * Each lookup throws if its id is missing from source, so the layout must contain every id
     * below. The description string is used only in that error message.
     */
    public ReaderActivity_ViewBinding(ReaderActivity target, View source) {
        this.target = target;

        View view;
        // This view is both stored as mEmptyView and wired to reload, so tapping the empty-state
        // view calls reload.
        view = Utils.findRequiredView(source, R.id.llEmptyReader, "field 'mEmptyView' and method 'reload'");
        target.mEmptyView = view;
        viewEmptyReader = view;
        // The debouncing listener drops clicks that arrive before the main thread has finished
        // with the current one, so a fast double tap runs the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reload();
            }
        });
        // Typed lookups cast to the given class and throw, naming the field, if the view has a
        // different type.
        target.dlReaderMain = Utils.findRequiredViewAsType(source, R.id.dl_reader_main, "field 'dlReaderMain'", DrawerLayout.class);
        target.tvMenuTitle = Utils.findRequiredViewAsType(source, R.id.tv_menu_title, "field 'tvMenuTitle'", TextView.class);
        target.tvMenuChaptersInfo = Utils.findRequiredViewAsType(source, R.id.tv_menu_chapters_info, "field 'tvMenuChaptersInfo'", TextView.class);
        target.ivMenuSort = Utils.findRequiredViewAsType(source, R.id.iv_menu_sort, "field 'ivMenuSort'", ImageView.class);
        target.rvMenuChapters = Utils.findRequiredViewAsType(source, R.id.rv_menu_chapters, "field 'rvMenuChapters'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.mControllerView = Utils.findRequiredViewAsType(source, R.id.rl_reader, "field 'mControllerView'", ClickLayerView.class);
        // The raw view is looked up first and kept for its listener, while castView gives
        // vReaderGuide the typed reference; castView throws if the view is not a ReaderGuideView.
        view = Utils.findRequiredView(source, R.id.v_guide, "field 'vReaderGuide' and method 'hideGuideView'");
        target.vReaderGuide = Utils.castView(view, R.id.v_guide, "field 'vReaderGuide'", ReaderGuideView.class);
        viewGuide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hideGuideView();
            }
        });
        // mHeaderView, toastProgress and mBottomView are bound as plain View, so no type check is
        // made for them.
        target.mHeaderView = Utils.findRequiredView(source, R.id.ll_header, "field 'mHeaderView'");
        target.tvChapter = Utils.findRequiredViewAsType(source, R.id.tv_chapter, "field 'tvChapter'", TextView.class);
        target.toastProgress = Utils.findRequiredView(source, R.id.ll_progress, "field 'toastProgress'");
        target.tvProgressCurrent = Utils.findRequiredViewAsType(source, R.id.tv_progress_current, "field 'tvProgressCurrent'", TextView.class);
        target.tvProgressTotal = Utils.findRequiredViewAsType(source, R.id.tv_progress_total, "field 'tvProgressTotal'", TextView.class);
        target.mBottomView = Utils.findRequiredView(source, R.id.fl_bottom, "field 'mBottomView'");
        target.llReaderBrightness = Utils.findRequiredViewAsType(source, R.id.ll_reader_brightness, "field 'llReaderBrightness'", LinearLayout.class);
        target.sbReader = Utils.findRequiredViewAsType(source, R.id.sb_reader, "field 'sbReader'", SeekBar.class);
        target.ivSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
        // Three content containers, vpContent, vpRtlContent and lvContent, are all bound from the
        // same layout, so each of these ids must be present.
        target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", RecyclerViewPager.class);
        target.vpRtlContent = Utils.findRequiredViewAsType(source, R.id.vp_rtl_content, "field 'vpRtlContent'", RecyclerViewPager.class);
        target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", RecyclerView.class);
        target.tvChapterProgress = Utils.findRequiredViewAsType(source, R.id.tv_chapter_progress, "field 'tvChapterProgress'", TextView.class);
        target.tvStatusNet = Utils.findRequiredViewAsType(source, R.id.tv_state_net, "field 'tvStatusNet'", TextView.class);
        target.tvStatusTime = Utils.findRequiredViewAsType(source, R.id.tv_state_time, "field 'tvStatusTime'", TextView.class);
        target.tvStatusBattery = Utils.findRequiredViewAsType(source, R.id.tv_state_battery, "field 'tvStatusBattery'", TextView.class);
        target.ivStatusBattery = Utils.findRequiredViewAsType(source, R.id.iv_status_battery, "field 'ivStatusBattery'", ImageView.class);
        target.bvAltamob = Utils.findRequiredViewAsType(source, R.id.bv_altamob, "field 'bvAltamob'", BannerView.class);
        target.llFanAd = Utils.findRequiredViewAsType(source, R.id.ll_fan_ad, "field 'llFanAd'", LinearLayout.class);

        // The five ids from here on are bound only for their click handlers; none is assigned to
        // an activity field.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_chapters, "method 'showChapters'");
        viewChapters = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showChapters();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_brightness, "method 'setBrightness'");
        viewBrightness = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setBrightness();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_refresh, "method 'refresh'");
        viewRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refresh();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_setting, "method 'setting'");
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setting();
            }
        });
    }

    /**
     * Clears target first, so any later call fails at the guard. It then nulls every field the
     * constructor assigned and removes each listener, so the views no longer refer to the
     * activity.
     */
    @Override
    public void unbind() {
        ReaderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mEmptyView = null;
        target.dlReaderMain = null;
        target.tvMenuTitle = null;
        target.tvMenuChaptersInfo = null;
        target.ivMenuSort = null;
        target.rvMenuChapters = null;
        target.tvTitle = null;
        target.mControllerView = null;
        target.vReaderGuide = null;
        target.mHeaderView = null;
        target.tvChapter = null;
        target.toastProgress = null;
        target.tvProgressCurrent = null;
        target.tvProgressTotal = null;
        target.mBottomView = null;
        target.llReaderBrightness = null;
        target.sbReader = null;
        target.ivSetting = null;
        target.vpContent = null;
        target.vpRtlContent = null;
        target.lvContent = null;
        target.tvChapterProgress = null;
        target.tvStatusNet = null;
        target.tvStatusTime = null;
        target.tvStatusBattery = null;
        target.ivStatusBattery = null;
        target.bvAltamob = null;
        target.llFanAd = null;

        // The listeners are detached from the views before the references here are dropped,
        // because the views, not this object, hold the listeners.
        viewEmptyReader.setOnClickListener(null);
        viewEmptyReader = null;
        viewGuide.setOnClickListener(null);
        viewGuide = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewChapters.setOnClickListener(null);
        viewChapters = null;
        viewBrightness.setOnClickListener(null);
        viewBrightness = null;
        viewRefresh.setOnClickListener(null);
        viewRefresh = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
    }
}

/*
 * Connects SearchActivity's bound fields and click handlers to the views of its layout. The
 * constructor looks up each view by id through Butterknife's Utils, which throws when a required
 * view is missing or has the wrong type, and stores it in the activity's package-private fields.
 * Four views receive DebouncingOnClickListener wrappers that forward taps to clear, back, search
 * and closeBottomBannerAd. unbind undoes all of this and may run only once.
 */
package com.norlerel.reader.activities.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.stickygridheaders.StickyGridHeadersGridView;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View view) {
        this.target = target;
        // The description string names the field and is used in the error raised when the view is
        // missing or has the wrong type.
        target.mSearchText = Utils.findRequiredViewAsType(view, R.id.et_input, "field 'mSearchText'", EditText.class);
        // iv_clear serves both as a field and as a click target, so it is looked up once, then
        // cast for the field and used for the listener.
        View clear = Utils.findRequiredView(view, R.id.iv_clear, "field 'ivClear' and method 'clear'");
        target.ivClear = Utils.castView(clear, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        clearView = clear;
        clear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clear();
            }
        });
        target.mHistoryListView = Utils.findRequiredViewAsType(view, R.id.lv_history, "field 'mHistoryListView'", ListView.class);
        target.mResultGridView = Utils.findRequiredViewAsType(view, R.id.gv_result, "field 'mResultGridView'", StickyGridHeadersGridView.class);
        target.rlAd = Utils.findRequiredViewAsType(view, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
        target.ivAdIcon = Utils.findRequiredViewAsType(view, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
        target.ivAdCover = Utils.findRequiredViewAsType(view, R.id.iv_ad_cover, "field 'ivAdCover'", ImageView.class);
        target.tvAdTitle = Utils.findRequiredViewAsType(view, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
        target.tvAdDesc = Utils.findRequiredViewAsType(view, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
        target.tvAdPlay = Utils.findRequiredViewAsType(view, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
        target.llAdChoice = Utils.findRequiredViewAsType(view, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
        View back = Utils.findRequiredView(view, R.id.iv_back, "method 'back'");
        backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        View search = Utils.findRequiredView(view, R.id.tv_search, "method 'search'");
        searchView = search;
        search.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
            }
        });
        View closeBottomBannerAd = Utils.findRequiredView(view, R.id.iv_ad_close, "method 'closeBottomBannerAd'");
        adCloseView = closeBottomBannerAd;
        closeBottomBannerAd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeBottomBannerAd();
            }
        });
    }

    /**
     * Only views that received click listeners are kept here, so that unbind can detach those
     * listeners.
     */
    private View clearView;
    private View backView;
    private View searchView;
    private View adCloseView;

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A second call throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // The activity's bound fields are set to null, so it no longer holds these views.
        target.mSearchText = null;
        target.ivClear = null;
        target.mHistoryListView = null;
        target.mResultGridView = null;
        target.rlAd = null;
        target.ivAdIcon = null;
        target.ivAdCover = null;
        target.tvAdTitle = null;
        target.tvAdDesc = null;
        target.tvAdPlay = null;
        target.llAdChoice = null;
        // Each listener is removed before its reference is dropped, so the views no longer call
        // back into the activity.
        clearView.setOnClickListener(null);
        clearView = null;
        backView.setOnClickListener(null);
        backView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        adCloseView.setOnClickListener(null);
        adCloseView = null;
    }
}

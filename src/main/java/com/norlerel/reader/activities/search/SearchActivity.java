/*
 * Runs the search screen: a text box, a history list whose headers hold hot-search tags, a grouped
 * result grid and a bottom native ad banner. Every way of starting a search (keyboard action,
 * search button, history row, hot tag, result footer) goes through performSearch, which hands the
 * trimmed key to SearchPresenterImpl. The presenter answers through the SearchView callbacks:
 * showHistory, showHotSearches, hideHistory, showResults, showAd and hideAd. initData must build
 * the header views and adapters before creating the presenter, because the presenter immediately
 * calls back into them. searchType carries a type from the launching intent into the first search
 * only.
 */
package com.norlerel.reader.activities.search;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAd;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.SearchHistory;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.TypefaceManager;
import com.norlerel.reader.view.DialogUtils;
import com.norlerel.reader.view.flowlayout.FlowLayout;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;
import com.norlerel.reader.view.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView {

    @BindView(R.id.et_input)
    EditText mSearchText;

    @BindView(R.id.iv_clear)
    ImageView ivClear;

    @BindView(R.id.lv_history)
    ListView mHistoryListView;

    @BindView(R.id.gv_result)
    StickyGridHeadersGridView mResultGridView;

    @BindView(R.id.rl_ad)
    RelativeLayout rlAd;
    @BindView(R.id.iv_ad_icon)
    ImageView ivAdIcon;
    @BindView(R.id.iv_ad_cover)
    ImageView ivAdCover;
    @BindView(R.id.tv_ad_title)
    TextView tvAdTitle;
    @BindView(R.id.tv_ad_desc)
    TextView tvAdDesc;
    @BindView(R.id.tv_ad_play)
    TextView tvAdPlay;
    @BindView(R.id.ll_ad_choice)
    LinearLayout llAdChoice;

    /**
     * Footer of the result grid. Tapping it searches again, and showResults makes it visible only
     * when called with first set to false.
     */
    private View footerView;
    /**
     * Empty-result message, attached as a grid header so it can be toggled without changing the
     * adapter.
     */
    private View emptyView;
    private View historyHeaderView;
    private ImageView clearHistoryButton;
    /**
     * Header holding the hot tag layout and its change link; it is the first header of the history
     * list.
     */
    private View hotHeaderView;
    private TagFlowLayout hotTagLayout;
    private TextView hotChangeView;

    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;
    private HotSearchAdapter hotAdapter;

    private SearchPresenter presenter;
    /**
     * Type sent with the next search. It is read from the intent's "type" extra (default 1) and
     * reset to 1 after each search. For example, an intent with type 2 sends 2 on the first search
     * and 1 on every later one.
     */
    private int searchType = 1;
    private Dialog loadingDialog;

    /**
     * Scales the width from full to zero while the height stays at full, pivoting on the centre of
     * the parent, so the ad banner folds in toward the middle.
     */
    ScaleAnimation hideAnimation = new ScaleAnimation(1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    /**
     * The reverse of hideAnimation: the width grows from zero to full around the same centre
     * pivot.
     */
    ScaleAnimation showAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onRelease() {
        // The presenter drops its pending posted callbacks, so no search result reaches this
        // screen after release.
        presenter.release();
    }

    @Override
    protected void initData() {
        footerView = View.inflate(this, R.layout.layout_search_result_footer, null);
        mResultGridView.addFooterView(footerView);
        emptyView = View.inflate(this, R.layout.layout_search_empty, null);
        // The empty view is added as a header, so the grid's header count includes it.
        mResultGridView.addHeaderView(emptyView);
        historyHeaderView = View.inflate(this, R.layout.layout_search_history_header, null);
        clearHistoryButton = (ImageView) historyHeaderView.findViewById(R.id.tv_history_clear);
        hotHeaderView = View.inflate(this, R.layout.layout_search_history_hot, null);
        hotTagLayout = (TagFlowLayout) hotHeaderView.findViewById(R.id.tfl_search_hot);
        hotChangeView = (TextView) hotHeaderView.findViewById(R.id.tv_hot_change);

        hotAdapter = new HotSearchAdapter(this);
        hotTagLayout.setAdapter(hotAdapter);

        // The headers are added before setAdapter, which keeps header positions counted in the list
        // indices used by the item click listener.
        mHistoryListView.addHeaderView(hotHeaderView);
        mHistoryListView.addHeaderView(historyHeaderView);
        historyAdapter = new SearchHistoryAdapter(this);
        mHistoryListView.setAdapter(historyAdapter);

        resultAdapter = new SearchResultAdapter(this);
        mResultGridView.setAdapter(resultAdapter);

        // This must exist before performSearch further down, which shows it when a key arrives in
        // the intent.
        loadingDialog = DialogUtils.createLoadingDialog(this);

        // The presenter is created only after every adapter and header view exists. loadHistory
        // calls showHistory and then showHotSearches straight away, and both touch historyAdapter,
        // hotAdapter and the header views.
        presenter = new SearchPresenterImpl(this, this);
        presenter.loadHistory();

        //load key if exists
        String query = getIntent().getStringExtra("search_key");
        searchType = getIntent().getIntExtra("type", 1);
        TypefaceManager.TYPEFACE.applyBold(mSearchText);
        if (!TextUtils.isEmpty(query)) {
            // A key passed in the intent is searched at once, so the soft keyboard is kept hidden
            // instead of opening over the results.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mSearchText.setText(query);
            mSearchText.setSelection(mSearchText.getText().length());
            // The clear icon is shown directly here because the text watcher that normally toggles
            // it is only attached in afterInit.
            ivClear.setVisibility(View.VISIBLE);
            performSearch(true);
        }
        initAnimations();
    }

    /**
     * Both animations last 500 ms. The hide animation uses a stronger deceleration factor (4
     * against 2), so it slows down more sharply towards its end.
     */
    private void initAnimations() {
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new DecelerateInterpolator(2));
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new DecelerateInterpolator(4));
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_search)
    void search() {
        performSearch(true);
    }

    @OnClick(R.id.iv_clear)
    void clear() {
        // Once the watcher from afterInit is attached, emptying the text also hides ivClear
        // through onTextChanged.
        mSearchText.getText().clear();
    }

    /**
     * Input that is blank after trimming returns before the loading dialog is shown. Otherwise the
     * dialog stays up until showResults dismisses it, which the presenter calls on success, error
     * and no-network alike. The first flag is passed through to the presenter, which uses it to
     * choose the source id and the footer visibility.
     */
    private void performSearch(boolean first) {

        if (mSearchText.getText().toString().trim().length() == 0) {
            return;
        }

        JsonUtils.hideKeyboard(this, mSearchText);
        loadingDialog.show();
        presenter.search(mSearchText.getText().toString().trim(), first, searchType);
        // The reset happens after the call, so a type taken from the intent reaches exactly one
        // search.
        searchType = 1;
    }

    @Override
    protected void afterInit() {

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(true);
                }
                // Returning false lets the editor's own handling of the action continue after the
                // search starts.
                return false;
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is based on the trimmed text, so input of only spaces still hides the
                // clear icon.
                ivClear.setVisibility(mSearchText.getText().toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions count the header views first. With both headers attached,
                // position 2 gives index 0, and positions 0 or 1 give negative indices that are
                // ignored. After showHistory detaches the history header, only one header is
                // counted.
                int index = position - mHistoryListView.getHeaderViewsCount();
                if (index < 0 || index >= historyAdapter.getCount()) return;

                mSearchText.setText(historyAdapter.getItemAt(index).getName());
                mSearchText.setSelection(mSearchText.getText().length());
                performSearch(true);
            }
        });

        hotTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag position indexes straight into the page currently held by hotAdapter,
                // because the tag layout has no headers.
                mSearchText.setText(hotAdapter.getHotSearch(position).getName());
                mSearchText.setSelection(mSearchText.getText().length());
                performSearch(true);
                return true;
            }
        });

        hotChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Each call moves on to the next page of seven hot terms, wrapping back to the
                    // first page after the last one.
                    presenter.loadHot();
                }
            }
        });

        mResultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks whose position falls outside the result adapter's range are ignored.
                if (position < 0 || position >= resultAdapter.getCount()) return;

                Latest book = resultAdapter.getLatest(position);

                if (book != null) {
                    // Opens the details screen for the tapped result, passing its manga id.
                    startActivity(
                            new Intent(SearchActivity.this, DetailsActivity.class)
                                    .putExtra("event_source", 8)
                                    .putExtra("manga_id", book.getMangaId())
                    );
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(true);
            }
        });

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is wiped only from onConfirm; cancelling leaves it unchanged.
                DialogUtils.createConfirmDialog(
                        SearchActivity.this,
                        getString(R.string.dlg_cancel),
                        getString(R.string.dlg_confirm),
                        getString(R.string.dlg_history_content_delete),
                        new DialogUtils.DialogListener() {
                            @Override
                            public void onConfirm() {
                                presenter.clearHistory();
                            }

                            @Override
                            public void onCancel() {

                            }
                        },
                        true
                ).show();
            }
        });

        mResultGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (presenter != null) {
                    // Scroll events are forwarded to the presenter without change.
                    presenter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void showHistory(List<SearchHistory> data) {
        mResultGridView.setVisibility(View.GONE);
        mHistoryListView.setVisibility(View.VISIBLE);
        historyAdapter.setData(data);
        if (historyAdapter.getCount() == 0) {
            historyHeaderView.setVisibility(View.GONE);
            mHistoryListView.removeHeaderView(historyHeaderView);
        }
    }

    @Override
    public void showHotSearches(List<HotSearch> data) {
        hotAdapter.clearData();
        hotAdapter.setData(data);
        if (hotAdapter.getCount() == 0) {
            hotHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideHistory() {
        mHistoryListView.setVisibility(View.GONE);
    }

    @Override
    public void showResults(List<SearchSourceGroup> groups, List<Latest> latests, boolean first) {
        resultAdapter.setData(groups, latests);
        mResultGridView.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        footerView.setVisibility(first ? View.GONE : View.VISIBLE);
        mResultGridView.smoothScrollToPosition(0);

        emptyView.setVisibility(resultAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }


    @OnClick(R.id.iv_ad_close)
    void closeBottomBannerAd() {
        // A view animation does not change the view's visibility, so without this listener the
        // banner would reappear at full width when the scale ends. The listener is replaced on
        // every call.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlAd.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlAd.startAnimation(hideAnimation);
    }

    @Override
    public void showAd(NativeAd adPlacement) {

        // The same banner views are reused for every ad, so any earlier interaction binding is
        // released before the new one is registered.
        adPlacement.unregisterView();

        tvAdTitle.setText(adPlacement.getAdTitle());
        tvAdDesc.setText(adPlacement.getAdBody());
        tvAdPlay.setText(adPlacement.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(adPlacement.getAdIcon(), ivAdIcon);
        NativeAd.downloadAndDisplayImage(adPlacement.getAdCoverImage(), ivAdCover);

        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, adPlacement, true);
        if (adChoicesView != null) {
            llAdChoice.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated calls do not stack several AdChoices
            // views.
            llAdChoice.removeAllViews();
            llAdChoice.addView(adChoicesView);
        } else {
            llAdChoice.setVisibility(View.GONE);
        }

        // The call-to-action, cover, icon, title and description are the views registered as
        // clickable inside rlAd.
        List<View> clickables = new ArrayList<>();

        clickables.add(tvAdPlay);
        clickables.add(ivAdCover);
        clickables.add(ivAdIcon);
        clickables.add(tvAdTitle);
        clickables.add(tvAdDesc);

        adPlacement.registerViewForInteraction(rlAd, clickables);

        rlAd.setVisibility(View.VISIBLE);
        // The banner is made visible before the grow animation starts, so the animation is drawn.
        rlAd.startAnimation(showAnimation);
    }

    @Override
    public void hideAd() {
        // Hides the banner immediately, without the animation; the presenter calls this when the
        // ad is clicked.
        rlAd.setVisibility(View.GONE);
    }
}

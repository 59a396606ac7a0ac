/*
 * Shows a paged three-column grid of items for one category, with a sort filter panel, a source
 * picker panel and a closable bottom banner. initData reads the category and type from the Intent,
 * builds and attaches a CategoryPresenterImpl, fills the source list, picks a default sort and
 * asks the presenter to refresh. The overridden view methods are the callbacks the presenter uses
 * to install the adapter, show loading, content or an empty view, and enable the footer.
 * Pull-to-refresh and a scroll listener watching for the footer row request pages with the current
 * sortType. The adapter's loading flag, set when a page is requested and cleared in
 * setFooterEnabled, prevents duplicate requests.
 */
package com.norlerel.reader.activities.category;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.adapter.SourceAdapter;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.TypefaceManager;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.view.CustomTextView;
import com.norlerel.reader.view.DialogUtils;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements CategoryView
{
    @BindView(R.id.gv_category)
    PullToRefreshRecyclerView gvCategory;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_filter_type)
    CustomTextView tvFilterType;
    @BindView(R.id.ll_filter_type)
    LinearLayout llFilterType;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.rl_ad)
    RelativeLayout rlAd;

    @BindView(R.id.rg_filter_type)
    RadioGroup rgFilterType;
    @BindView(R.id.rb_hot)
    RadioButton rbHot;
    @BindView(R.id.rb_update)
    RadioButton rbUpdate;
    @BindView(R.id.rb_chapters)
    RadioButton rbChapters;
    @BindView(R.id.rb_complete)
    RadioButton rbComplete;
    @BindView(R.id.ll_filter_type_title)
    LinearLayout llFilterTypeTitle;
    @BindView(R.id.rl_source)
    RelativeLayout rlSource;
    @BindView(R.id.lv_source)
    StickyListHeadersListView lvSource;

    @BindView(R.id.tv_source_select)
    CustomTextView tvSourceSelect;

    @BindView(R.id.ll_ad_choice)
    LinearLayout llAdChoice;
    @BindView(R.id.iv_ad_icon)
    ImageView ivAdIcon;
    @BindView(R.id.iv_ad_cover)
    ImageView ivAdCover;
    @BindView(R.id.tv_ad_desc)
    TextView tvAdDesc;
    @BindView(R.id.tv_ad_play)
    TextView tvAdPlay;
    @BindView(R.id.tv_ad_title)
    TextView tvAdTitle;

    private SourceAdapter sourceAdapter;
    private Dialog loadingDialog;
    private String category;
    /**
     * Sort code passed to every page load: 2 hottest, 3 latest, 1 most chapters, 4 complete, as
     * mapped in the filter listener.
     */
    private int sortType = 2;
    /**
     * Intent type: 0 enables the sort filter and zeroes source book counts, and any other value
     * locks the sort to latest.
     */
    private int type = 0;
    private CategoryPresenter presenter;
    /**
     * Scales the width from full to zero about the centre of the parent while the height stays
     * unchanged, so the banner collapses sideways; showAnimation is the reverse.
     */
    ScaleAnimation hideAnimation = new ScaleAnimation(1 ,0,1,1,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
    ScaleAnimation showAnimation = new ScaleAnimation(0 ,1,1,1,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);

    @OnClick(R.id.ll_filter_type_title) void toggleFilterType()
    {
        // The filter and source panels are mutually exclusive: opening one closes the other first.
        if (llFilterType.getVisibility() == View.VISIBLE){
            dismissFilterTypeView();
        } else{
            hideSourceSelectView();
            tvFilterType.setSelected(true);
            llFilterType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a click on the panel view itself, and is also called by both toggles and the filter
     * listener.
     */
    @OnClick(R.id.ll_filter_type)
    public void dismissFilterTypeView()
    {
        tvFilterType.setSelected(false);
        llFilterType.setVisibility(View.GONE);
    }

    @Override
    public void setSourceName(String sourceName)
    {
        tvSourceSelect.setText(sourceName);
    }

    public void setFilterTypeText(String filterType)
    {
        tvFilterType.setText(filterType);
    }

    @Override
    public void setTitle(String title)
    {
        tvTitle.setText(title);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_category;
    }

    @OnClick(R.id.ll_source_select_title) void toggleSourceSelectDialog()
    {
        if (rlSource.getVisibility() == View.VISIBLE){
            hideSourceSelectView();
        } else{
            dismissFilterTypeView();
            tvSourceSelect.setSelected(true);
            rlSource.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click on the source panel's own view closes it.
     */
    @OnClick(R.id.rl_source) void clickToDismissSourceSelectView()
    {
        hideSourceSelectView();
    }

    @Override
    public void hideSourceSelectView() {
        tvSourceSelect.setSelected(false);
        rlSource.setVisibility(View.GONE);
    }

    @Override
    protected void initData()
    {
        category = getIntent().getStringExtra("category");
        type = getIntent().getIntExtra("type", 0);
        // Only type 0 lets the user open the sort menu; otherwise the title row and label are
        // disabled.
        if (type == 0){
            llFilterTypeTitle.setEnabled(true);
            tvFilterType.setEnabled(true);
        } else{
            llFilterTypeTitle.setEnabled(false);
            tvFilterType.setEnabled(false);
        }
        tvTitle.setText(category);
        rbChapters.setTypeface(TypefaceManager.getBoldTypeface(this));
        rbHot.setTypeface(TypefaceManager.getBoldTypeface(this));
        rbUpdate.setTypeface(TypefaceManager.getBoldTypeface(this));
        rbComplete.setTypeface(TypefaceManager.getBoldTypeface(this));

        loadingDialog = DialogUtils.createLoadingDialog(this);

        gvCategory.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The presenter is created and attached before reloadData calls refresh on it.
        presenter = new CategoryPresenterImpl(this, this, category, type);
        presenter.attach();
        loadSources();
        setDefaultFilter();
        initAnimations();

        reloadData();
    }

    private void initAnimations()
    {
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new DecelerateInterpolator(2.0f));

        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator(4.0f));
    }

    /**
     * Example: with 12 recent favorites the default is latest (3) with rb_update checked, and with
     * 9 it is hottest (2). When type is not 0 the sort is latest and no button is checked.
     */
    private void setDefaultFilter()
    {
        if (type == 0){
            if (ReaderDatabase.getInstance(this).getRecentFavorites().size() >= 10){
                sortType = 3;
                setFilterTypeText(getString(R.string.category_latest));
                rgFilterType.check(R.id.rb_update);
            } else{
                sortType = 2;
                setFilterTypeText(getString(R.string.category_hottest));
                rgFilterType.check(R.id.rb_hot);
            }
        } else{
            sortType = 3;
            setFilterTypeText(getString(R.string.category_latest));
        }
    }

    private void loadSources()
    {
        sourceAdapter = new SourceAdapter(this);
        // The saved source id marks the selected row, and the saved source name is shown until a
        // database source with that id is found, whose name then replaces it.
        int sourceId = PrefUtils.getSourceId(this);
        String country = PrefUtils.getSourceCountry(this);

        sourceAdapter.setSelectedId(sourceId);

        List<Source> sources = ReaderDatabase.getInstance(this).getSources();
        List<Source> localSources = new ArrayList<>();
        List<Source> sourceList = new ArrayList<>();
        setSourceName(PrefUtils.getSourceName(this));

        List<String> countries = new ArrayList<>();
        // Example with saved country fr and sources A(us), B(fr), C(fr) in that order: countries
        // becomes [fr, us] and the list becomes [B, C, A]. A source with a null country falls into
        // the non-local group.
        for (Source source : sources){
            if (type == 0){
                // For type 0, each source's book count is zeroed on the loaded objects before
                // display.
                source.setBookCount(0L);
            }
            if (source.getId().intValue() == sourceId){
                setSourceName(source.getName());
            }
            // sources of the user's own country are listed first
            if (source.getCountry() != null && source.getCountry().equals(country)){
                if (!countries.contains(source.getCountry())){
                    countries.add(0, source.getCountry());
                }
                localSources.add(source);
            } else{
                if (!countries.contains(source.getCountry())){
                    countries.add(source.getCountry());
                }
                sourceList.add(source);
            }
        }
        // Local sources go ahead of the rest, and each group keeps its database order.
        sourceList.addAll(0, localSources);

        lvSource.setAdapter(sourceAdapter);
        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Selection is handled by the presenter, which receives the position along with
                // the list view and adapter.
                if (CategoryActivity.this.presenter != null){
                    CategoryActivity.this.presenter.onSourceSelected(position, CategoryActivity.this.lvSource, CategoryActivity.this.sourceAdapter);
                }
            }
        });

        showSourceList(countries, sourceList);
    }

    @Override
    public void showSourceList(List<String> countries, List<Source> sources)
    {
        sourceAdapter.setData(sources, countries);
    }

    @OnClick(R.id.iv_back) void back()
    {
        finish();
    }

    @OnClick(R.id.tv_reload) void reload()
    {
        reloadData();
    }

    @Override
    protected void onRelease()
    {
        // Removes the paging scroll listener before detaching the presenter.
        gvCategory.getRefreshableView().clearOnScrollListeners();
        presenter.detach();
    }

    @Override
    protected void afterInit()
    {
        // Pull-to-refresh works only from the top (mode set in initData) and reloads the first
        // page with the current sort.
        gvCategory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                presenter.loadFirstPage(sortType);
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView)
            {

            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Skips any page request once the activity is destroyed.
                if (isDestroyed()){
                    return;
                }
                // The cast holds because setAdapter installs a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // load the next page when scrolling stops on the footer row
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findLastVisibleItemPosition();
                    // A page is requested only when scrolling stops with the last item in view,
                    // that item is the footer, no pull-refresh is running, the presenter reports
                    // more pages and the adapter is not already loading.
                    if (position == layoutManager.getItemCount() - 1){
                        RecyclerView.ViewHolder viewHolder = gvCategory.getRefreshableView().findViewHolderForAdapterPosition(position);
                        if (viewHolder!=null && viewHolder instanceof CategoryAdapter.FooterViewHolder){
                            RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
                            if (adapter != null && adapter instanceof CategoryAdapter){
                                if (!gvCategory.isRefreshing() && presenter.hasMore()){
                                    CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
                                    if (!categoryAdapter.isLoading()){
                                        ((CategoryAdapter.FooterViewHolder) viewHolder).showLoading();
                                        presenter.loadMore(sortType);
                                        categoryAdapter.setHasMore(true);
                                        // The loading flag blocks requests from later scroll stops
                                        // until setFooterEnabled clears it.
                                        categoryAdapter.setLoading(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        gvCategory.getRefreshableView().addOnScrollListener(scrollListener);

        rgFilterType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each button change maps to a sort code, then the panel closes and the presenter
                // reloads.
                switch (checkedId){
                    case R.id.rb_hot:
                        sortType = 2;
                        setFilterTypeText(getString(R.string.category_hottest));
                        break;
                    case R.id.rb_update:
                        sortType = 3;
                        setFilterTypeText(getString(R.string.category_latest));
                        break;
                    case R.id.rb_chapters:
                        sortType = 1;
                        setFilterTypeText(getString(R.string.category_chapters));
                        break;
                    case R.id.rb_complete:
                        sortType = 4;
                        setFilterTypeText(getString(R.string.category_complete));
                        break;
                }
                dismissFilterTypeView();
                reloadData();
            }
        });
    }

    private void reloadData()
    {
        presenter.refresh();
    }

    @Override
    public void setAdapter(final CategoryAdapter adapter)
    {
        // Three columns per row; the span lookup below decides which items take a single cell.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        // items of type 2 take one column, everything else spans the full row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter.getItemViewType(position) == 2)
                    return 1;
                else
                    return 3;
            }
        });
        gvCategory.getRefreshableView().setLayoutManager(manager);
        // current day number since the epoch
        adapter.setNewThreshold(System.currentTimeMillis() / 24 / 60 / 60 / 1000);
        gvCategory.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void hideLoading()
    {
        // Ends both the pull-refresh indicator and the full-screen loading dialog.
        gvCategory.onRefreshComplete();
        loadingDialog.dismiss();
    }

    @Override
    public void finishLoadMore()
    {
        // Only the pull-refresh indicator is ended here; the loading dialog is left as it is.
        gvCategory.onRefreshComplete();
    }

    @Override
    public void showInitialLoading()
    {
        loadingDialog.show();
        // Jumps to the top and switches the footer off before asking for page one. If no
        // CategoryAdapter is installed yet, the dialog still shows but no page is requested from
        // here.
        gvCategory.getRefreshableView().scrollToPosition(0);
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter != null && adapter instanceof CategoryAdapter){
            ((CategoryAdapter) adapter).setHasMore(false);
            presenter.loadFirstPage(sortType);
        }
    }

    @Override
    public void openManga(String mangaId)
    {
        // Opens the details screen with the item id and a fixed event_source extra.
        startActivity(new Intent(CategoryActivity.this, DetailsActivity.class).putExtra("event_source", 6).putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmptyView()
    {
        llEmpty.setVisibility(View.VISIBLE);
        gvCategory.setVisibility(View.GONE);
    }

    @Override
    public void showContent()
    {
        // Showing content also switches the footer's has-more state off; setFooterEnabled can
        // switch it back on.
        llEmpty.setVisibility(View.GONE);
        gvCategory.setVisibility(View.VISIBLE);
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter != null && adapter instanceof CategoryAdapter){
            ((CategoryAdapter) adapter).setHasMore(false);
        }
    }

    @Override
    public void setFooterEnabled(boolean enabled)
    {
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter != null && adapter instanceof CategoryAdapter){
            CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
            // Clearing the loading flag lets the scroll listener request another page; enabled
            // tells whether more pages remain.
            categoryAdapter.setLoading(false);
            categoryAdapter.setHasMore(enabled);

            // The footer is the adapter's last position. Its view is updated directly only while
            // it is bound; otherwise only the adapter flags change.
            RecyclerView.ViewHolder viewHolder = gvCategory.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
            if (viewHolder != null && viewHolder instanceof CategoryAdapter.FooterViewHolder){
                ((CategoryAdapter.FooterViewHolder) viewHolder).setFooterVisible(enabled);
            }
        }
    }

    @OnClick(R.id.iv_ad_close) void closeBottomBannerAd()
    {
        // fillAfter is off by default, so the view would return to its normal state when the
        // animation ends; setting it to GONE in onAnimationEnd keeps the banner hidden.
        hideAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                rlAd.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
        rlAd.startAnimation(hideAnimation);
    }
}

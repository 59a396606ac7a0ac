/*
 * Favorites page of the bookrack pager: it shows favorited manga in a pull-to-refresh grid with an
 * invitation header and a count footer, driven by a FavoritePresenter that calls back through the
 * FavoriteView methods. The presenter is created and initialized in initViews, but the pager
 * adapter may call startPresenter earlier, so a pendingStart flag holds the start until the view
 * exists. A content observer keeps the invitation header in step with stored preferences, and a
 * Handler loop shakes the random-manga egg every four seconds while the page is shown. Activity
 * results chain the ad, detail and login screens.
 */
package com.norlerel.reader.fragments.bookrack;

import static android.app.Activity.RESULT_OK;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.FullScreenADActivity;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.activities.account.AccountSelectActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.adapter.FavoriteAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshFooterGridView;

public class FavoritesFragment extends BaseFragment implements FavoriteView {
    @BindView(R.id.gvFavorites)
    PullToRefreshFooterGridView gvFavorites;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_count)
    TextView tvMangaCount;
    @BindView(R.id.ll_empty_login)
    LinearLayout llEmptyLogin;
    @BindView(R.id.ll_empty_common)
    LinearLayout llEmptyCommon;
    @BindView(R.id.iv_random_manga_egg)
    ImageView ivRandomMangaEgg;
    /**
     * Added to the grid in initViews and kept hidden until setItemCount reports more than 6
     * favorites.
     */
    private View footerView;
    /**
     * Invitation header. Its child views are found by id from it rather than bound by annotation,
     * and it is removed from the grid when the invitation is closed or disabled.
     */
    private View headerView;
    private RelativeLayout rlInvitation;
    private TextView tvInvitationCount;
    private TextView tvInvitationLearnMore;
    private ImageView ivInvitationClose;

    /**
     * Opens the full-screen ad for request code 2; its random-manga entry then opens the detail
     * screen, which passes the tap count back through request code 1.
     */
    @OnClick
    void randomMangaDetail() {
        startActivityForResult(new Intent(getContext(), FullScreenADActivity.class), 2);
    }

    @OnClick
    void login() {
        // Account selection opens only while no user id is stored; when one is stored, the click
        // does nothing.
        if (TextUtils.isEmpty(PrefUtils.getUserId(getContext()))) {
            startActivityForResult(new Intent(getContext(), AccountSelectActivity.class), 3);
        }
    }

    private FavoritePresenter presenter;
    private boolean presenterReady = false;
    /**
     * Count of random detail screens. Each OK result from the ad (code 2) adds one, and the detail
     * screen's click_number (code 1) replaces it. For example, starting from 0, an OK from the ad
     * makes it 1 and opens details with random_number 1; if details then returns click_number 3,
     * the count becomes 3.
     */
    private int randomClickCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    randomClickCount = data.getIntExtra("click_number", 0);
                    boolean isAd = data.getBooleanExtra("isAD", false);
                    // When the detail screen returns isAD, another detail screen opens under code
                    // 1, so the chain goes on until a result arrives without isAD.
                    if (isAd) {
                        startActivityForResult(new Intent(getContext(), DetailsActivity.class).putExtra("event_source", 12), 1);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    randomClickCount++;
                    startActivityForResult(new Intent(getContext(), DetailsActivity.class)
                            .putExtra("event_source", 12)
                            .putExtra("random_number", randomClickCount), 1);
                }
            case 3:
                if (resultCode == RESULT_OK) {
                    // A successful login notifies favoriteUri, so anything watching favorites is
                    // told that the data changed.
                    getContext().getContentResolver().notifyChange(ReaderDatabase.favoriteUri, null);
                }
            default:

                break;
        }

    }

    private Handler eggHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reschedules itself every 4 seconds until cancelEggAnimation removes all pending
            // messages (on hiding the page, and when the view is released).
            if (msg.what == EGG_ANIMATION) {
                animateEgg();
                sendEmptyMessageDelayed(EGG_ANIMATION, 4 * 1000);
            }
        }
    };
    /**
     * Message code of the egg loop; removeCallbacksAndMessages(null) clears it along with
     * everything else.
     */
    private static final int EGG_ANIMATION = 11;

    private void animateEgg() {
        // The nineteen keyframes swing the egg out to -10 or 10 degrees nine times and end at rest
        // at 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivRandomMangaEgg, "rotation",
                0.0f, -10f, 0.0f, 10f, 0.0f, -10f, 0.0f, 10f, 0.0f, -10f, 0.0f, 10f, 0.0f, -10f, 0.0f, 10f, 0.0f, -10f, 0.0f
        );
        // The whole shake takes 1 second, well inside the 4-second repeat, and the accelerating
        // curve speeds up the later swings.
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        objectAnimator.start();
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Pulling down refreshes and pulling at the end loads more; both go to the presenter.
        gvFavorites.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                presenter.loadMore();
            }
        });

        gvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.openItem(position);
            }
        });

        rlInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WebViewActivity.class)
                        .putExtra("url", PrefUtils.getInvitationUrl(getContext())));
            }
        });
        ivInvitationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is saved in preferences, so updateInvitationCount keeps the header out
                // on later runs too.
                PrefUtils.setInvitationClosed(getContext(), true);
                // The header is removed only while it is in the grid.
                if (gvFavorites.getRefreshableView().getHeaderViewCount() > 0) {
                    gvFavorites.getRefreshableView().removeHeaderView(headerView);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorites;
    }

    @Override
    protected void initViews() {
        // Inflated without a parent and added to the inner grid; its children are found by id
        // because they are not part of the bound layout.
        headerView = View.inflate(getContext(), R.layout.item_favorite_header_invitation, null);
        rlInvitation = (RelativeLayout) headerView.findViewById(R.id.rl_invitation);
        tvInvitationCount = (TextView) headerView.findViewById(R.id.tv_invitation_count);
        tvInvitationLearnMore = (TextView) headerView.findViewById(R.id.tv_invitation_learn_more);
        ivInvitationClose = (ImageView) headerView.findViewById(R.id.iv_invitation_close);
        gvFavorites.getRefreshableView().addHeaderView(headerView);

        footerView = View.inflate(getContext(), R.layout.layout_favorites_footer, null);
        footerView.setVisibility(View.GONE);
        gvFavorites.getRefreshableView().addFooterView(footerView);
        presenter = new FavoritePresenterImpl(getContext(), this);
        // The presenter counts as ready only if initialize() is true right after creation.
        // Otherwise startPresenter just sets the pending flag.
        presenterReady = presenter.initialize();
        if (pendingStart) {
            startPresenter();
        }

        // Watches invitationUri and its descendants; releaseResources unregisters the observer.
        getContext().getContentResolver().registerContentObserver(ReaderDatabase.invitationUri, true, favoritesObserver);
        // Runs once now so the header matches current preferences before any change is notified.
        updateInvitationCount();
    }


    @Override
    public void loadData() {
        // Scrolls to the top; loading the actual data is the presenter's job.
        gvFavorites.getRefreshableView().smoothScrollToPosition(0);
    }

    @Override
    public void onFragmentShown() {
        // Starts the egg animation after 300 ms, once this page has come into view.
        eggHandler.sendEmptyMessageDelayed(EGG_ANIMATION, 300);
    }

    @Override
    public void onFragmentHidden() {
        cancelEggAnimation();
    }

    private void cancelEggAnimation() {
        ivRandomMangaEgg.clearAnimation();
        // Removing every pending message ends the loop, since each run is what posts the next one.
        eggHandler.removeCallbacksAndMessages(null);
    }

    private ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A change can arrive after the view is released; then the header is left alone.
            if (isViewGone()) {
                return;
            }
            updateInvitationCount();
        }
    };

    private void updateInvitationCount() {
        // Whether the invitation was closed by the user or is not enabled, the header is removed
        // if the grid still has one; otherwise only the count label is refreshed. The header-count
        // check stops a second removal.
        if (PrefUtils.isInvitationClosed(getContext())) {
            if (gvFavorites.getRefreshableView().getHeaderViewCount() > 0) {
                gvFavorites.getRefreshableView().removeHeaderView(headerView);
            }
            return;
        } else if (!PrefUtils.isInvitationEnabled(getContext())) {
            if (gvFavorites.getRefreshableView().getHeaderViewCount() > 0) {
                gvFavorites.getRefreshableView().removeHeaderView(headerView);
            }
            return;
        }
        int count = PrefUtils.getInvitationCount(getContext());
        tvInvitationCount.setText(getString(R.string.label_invitation_count, count));

    }

    @Override
    public void releaseResources() {
        // Undoes initViews: the observer is unregistered, the egg loop is stopped and the
        // presenter is released.
        getContext().getContentResolver().unregisterContentObserver(favoritesObserver);
        cancelEggAnimation();
        presenter.release();
    }

    /**
     * Set when startPresenter runs before initViews has a ready presenter; initViews checks it
     * right after initialize().
     */
    private boolean pendingStart = false;

    public void startPresenter() {
        if (presenterReady) {
            presenter.start();
        } else {
            pendingStart = true;
        }
    }

    @Override
    public void setAdapter(FavoriteAdapter adapter) {
        gvFavorites.setAdapter(adapter);
    }

    @Override
    public void stopLoading() {
        // This and stopLoadMore end the same pull-to-refresh indicator, whichever gesture started
        // it.
        gvFavorites.onRefreshComplete();
    }

    @Override
    public void stopLoadMore() {
        gvFavorites.onRefreshComplete();
    }

    @Override
    public void startRefreshing() {
        // onRefresh runs the presenter's first sync.
        gvFavorites.setRefreshing(true);
    }

    @Override
    public void setMode(PullToRefreshBase.Mode mode) {
        gvFavorites.setMode(mode);
    }

    @Override
    public void openManga(String mangaId) {
        startActivity(new Intent(getContext(), DetailsActivity.class)
                .putExtra("event_source", 1)
                .putExtra("manga_id", mangaId));

    }

    @Override
    public void showEmpty() {
        llEmpty.setVisibility(View.VISIBLE);
        gvFavorites.setVisibility(View.GONE);
        // With no stored user id the empty state offers login; otherwise it shows the common empty
        // message.
        if (TextUtils.isEmpty(PrefUtils.getUserId(getContext()))) {
            llEmptyLogin.setVisibility(View.VISIBLE);
            llEmptyCommon.setVisibility(View.GONE);
        } else {
            llEmptyLogin.setVisibility(View.GONE);
            llEmptyCommon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showList() {
        llEmpty.setVisibility(View.GONE);
        gvFavorites.setVisibility(View.VISIBLE);
        llEmptyLogin.setVisibility(View.GONE);
        llEmptyCommon.setVisibility(View.GONE);
    }

    @Override
    public void setItemCount(int count) {
        tvMangaCount.setText(getString(R.string.label_favorite_count, count));
        // The footer shows only above 6 items: a count of 6 hides it and 7 shows it.
        footerView.setVisibility(count <= 6 ? View.GONE : View.VISIBLE);
    }
}

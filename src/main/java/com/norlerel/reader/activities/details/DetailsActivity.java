/*
 * Only shows states and forwards input. It switches among the loading, error and content panels
 * and passes clicks, page changes, lifecycle events and activity results to DetailsPresenter. The
 * presenter sends back the loaded detail, favourite outcomes, share items and the pager adapter
 * through the DetailsView methods. mangaDetail is null until a detail is shown and again after
 * resetForReload, and most buttons do nothing while it is null.
 */
package com.norlerel.reader.activities.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.adapter.ShareAdapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.model.ShareItem;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.ShareUtils;
import com.norlerel.reader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The manga details screen. Extras: "manga_id", "event_source" (an int; 12 loads a random manga of
 * the selected source and needs no id) and "random_number" (random mode only).
 * The work is done by DetailsPresenter.
 * In random mode the screen returns RESULT_OK with "click_number" and "isAD"; isAD is true when the
 * user asked for another random manga, which the favourites tab then opens.
 */
public class DetailsActivity extends FragmentActivity implements DetailsView, View.OnClickListener {
    /**
     * This event_source value turns on random mode: the random button is shown and a result is set
     * at once.
     */
    private static final int EVENT_RANDOM = 12;

    private DetailsPresenterContract presenter;
    private String mangaId;
    private int eventSource;
    private int randomNumber;
    /**
     * Holds the detail last shown or updated. It is null while loading, and the click handler uses
     * that to ignore actions that need a manga.
     */
    private ModelMangaDetail mangaDetail;
    /**
     * Null until the presenter sends share items; until then, share falls back to the plain text
     * share.
     */
    private ShareAdapter shareAdapter;
    private DetailsTagAdapter tagAdapter;

    private View llContent;
    private View llLoading;
    private View llError;
    private TextView tvTitle;
    private SimpleDraweeView ivCover;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvState;
    private TextView tvSource;
    private TextView tvFavorite;
    private TextView tvContinue;
    private PagerSlidingTabStrip tabs;
    private ViewPager vpDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        llContent = findViewById(R.id.ll_content);
        llLoading = findViewById(R.id.ll_loading);
        llError = findViewById(R.id.ll_error);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_cover);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvSource = (TextView) findViewById(R.id.tv_source);
        tvFavorite = (TextView) findViewById(R.id.tv_favorite);
        tvContinue = (TextView) findViewById(R.id.tv_continue);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        vpDetails = (ViewPager) findViewById(R.id.vp_details);

        RecyclerView rvTags = (RecyclerView) findViewById(R.id.rv_tags);
        rvTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new DetailsTagAdapter(this);
        rvTags.setAdapter(tagAdapter);

        // Every view with a click action goes through onClick below, which tells them apart by id.
        int[] clickIds = {R.id.iv_back, R.id.tv_favorite, R.id.tv_download, R.id.tv_share, R.id.tv_other_source,
                R.id.tv_continue, R.id.tv_random, R.id.tv_error_reload};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        vpDetails.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }
        });

        mangaId = getIntent().getStringExtra("manga_id");
        eventSource = getIntent().getIntExtra("event_source", 0);
        randomNumber = getIntent().getIntExtra("random_number", 0);
        // The result is set before anything loads, carrying the unchanged number and isAD false,
        // so leaving by back reports no request for another random manga.
        if (eventSource == EVENT_RANDOM) {
            findViewById(R.id.tv_random).setVisibility(View.VISIBLE);
            setRandomResult(randomNumber, false);
        }

        presenter = new DetailsPresenter(this, this);
        // The pager adapter must exist before the detail loads; the pager stays hidden until then,
        // so its fragments are created with the loaded detail.
        presenter.createPagerAdapter();
        // The event source is given before load(), so it is in place when the first request
        // starts.
        presenter.setEventSource(eventSource);
        load();
    }

    /**
     * Shows only the loading panel and then asks the presenter; the answer arrives through
     * showDetail or showLoadError.
     */
    private void load() {
        llContent.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        presenter.loadDetail(mangaId);
    }

    /**
     * Each call replaces any earlier result, and the last call before finish wins. For example, a
     * start with random_number 3 sets click_number 3 and isAD false, and tapping random then sets
     * 4 and true.
     */
    private void setRandomResult(int clickNumber, boolean again) {
        setResult(RESULT_OK, new Intent().putExtra("click_number", clickNumber).putExtra("isAD", again));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_error_reload) {
            load();
        } else if (id == R.id.tv_random) {
            // One more than the number received, which marks that another random manga was asked
            // for.
            setRandomResult(randomNumber + 1, true);
            finish();
        } else if (mangaDetail == null) {
            return;
        } else if (id == R.id.tv_favorite) {
            // The button is disabled until the presenter answers, so a second tap cannot send a
            // second change. updateDetail or the failure callbacks enable it again.
            tvFavorite.setEnabled(false);
            presenter.setFavoriteState(!mangaDetail.isFavorites());
        } else if (id == R.id.tv_continue) {
            // A negative chapter resumes at the read progress.
            presenter.openReader(-1);
        } else if (id == R.id.tv_download) {
            presenter.openDownloads();
        } else if (id == R.id.tv_other_source) {
            presenter.openSourcePicker();
        } else if (id == R.id.tv_share) {
            share();
        }
    }

    private String getShareText() {
        // Reads mangaDetail, so it is only reached after a detail has loaded.
        return getString(R.string.reader_share_content, mangaDetail.getName()) + getString(R.string.share_url);
    }

    private void share() {
        // Without share items there is no chooser, and the text goes straight to the generic
        // share.
        if (shareAdapter == null) {
            ShareUtils.shareText(this, getShareText());
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.detail_share_title)
                .setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareItem shareItem = shareAdapter.getShareItem(which);
                        // Entries with an intent are launched directly; an app that can't be
                        // started is caught and logged instead of closing the screen.
                        if (shareItem.getIntent() != null) {
                            try {
                                startActivity(shareItem.getIntent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (which == shareAdapter.getCount() - 1) {
                            // ShareAdapter's last entry copies the link, the one before it is "more".
                            JsonUtils.copyToClipboard(DetailsActivity.this, getString(R.string.share_url));
                            ToastUtils.showToastRes(DetailsActivity.this, R.string.detail_share_copied);
                        } else {
                            ShareUtils.shareText(DetailsActivity.this, getShareText());
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The presenter loads the picked source; kept here for a reload after an error.
            mangaId = data.getStringExtra("manga_id");
        }
        // Every result, whatever its code, is still passed on to the presenter.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        presenter.updateStoredFavorite();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onFavoriteAdded() {
        // Redraws from mangaDetail, which enables the favourite button again with its current
        // label.
        updateDetail(mangaDetail);
        ToastUtils.showToastRes(this, R.string.detail_favorite_added);
    }

    @Override
    public void onFavoriteAddFailed() {
        // Only the button is enabled again; its label and selected state stay as they were before
        // the tap.
        tvFavorite.setEnabled(true);
        ToastUtils.showToastRes(this, R.string.detail_favorite_add_failed);
    }

    @Override
    public void onFavoriteRemoved() {
        updateDetail(mangaDetail);
        ToastUtils.showToastRes(this, R.string.detail_favorite_removed);
    }

    @Override
    public void onFavoriteRemoveFailed() {
        tvFavorite.setEnabled(true);
        ToastUtils.showToastRes(this, R.string.detail_favorite_remove_failed);
    }

    @Override
    public void showLoadError() {
        // Only the error panel is shown; its reload button calls load again.
        llLoading.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDetail(ModelMangaDetail mangaDetail) {
        // The id is taken from the detail, so a later reload asks for the manga on screen. This
        // matters in random mode, where no id came in, and after a source change.
        mangaId = mangaDetail.getMangaId();
        tvTitle.setText(mangaDetail.getName());
        tvName.setText(mangaDetail.getName());
        tvAuthor.setText(getString(R.string.detail_author, mangaDetail.getAuthor()));
        tvState.setText(mangaDetail.getState());
        ivCover.setImageURI(mangaDetail.getCover());
        setSourceName(mangaDetail.getSourceName());
        List<String> tags = new ArrayList<>();
        if (mangaDetail.getCategory() != null) {
            // Category is a comma list, and blank entries are dropped; for example, "Action,
            // ,Drama" gives the tags Action and Drama.
            for (String tag : mangaDetail.getCategory().split(",")) {
                if (!TextUtils.isEmpty(tag.trim())) {
                    tags.add(tag.trim());
                }
            }
        }
        tagAdapter.setTags(tags);
        updateDetail(mangaDetail);
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateDetail(ModelMangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
        tvFavorite.setEnabled(true);
        tvFavorite.setSelected(mangaDetail.isFavorites());
        tvFavorite.setText(mangaDetail.isFavorites() ? R.string.detail_favorite_remove : R.string.detail_favorite_add);
        // A read progress of 0 or less counts as not started and shows the start label; a progress
        // of 12, for example, fills the continue label with 12.
        if (mangaDetail.getReadSpeed() > 0) {
            tvContinue.setText(getString(R.string.detail_continue_reading, mangaDetail.getReadSpeed()));
        } else {
            tvContinue.setText(R.string.detail_start_reading);
        }
    }

    @Override
    public void setSourceName(String sourceName) {
        // An empty source name leaves the previous label in place rather than clearing it.
        if (!TextUtils.isEmpty(sourceName)) {
            tvSource.setText(getString(R.string.detail_source, sourceName));
        }
    }

    @Override
    public void resetForReload() {
        // Drops the old manga's detail and share items, so clicks are ignored and share falls back
        // until the new detail arrives.
        mangaDetail = null;
        shareAdapter = null;
        llContent.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPagerAdapter(DetailsPresenter.DetailsPagerAdapter pagerAdapter) {
        vpDetails.setAdapter(pagerAdapter);
        // The tab strip takes its titles from the pager's adapter, so it is bound after the
        // adapter is set.
        tabs.setViewPager(vpDetails);
    }

    @Override
    public int getTabPosition() {
        return vpDetails.getCurrentItem();
    }

    @Override
    public void setShareItems(List<ShareItem> shareItems) {
        // ShareAdapter appends its "more" and "copy" entries to the list it is given.
        shareAdapter = new ShareAdapter(this, new ArrayList<>(shareItems));
    }

    @Override
    public void onAdapterRefreshed() {
        // The tabs redraw after the presenter has changed the adapter's pages.
        tabs.notifyDataSetChanged();
    }
}

/*
 * Backs a vertically scrolling chapter reader with one flat list in which a header placeholder
 * sits at index 0, a footer placeholder sits at the last index, and page and ad rows sit between
 * them. appendItems and prependItems create the two placeholders on first use and then insert
 * pages next to them, notifying each change precisely. A page row loads its image from a disk file
 * at a path built from manga id, chapter index and the MD5 of the URL, or from the URL itself when
 * no file exists, and starts prefetches for the next two rows. An ad row shows a Facebook native
 * ad or a mobi SDK ad supplied through setAds. The header and footer show loading, error or
 * no-more states from topEnabled, bottomEnabled and the shared loadingError flag, and ask the
 * PageJumpListener to load the neighbouring chapter when tapped.
 */
package com.norlerel.reader.activities.reader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.utils.AnalyticsLogger;
import com.norlerel.reader.utils.ImagePrefetcher;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.ScreenUtil;
import com.norlerel.reader.utils.StoragePaths;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are stored in each ChapterPage's type and returned unchanged by
     * getItemViewType, so a page's type alone decides which holder and bind method it gets.
     */
    private static final int TYPE_AD = 1;
    private static final int TYPE_PAGE = 2;
    private static final int TYPE_VERTICAL_HEADER = 3;
    private static final int TYPE_VERTICAL_FOOTER = 4;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Once a page has been added, index 0 holds the header and the last index holds the footer,
     * and the insert offsets in appendItems and prependItems depend on that.
     */
    private List<ChapterPage> items = new ArrayList<>();

    /**
     * Ad state shared by every ad row; bindAd prefers fbNativeAd, and shows adData only when
     * fbNativeAd is null and nativeAd is set.
     */
    private AD adData;
    private ADNatived nativeAd;
    private NativeAd fbNativeAd;

    private boolean topEnabled = true;
    private boolean bottomEnabled = true;
    /**
     * Used by both the header and the footer, so showing an error changes both edge rows together.
     */
    private boolean loadingError = false;
    private ReaderControl.PageJumpListener chapterListener;

    /**
     * Copied into every MangaRequestInfo built for a prefetch, so a prefetch started before
     * setStatInfo carries null ids.
     */
    private String bookId;
    private String chapterId;
    private String sourceId;
    private String channel;

    public ReaderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setStatInfo(String bookId, String chapterId, String sourceId, String channel) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sourceId = sourceId;
        this.channel = channel;
    }

    /**
     * Hands out the backing list itself, placeholders included; changes made through it skip the
     * notify calls.
     */
    public List<ChapterPage> getItems() {
        return items;
    }

    /**
     * 增加第一页和最后一页占位视图
     */
    private void initPlaceholders() {
        // Runs only on an empty list, so calls after the first are no-ops once header and footer
        // exist.
        if (items.isEmpty()) {
            ChapterPage header = new ChapterPage();
            header.setType(TYPE_VERTICAL_HEADER);
            ChapterPage footer = new ChapterPage();
            footer.setType(TYPE_VERTICAL_FOOTER);
            items.add(header);
            items.add(footer);
            // A full refresh, because the list has just gone from zero rows to two.
            notifyDataSetChanged();
        }
    }

    /**
     * 追加底部数据
     */
    public void appendItems(List<ChapterPage> items) {
        initPlaceholders();

        // prevSize - 1 is the footer's index, so new pages go just before it; with [H, F] and
        // three pages they go at 1 giving [H, a, b, c, F], and a later append of two goes at 4.
        int prevSize = this.items.size();
        this.items.addAll(prevSize - 1, items);
        notifyItemRangeInserted(prevSize - 1, items.size());
    }

    /**
     * 顶部插入数据
     */
    public void prependItems(List<ChapterPage> items) {
        initPlaceholders();

        // The header is taken out so the pages can go in at index 0, then put back in front of
        // them; each step is notified right after it so the RecyclerView's view of the list
        // matches at every step. For [H, a, F] plus [x, y] the list becomes [a, F], then [x, y, a,
        // F], then [H, x, y, a, F].
        final ChapterPage headerPage = this.items.remove(0);
        notifyItemRemoved(0);
        this.items.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
        this.items.add(0, headerPage);
        notifyItemInserted(0);
    }

    public void reloadPage(int position) {
        // Out-of-range positions and non-page rows are ignored, so a reload tap on a holder no
        // longer in the adapter does nothing.
        if (position < 0 || position >= items.size()) {
            return;
        }

        ChapterPage page = items.get(position);

        final String url = page.getUrl();
        if (page.getType() != TYPE_PAGE) {
            return;
        }

        // Same path formula as preloadPage and bindPageImage; all three must agree for the cached
        // file to be found.
        String localPath = StoragePaths.CACHE_DIR + File.separator
                + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Utils.md5(url);
        File file = new File(localPath);
        // A cached file is deleted, its file URI evicted from the image cache and a fresh download
        // to the same path started; without a file only the network URL is evicted, so the next
        // load fetches it again.
        if (file.exists()) {
            file.delete();

            JsonUtils.evictImageCache("file://" + localPath);

            AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(bookId,
                    chapterId, sourceId, channel);
            info.setChapterIndex(String.valueOf(page.getChapterIndex()));
            info.setChapterPosition(String.valueOf(page.getPageIndex()));
            info.setUrl(url);

            ImagePrefetcher.prefetchImage(context, localPath, info);
        } else {
            JsonUtils.evictImageCache(url);
        }

        // Rebinding the row runs bindPageImage, which picks the file or the URL again.
        notifyItemChanged(position);
    }

    public void setAds(AD adData, ADNatived nativeAd, NativeAd fbNativeAd) {
        this.adData = adData;
        this.nativeAd = nativeAd;
        this.fbNativeAd = fbNativeAd;
        // Only the row just above the footer is refreshed; an ad row anywhere else keeps its old
        // binding until it is rebound for another reason.
        notifyItemChanged(getItemCount() - 2);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ChapterPage getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_AD:
                return new AdHolder(inflater.inflate(R.layout.item_reader_ad, parent, false));
            case TYPE_PAGE:
                return new PageHolder(inflater.inflate(R.layout.item_reader, parent, false));
            case TYPE_VERTICAL_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_reader_vertical_header, parent, false));
            case TYPE_VERTICAL_FOOTER:
                return new FooterHolder(inflater.inflate(R.layout.item_reader_vertical_footer, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch goes by holder class, which onCreateViewHolder chose from the item's type.
        if (holder instanceof PageHolder) {
            bindPage(position, (PageHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAd(getItem(position), (AdHolder) holder);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    private void bindPage(final int position, final PageHolder holder) {
        // The divider is hidden only on the list's last row and shown on every other, which a
        // recycled holder needs since it may carry either state.
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, since items inserted above since the bind move
                // this row without rebinding it.
                reloadPage(holder.getAdapterPosition());
            }
        });

        // retry true allows one automatic second attempt if a cached file fails to decode.
        final ChapterPage page = items.get(position);
        bindPageImage(holder, page, true);

        // 预加载后两页
        if (position >= 0 && position + 1 < items.size()) {
            ChapterPage preloadPage = items.get(position + 1);
            preloadPage(preloadPage);
        }

        if (position >= 0 && position + 2 < items.size()) {
            ChapterPage preloadPage = items.get(position + 2);
            preloadPage(preloadPage);
        }
    }

    /**
     * Starts a download only for a page with a URL whose cache file does not exist yet, so rows
     * already on disk cost no request.
     */
    private void preloadPage(ChapterPage page) {
        if (page.getType() == TYPE_PAGE) {
            if (page.getUrl() == null) {
                return;
            }

            String localPath = StoragePaths.CACHE_DIR + File.separator
                    + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator
                    + Md5Utils.md5(page.getUrl());
            File file = new File(localPath);
            if (!file.exists()) {
                AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(bookId,
                        chapterId, sourceId, channel);
                info.setChapterIndex(String.valueOf(page.getChapterIndex()));
                info.setChapterPosition(String.valueOf(page.getPageIndex()));
                info.setUrl(page.getUrl());

                ImagePrefetcher.prefetchImage(context, localPath, info);
            }
        }
    }

    /**
     * Shows the page number as a placeholder (index 0 shows "1") until the image is set, then
     * loads the cached file URI if it exists, or the network URL otherwise after cancelling any
     * prefetch pending for that path.
     */
    public void bindPageImage(final PageHolder holder, final ChapterPage page, final boolean retry) {
        // Read once here and captured by the listener, which sizes the image after it loads.
        final int width = ScreenUtil.getScreenWidth(context);
        holder.failedView.setVisibility(View.GONE);
        holder.positionView.setText((page.getPageIndex() + 1) + "");
        holder.positionView.setVisibility(View.VISIBLE);

        String localPath = StoragePaths.CACHE_DIR + File.separator
                + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator
                + Md5Utils.md5(page.getUrl());

        String url = page.getUrl();
        final File file = new File(localPath);
        if (file.exists()) {
            url = "file://" + localPath;
        } else {
            ImagePrefetcher.cancelPrefetch(localPath);
        }

        com.facebook.drawee.controller.BaseControllerListener dataSource = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                holder.failedView.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.GONE);

                // The overlays are hidden even without image info; only the resize is skipped.
                if (imageInfo == null) {
                    return;
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        holder.imageView.getLayoutParams();

                int prevHeight = imageInfo.getHeight();
                int prevWidth = imageInfo.getWidth();

                params.width = width;
                // Scales the row to screen width and keeps the aspect ratio: width 1080 and an
                // 800x1200 image give 1080 * 1200 / 800 = 1620. The product is an int, computed
                // before the float division.
                params.height = (int) ((float) (width * prevHeight) / (float) prevWidth);

                holder.imageView.setLayoutParams(params);
            }

            @Override
            public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo el) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionView.setVisibility(View.GONE);

                // A failure from an existing cached file counts as a bad file: it is deleted and
                // evicted, and with retry set the row is bound once more with retry false, which
                // now finds no file and loads the network URL. A second failure stays on screen
                // until the reload view is tapped.
                if (file.exists()) {
                    file.delete();

                    JsonUtils.evictImageCache("file://" + file.getAbsolutePath());

                    if (retry) {
                        bindPageImage(holder, page, false);
                    }
                }

                throwable.printStackTrace();
            }
        };

        // Setting a new controller on the view replaces any request a recycled holder still has
        // running; SMALL picks the image pipeline's small-image disk cache.
        com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder)
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setControllerListener(dataSource))
                        .setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setProgressiveRenderingEnabled(true)
                                .setCacheChoice(com.facebook.imagepipeline.request.ImageRequest.CacheChoice.SMALL)
                                .build())
                        .build();

        holder.imageView.setController(controller);
    }

    private void bindAd(ChapterPage page, final AdHolder holder) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With neither native ad set, the row collapses to zero height and is hidden, so it takes
        // no space between pages.
        if (nativeAd == null && fbNativeAd == null) {
            params.height = 0;
            holder.contentLayout.setLayoutParams(params);
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.contentLayout.setLayoutParams(params);
        holder.itemView.setVisibility(View.VISIBLE);
        // Cleared on every bind so a recycled holder does not stack AdChoices views.
        holder.choiceLayout.removeAllViews();

        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action view is passed as clickable, to both SDKs.
        clickableViews.add(holder.playView);

        // The Facebook branch shows its MediaView and hides the cover image used by the other
        // branch.
        if (fbNativeAd != null) {
            AdChoicesView fbChoiceView = new AdChoicesView(context, fbNativeAd, true);
            holder.choiceLayout.addView(fbChoiceView);
            holder.choiceLayout.setVisibility(View.VISIBLE);
            holder.mediaView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.GONE);

            holder.iconView.setImageURI(fbNativeAd.getAdIcon().getUrl());
            holder.titleView.setText(fbNativeAd.getAdTitle());
            holder.descView.setText(fbNativeAd.getAdBody());
            holder.playView.setText(fbNativeAd.getAdCallToAction());
            holder.mediaView.setNativeAd(fbNativeAd);
            fbNativeAd.registerViewForInteraction(holder.contentLayout, clickableViews);
        } else if (adData != null) {
            holder.choiceLayout.setVisibility(View.GONE);
            holder.mediaView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);

            holder.iconView.setImageURI(adData.getIcon_url());
            holder.titleView.setText(adData.getTitle());
            holder.descView.setText(adData.getDesc());
            holder.playView.setText(adData.getAdAction());

            com.facebook.drawee.controller.BaseControllerListener dataSource = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            holder.coverView.getLayoutParams();
                    int prevHeight = imageInfo.getHeight();
                    int prevWidth = imageInfo.getWidth();

                    params.width = ScreenUtil.getScreenWidth(context);
                    // Same width-based aspect scaling as page images, applied to the cover.
                    params.height = (int) ((float)
                            (params.width * prevHeight) / (float) prevWidth);
                    holder.coverView.setLayoutParams(params);
                }
            };

            holder.coverView.setController(
                    ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setControllerListener(dataSource))
                            .setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(adData.getCover_url()))
                                    .setProgressiveRenderingEnabled(true)
                                    .build())
                            .build());

            // This branch is reached only when fbNativeAd is null, so the null check at the top
            // guarantees nativeAd is set here.
            nativeAd.registerViewForInteraction(adData, clickableViews);
        }
    }

    private void bindHeader(HeaderHolder holder) {
        // The header shows exactly one of three states, chosen by topEnabled and loadingError. The
        // footer does the same with bottomEnabled.
        holder.errorLayout.setVisibility(topEnabled && loadingError ? View.VISIBLE : View.GONE);
        holder.loadingLayout.setVisibility(topEnabled && !loadingError ? View.VISIBLE : View.GONE);
        // When the top is disabled and an error is set, none of the three views is visible.
        holder.noMoreText.setVisibility(!topEnabled && !loadingError ? View.VISIBLE : View.GONE);

        holder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterListener != null) {
                    // Index 1 is the first row after the header, so with it in chapter 5 this asks
                    // for chapter 4, passing false.
                    chapterListener.onLoadChapter(getItem(1).getChapterIndex() - 1, false);
                }
            }
        });
    }

    private void bindFooter(FooterHolder holder) {
        holder.errorLayout.setVisibility(bottomEnabled && loadingError ? View.VISIBLE : View.GONE);
        holder.loadingLayout.setVisibility(bottomEnabled && !loadingError ? View.VISIBLE : View.GONE);
        holder.noMoreText.setVisibility(!bottomEnabled && !loadingError ? View.VISIBLE : View.GONE);

        holder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterListener != null) {
                    // Index size - 2 is the last row before the footer, so with it in chapter 5
                    // this asks for chapter 6, passing true.
                    chapterListener.onLoadChapter(getItem(getItemCount() - 2).getChapterIndex() + 1, true);
                }
            }
        });
    }

    public boolean isLoadingError() {
        return loadingError;
    }

    public void setTopEnabled(boolean value) {
        this.topEnabled = value;
        // Only the header row is refreshed; the footer has its own flag.
        notifyItemChanged(0);
    }

    public void setBottomEnabled(boolean value) {
        this.bottomEnabled = value;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Both edge rows show the error state, so both are refreshed.
     */
    public void showLoadingError() {
        loadingError = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Both edge rows go back to loading or no-more, each by its own enabled flag.
     */
    public void hideLoadingError() {
        loadingError = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * While no listener is set, taps on the header and footer refresh views do nothing.
     */
    public void setChapterListener(ReaderControl.PageJumpListener listener) {
        this.chapterListener = listener;
    }

    /**
     * imageView must sit in a RelativeLayout, since the image listener casts its layout params to
     * RelativeLayout.LayoutParams.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        ImageView dividerView;
        View reloadView;
        View failedView;
        TextView positionView;

        public PageHolder(View itemView) {
            super(itemView);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            dividerView = (ImageView) itemView.findViewById(R.id.ivDivider);
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = itemView.findViewById(R.id.v_reload);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * contentLayout gets RecyclerView layout params from bindAd and is the view registered for
     * Facebook ad interaction; coverView's params are cast to RelativeLayout.LayoutParams when the
     * cover loads.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout adLayout;

        TextView titleView;
        RelativeLayout contentLayout;
        TextView descView;
        TextView playView;
        SimpleDraweeView iconView;

        MediaView mediaView;

        SimpleDraweeView coverView;
        LinearLayout choiceLayout;

        public AdHolder(View itemView) {
            super(itemView);

            mediaView = (MediaView) itemView.findViewById(R.id.mv_full_screen);

            adLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_ad_title);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ad_content);
            descView = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            playView = (TextView) itemView.findViewById(R.id.tv_ad_play);
            choiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad_choice);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_cover);
        }
    }

    /**
     * Header and footer layouts use the same view ids, so the two holders have the same fields and
     * lookups.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingLayout;
        private LinearLayout errorLayout;
        private LinearLayout refreshLayout;
        private TextView noMoreText;

        public HeaderHolder(View itemView) {
            super(itemView);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshLayout = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingLayout;
        private LinearLayout errorLayout;
        private LinearLayout refreshLayout;
        private TextView noMoreText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshLayout = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * The id is the row's current position, so every row's id changes when rows are prepended
     * above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}

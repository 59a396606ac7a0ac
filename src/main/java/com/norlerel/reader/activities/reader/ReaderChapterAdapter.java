/*
 * Feeds a horizontal RecyclerView reader from one list that holds chapter page images, ad pages
 * and two loading placeholders at the ends. After the first prepend or append, the list starts as
 * two placeholders: type 4 at index 0 and type 3 last. prependPages and appendPages reverse each
 * batch and slide it in beside the matching placeholder, posting item-level notifications that add
 * up to the new size. Page binding loads each image through Fresco, from a cache file kept per
 * manga and chapter when one exists and from its url otherwise. It also prefetches the next two
 * items and retries once after a broken cached file. Placeholder binding reads the shared
 * showHeader, showFooter and loadingError flags, and the setters that change them refresh only the
 * end indices.
 */
package com.norlerel.reader.activities.reader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.utils.AnalyticsLogger;
import com.norlerel.reader.utils.ImagePrefetcher;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.StoragePaths;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the horizontal reader: chapter pages, an ad page and loading items at both ends.
 */
public class ReaderChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Items in display order. Once a prepend or append has run, a type-4 placeholder sits at index
     * 0 and a type-3 placeholder at the last index, with pages between them; addPages adds no
     * placeholders.
     */
    private List<ChapterPage> items = new ArrayList<>();
    private int maxPages = 0;
    /**
     * Read by bindAdHolder; setCollectionHidden changes it and rebinds every item.
     */
    private boolean hideCollection = false;
    /**
     * showHeader and showFooter, together with loadingError, pick which of the loading, error and
     * no-more views each placeholder shows. Both start true, so a fresh placeholder shows loading.
     */
    private boolean showHeader = true;
    private boolean showFooter = true;
    private ReaderControl.PageJumpListener chapterLoadListener;
    private ReaderControl.PageActionListener footerListener;
    /**
     * One flag for both ends, so an error shows at both placeholders at once.
     */
    private boolean loadingError = false;
    /**
     * fbNativeAd takes precedence over mobiAd when both are set; nativeAd is the object the mobi
     * ad is registered through.
     */
    private ADNatived nativeAd;
    private AD mobiAd;
    private NativeAd fbNativeAd;

    private String sourceWebSite;
    private String sourceName;
    private String mangaId;
    private String mangaName;

    public ReaderChapterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        maxPages = JsonUtils.getMaxPages(context);
    }

    /**
     * Stored only to fill the analytics request info built for each prefetch; until this is
     * called, those fields are null.
     */
    public void setBookInfo(String sourceWebSite, String sourceName, String mangaId, String mangaName) {
        this.sourceWebSite = sourceWebSite;
        this.sourceName = sourceName;
        this.mangaId = mangaId;
        this.mangaName = mangaName;
    }

    /**
     * Reverses the whole list after adding, earlier items included, and posts no change
     * notification.
     */
    public void addPages(List<ChapterPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        items.addAll(pages);
        Collections.reverse(items);
    }

    // localchapter没有加载头尾
    private void addPlaceholdersIfEmpty() {
        // Runs only while the list is empty, so only on the first prepend or append. It leaves
        // type 4 at index 0 and type 3 at index 1, which the later removals rely on.
        if (!items.isEmpty()) {
            return;
        }
        ChapterPage header = new ChapterPage();
        header.setType(3);
        ChapterPage footer = new ChapterPage();
        footer.setType(4);
        items.add(footer);
        items.add(header);
        notifyDataSetChanged();
    }

    // prepend
    public void prependPages(List<ChapterPage> pages) {
        // On a first call the list becomes [type 4, type 3], so the removal below takes the type-4
        // placeholder.
        addPlaceholdersIfEmpty();

        // local chapter 反序
        List<ChapterPage> operationList = JsonUtils.copyList(pages);
        Collections.reverse(operationList);

        // Despite its name, this is the type-4 placeholder at index 0. It is taken out so the
        // pages land at the very front, then put back ahead of them.
        ChapterPage header = items.remove(0);

        items.addAll(0, operationList);

        // notify change
        notifyItemChanged(0);
        // Slot 0 is reported as changed, not removed, so only size - 1 insertions are announced
        // here; with the placeholder insert below, the totals match. Example: 3 pages into [4, p,
        // 3] give changed 0, 2 inserted at 0 and 1 inserted at 0, for a final size of 6.
        notifyItemRangeInserted(0, operationList.size() - 1);

        items.add(0, header);

        notifyItemInserted(0);
    }

    public void setAds(AD mobiAd, ADNatived nativeAd, NativeAd fbAd) {
        this.mobiAd = mobiAd;
        this.nativeAd = nativeAd;
        this.fbNativeAd = fbAd;
        // Only index 1 is refreshed, the item right after the type-4 placeholder; an ad page at
        // any other index shows the new ads on its next bind.
        notifyItemChanged(1);
    }

    // append
    public void appendPages(List<ChapterPage> pages) {
        // at this time, items always contains footer and header
        addPlaceholdersIfEmpty();

        List<ChapterPage> operationList = JsonUtils.copyList(pages);
        Collections.reverse(operationList);

        final int oldSize = items.size();
        // This is the type-3 placeholder at the last index, whatever the variable name says.
        ChapterPage footer = items.remove(oldSize - 1);
        // notify change
        notifyItemRemoved(oldSize - 1);
        // do change
        items.addAll(operationList);
        // Example: with 5 items (placeholder at 4) and 3 pages, the removal is at 4 and the pages
        // are inserted at 4 to 6. curSize is then 7, and the placeholder returns at 7 for a size
        // of 8.
        notifyItemRangeInserted(oldSize - 1, operationList.size());

        // curSize counts the items before the placeholder is re-added, so its final index is
        // curSize.
        final int curSize = items.size();

        items.add(footer);
        notifyItemInserted(curSize);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts for every item after an insert point.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // The view type is the page type. onCreateViewHolder maps 1 to the ad page, 2 to an
        // image page, 3 to the header and 4 to the footer. Any other value yields no holder.
        return items.get(i).getType();
    }

    /**
     * A raw list index that counts the placeholders; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public ChapterPage getPage(int offset) {
        return items.get(offset);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                return new AdHolder(inflater.inflate(R.layout.item_reader_ad_horizontal, viewGroup, false));
            case 2:
                return new PageHolder(inflater.inflate(R.layout.item_reader_horizontal, viewGroup, false));
            case 3:
                return new ReaderChapterAdapter.HeaderHolder(inflater.inflate(R.layout.item_reader_horizontal_header, viewGroup, false));
            case 4:
                return new ReaderChapterAdapter.FooterHolder(inflater.inflate(R.layout.item_reader_horizontal_footer, viewGroup, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch goes by holder class, not by view type; a holder of any other class is left
        // unbound.
        if (viewHolder instanceof PageHolder) {
            bindPageHolder(position, (PageHolder) viewHolder);
        } else if (viewHolder instanceof AdHolder) {
            bindAdHolder(getPage(position), (AdHolder) viewHolder);
        } else if (viewHolder instanceof ReaderChapterAdapter.HeaderHolder) {
            bindHeader((ReaderChapterAdapter.HeaderHolder) viewHolder);
        } else if (viewHolder instanceof ReaderChapterAdapter.FooterHolder) {
            bindFooter((ReaderChapterAdapter.FooterHolder) viewHolder);
        }
    }

    private void bindPageHolder(final int offset, final PageHolder holder) {
        // The click acts on the holder's current position, since pages inserted before this one
        // move it without a rebind.
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOrDownloadPage(holder.getAdapterPosition());
            }
        });

        // The reload listener above is replaced on every bind, so it never carries a stale page.
        ChapterPage page = items.get(offset);
        bindImage(holder, page, true);

        // preload
        if (offset >= 0 && offset + 1 < items.size()) {
            // Only the next two list indices are prefetched. preloadImage skips placeholders and
            // the ad page, so near the ends fewer than two images are fetched.
            preloadImage(items.get(offset + 1));
        }
        if (offset >= 0 && offset + 2 < items.size()) {
            preloadImage(items.get(offset + 2));
        }
    }

    private void preloadImage(ChapterPage page) {
        // Only image pages (type 2) with a url qualify.
        if (page.getType() != 2 || page.getUrl() == null) {
            return;
        }
        String url = page.getUrl();
        // Same cache path scheme as bindImage and clearOrDownloadPage: CACHE_DIR, manga id,
        // chapter index, then the md5 of the url. A file fetched here is therefore the one
        // bindImage later reads.
        String preImagePath = StoragePaths.CACHE_DIR + File.separator + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Utils.md5(url);
        // An existing file means the page is already cached, so no request and no analytics record
        // are made.
        if (!new File(preImagePath).exists()) {
            AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(sourceWebSite, sourceName, mangaId, mangaName);
            info.setChapterIndex(String.valueOf(page.getChapterIndex()));
            info.setChapterPosition(String.valueOf(page.getPageIndex()));
            info.setUrl(url);
            ImagePrefetcher.prefetchImage(context, preImagePath, info);
        }
    }

    /**
     * Called from the reload button with the holder's live position; RecyclerView.NO_POSITION (-1)
     * from a detached holder is caught by the range check below.
     */
    public void clearOrDownloadPage(int offset) {
        // out of dataset
        if (offset < 0 || offset >= items.size()) {
            return;
        }

        ChapterPage page = items.get(offset);
        // url is read before the type check; placeholders and the ad page return below without
        // using it.
        String url = page.getUrl();

        if (page.getType() != 2) {
            return;
        }

        String localPath = StoragePaths.CACHE_DIR + File.separator + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Utils.md5(url);
        File localFile = new File(localPath);

        // With no cached file, only the remote url is handed to JsonUtils.evictImageCache before
        // the rebind loads the page again.
        if (!localFile.exists()) {
            JsonUtils.evictImageCache(url);
        } else {
            localFile.delete();

            JsonUtils.evictImageCache("file://" + localPath);

            AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(sourceWebSite, sourceName, mangaId, mangaName);
            info.setChapterIndex(String.valueOf(page.getChapterIndex()));
            info.setChapterPosition(String.valueOf(page.getPageIndex()));
            info.setUrl(url);
            ImagePrefetcher.prefetchImage(context, localPath, info);
        }

        // 这里reload
        notifyItemChanged(offset);
    }

    /**
     * tryOnce allows one rebind after a failure; the retry passes false, so a second failure stops
     * there.
     */
    public void bindImage(final PageHolder holder, final ChapterPage mPage, final boolean tryOnce) {
        // Overlays are reset first because a recycled holder may still show its last page's state.
        holder.failedView.setVisibility(View.GONE);

        // The page index is shown plus one, so a page index of 0 displays as "1".
        holder.positionText.setText("" + (mPage.getPageIndex() + 1));
        holder.positionText.setVisibility(View.VISIBLE);

        final String fileName = StoragePaths.CACHE_DIR + File.separator + mPage.getMangaId() + File.separator + mPage.getChapterIndex() + File.separator + Md5Utils.md5(mPage.getUrl());

        String strUri = mPage.getUrl();
        final File f = new File(fileName);
        // A cached file wins over the network url. Otherwise any pending prefetch into that path
        // is cancelled through ImagePrefetcher.cancelPrefetch and the url is requested.
        if (f.exists()) {
            strUri = "file://" + fileName;
        } else {
            ImagePrefetcher.cancelPrefetch(fileName);
        }
        Uri uri = Uri.parse(strUri);

        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                // The failure overlay replaces the page number until a later bind resets both.
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.GONE);

                // a broken cached file is removed and the page is loaded once more
                if (f.exists()) {
                    // Existence is checked at failure time. After the delete, the retry finds no
                    // file and goes to the url, so it cannot hit the same broken file.
                    f.delete();
                    JsonUtils.evictImageCache("file://" + f.getAbsolutePath());
                    if (tryOnce) {
                        bindImage(holder, mPage, false);
                    }

                }

                throwable.printStackTrace();
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                // On success both overlays are hidden, the page number included.
                holder.failedView.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);

                if (imageInfo == null) {
                    return;
                }
            }
        };

        // Progressive rendering draws partial JPEG scans as they arrive; CacheChoice.SMALL sends
        // the image to Fresco's small-image disk cache instead of the default one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true).setCacheChoice(ImageRequest.CacheChoice.SMALL).build())
                .build();
        // The new controller replaces the one from the holder's previous bind.
        holder.pageImage.setController(controller);
    }

    /**
     * Refreshes the whole list rather than one index.
     */
    public void setCollectionHidden(boolean hide) {
        this.hideCollection = hide;
        notifyDataSetChanged();
    }

    private void bindAdHolder(ChapterPage page, AdHolder holder) {
        // The collection, share and feedback row is hidden for a favorite.
        holder.collectionContainer.setVisibility(hideCollection ? View.GONE : View.VISIBLE);

        // load empty image
        holder.emptyImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.bg_footer)).build());

        // init listen
        holder.collectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // footerListener is read at click time, so a listener set after binding still gets
                // the click; with none set, the click does nothing.
                if (footerListener != null) {
                    footerListener.onCollect();
                }
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onShare();
                }
            }
        });
        holder.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onFeedback();
                }
            }
        });

        // 如果广告为null
        if (nativeAd == null && fbNativeAd == null) {
            // With neither nativeAd nor fbNativeAd set, the empty image takes the ad's place.
            holder.adContent.setVisibility(View.GONE);
            holder.emptyContainer.setVisibility(View.VISIBLE);
            return;
        }

        // Cleared on every bind so a rebound holder does not stack a second AdChoicesView.
        holder.choiceContainer.removeAllViews();

        List<View> clickViews = new ArrayList<>();
        // Only the call-to-action text is registered as clickable.
        clickViews.add(holder.adPlay);

        holder.adContent.setVisibility(View.VISIBLE);
        holder.emptyContainer.setVisibility(View.GONE);

        // The Facebook ad shows the MediaView and the AdChoices view, while the mobi branch shows
        // a cover image in their place.
        if (fbNativeAd != null) {
            AdChoicesView adView = new AdChoicesView(context, fbNativeAd, true);
            holder.choiceContainer.addView(adView);
            holder.choiceContainer.setVisibility(View.VISIBLE);
            holder.fullScreenMedia.setVisibility(View.VISIBLE);
            holder.adCover.setVisibility(View.GONE);
            holder.adIcon.setImageURI(fbNativeAd.getAdIcon().getUrl());
            holder.adTitle.setText(fbNativeAd.getAdTitle());
            holder.adDesc.setText(fbNativeAd.getAdBody());
            holder.adPlay.setText(fbNativeAd.getAdCallToAction());
            holder.fullScreenMedia.setNativeAd(fbNativeAd);

            // registerViewForInteraction ties adContent and the click list to this ad.
            fbNativeAd.registerViewForInteraction(holder.adContent, clickViews);
        } else if (mobiAd != null) {
            holder.choiceContainer.setVisibility(View.GONE);
            holder.fullScreenMedia.setVisibility(View.GONE);
            holder.adCover.setVisibility(View.VISIBLE);

            holder.adIcon.setImageURI(mobiAd.getIcon_url());
            holder.adTitle.setText(mobiAd.getTitle());
            holder.adDesc.setText(mobiAd.getDesc());
            holder.adPlay.setText(mobiAd.getAdAction());
            holder.adCover.setImageURI(mobiAd.getCover_url());
            // Registration goes through the nativeAd object, with mobiAd as the ad data.
            nativeAd.registerViewForInteraction(mobiAd, clickViews);
        }

    }

    private void bindHeader(HeaderHolder holder) {
        // error view
        holder.errorView.setVisibility((showHeader && loadingError) ? View.VISIBLE : View.GONE);
        holder.loadingView.setVisibility((showHeader && !loadingError) ? View.VISIBLE : View.GONE);
        holder.noMoreView.setVisibility((!showHeader && !loadingError) ? View.VISIBLE : View.GONE);


        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterLoadListener != null) {
                    // The type-3 placeholder is last, so getItemCount() - 2 is the page next to
                    // it. The request asks for the chapter one below that page's chapter index.
                    chapterLoadListener.onLoadChapter(getPage(getItemCount() - 2).getChapterIndex() - 1, false);
                }
            }
        });
    }

    private void bindFooter(FooterHolder holder) {
        // The same three-way choice as bindHeader, driven by showFooter.
        holder.errorView.setVisibility((showFooter && loadingError) ? View.VISIBLE : View.GONE);
        holder.loadingView.setVisibility((showFooter && !loadingError) ? View.VISIBLE : View.GONE);
        holder.noMoreView.setVisibility((!showFooter && !loadingError) ? View.VISIBLE : View.GONE);

        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterLoadListener != null) {
                    // The type-4 placeholder is at index 0, so index 1 is the page next to it. The
                    // request asks for the chapter one above that page's chapter index.
                    chapterLoadListener.onLoadChapter(getPage(1).getChapterIndex() + 1, true);
                }
            }
        });
    }

    public boolean isLoadingError() {
        return loadingError;
    }

    public void setHeaderVisible(boolean show) {
        this.showHeader = show;
        // The header placeholder is the last item, so the last index is the one refreshed.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setFooterVisible(boolean show) {
        this.showFooter = show;
        // The footer placeholder is at index 0, so 0 is the index refreshed.
        notifyItemChanged(0);
    }

    public void showLoadingError() {
        // A single error flag drives both ends, so both placeholder indices are refreshed.
        loadingError = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void hideLoadingError() {
        // Clears the shared flag and refreshes both placeholders, so each falls back to loading or
        // no-more.
        loadingError = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Bound to the type-3 placeholder; its view ids match FooterHolder's, but each is resolved in
     * its own inflated layout.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public HeaderHolder(final View itemView) {
            super(itemView);

            loadingView = itemView.findViewById(R.id.ll_loading_chapter);
            errorView = itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Bound to the type-4 placeholder at index 0.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public FooterHolder(final View itemView) {
            super(itemView);

            loadingView = itemView.findViewById(R.id.ll_loading_chapter);
            errorView = itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Holds both ad layouts' views. bindAdHolder toggles fullScreenMedia and choiceContainer for
     * the Facebook ad, and adCover for the mobi ad.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MediaView fullScreenMedia;

        LinearLayout adContainer;
        SimpleDraweeView adIcon;
        TextView adTitle;
        RelativeLayout adContent;
        TextView adDesc;
        TextView adPlay;
        LinearLayout choiceContainer;
        RelativeLayout emptyContainer;
        SimpleDraweeView emptyImage;

        LinearLayout collectionContainer;
        TextView collectionText;
        TextView shareText;
        TextView feedbackText;
        SimpleDraweeView adCover;


        public AdHolder(View itemView) {
            super(itemView);
            fullScreenMedia = itemView.findViewById(R.id.mv_full_screen);

            adContainer = itemView.findViewById(R.id.ll_ad);
            adIcon = itemView.findViewById(R.id.iv_ad_icon);
            adTitle = itemView.findViewById(R.id.tv_ad_title);
            adContent = itemView.findViewById(R.id.rl_ad_content);
            adDesc = itemView.findViewById(R.id.tv_ad_desc);
            adPlay = itemView.findViewById(R.id.tv_ad_play);

            choiceContainer = itemView.findViewById(R.id.ll_ad_choice);

            emptyContainer = itemView.findViewById(R.id.rl_ad_empty);
            emptyImage = itemView.findViewById(R.id.iv_ad_empty);

            collectionContainer = itemView.findViewById(R.id.ll_ad_collection);
            collectionText = itemView.findViewById(R.id.tv_ad_collection);
            shareText = itemView.findViewById(R.id.tv_ad_share);
            feedbackText = itemView.findViewById(R.id.tv_ad_feedback);

            adCover = itemView.findViewById(R.id.iv_ad_cover);

        }
    }


    /**
     * Holds one page image with its overlays. bindImage's listener toggles failedView and
     * positionText, and reloadView triggers clearOrDownloadPage.
     */
    class PageHolder extends RecyclerView.ViewHolder {

        View failedView;
        View reloadView;
        TextView positionText;
        SimpleDraweeView pageImage;

        public PageHolder(View itemView) {
            super(itemView);
            pageImage = itemView.findViewById(R.id.img);
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = itemView.findViewById(R.id.v_reload);
            positionText = itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * Receives refresh clicks from both placeholders, with the chapter index to load and true for
     * the type-4 end, false for the type-3 end.
     */
    public void setChapterListener(ReaderControl.PageJumpListener listener) {
        this.chapterLoadListener = listener;
    }

    /**
     * Receives the collect, share and feedback clicks from the ad page.
     */
    public void setFooterListener(ReaderControl.PageActionListener listener) {
        this.footerListener = listener;
    }

}

/*
 * Lays out a reader as one flat list of items whose view type is the page's type: 1 ad, 2 image
 * page, 3 header and 4 footer. appendChapterPages and prependChapterPages add chapters at either
 * end and keep the header first and the footer last, so their loading, error and no-more states
 * frame the pages. Image pages are shown from a cache file whose path is built from the manga id,
 * the chapter index and an MD5 of the URL; the file is downloaded first when it is missing, and
 * binding a page also prefetches the next two. Every view change from loading goes through a
 * Handler, and the shared loadingError, headerVisible and footerVisible flags drive the header and
 * footer.
 */
package com.norlerel.reader.activities.reader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.service.FileDownloadCallback;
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

public class ReaderPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Once appendChapterPages or prependChapterPages has run, the header is at index 0 and the
     * footer is last, with real pages between them. bindHeader and bindFooter rely on this through
     * getPage(1) and getItemCount() - 2.
     */
    private List<ChapterPage> pages = new ArrayList<ChapterPage>();

    /**
     * These four ids are only copied into the MangaRequestInfo sent with each download or
     * prefetch.
     */
    private String bookId;
    private String chapterId;
    private String groupId;
    private String sourceId;
    private Context context;
    /**
     * Created with no arguments, so it posts to the looper of the thread that built the adapter;
     * loadImage routes every view change through it, including changes from download callbacks.
     */
    private Handler handler;
    private LayoutInflater inflater;
    private int screenWidth = 0;

    //广告
    private AD ad;
    /**
     * bindAd registers the non-Facebook ad through this object and passes ad as its data.
     */
    private ADNatived nativeAd;
    private NativeAd fbNativeAd;

    //自定义接口
    private ReaderControl.PageActionListener pageActionListener;
    private ReaderControl.PageJumpListener  chapterListener;

    //界面状态
    private boolean hideCollection = false;
    private boolean headerVisible  = true;
    private boolean footerVisible  = true;
    /**
     * One flag serves both ends, so an error shows in the header and in the footer alike, each
     * only while its own visible flag is set.
     */
    private boolean loadingError   = false;

    /**
     * Sends no notifications; only requests made after this call carry the new ids.
     */
    public void setBookInfo(String bookId, String sourceId, String groupId, String chapterId) {
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.groupId = groupId;
        this.chapterId = chapterId;
    }

    public ReaderPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        screenWidth = ScreenUtil.getScreenWidth(context);
        handler = new Handler();
    }

    /**
     * Adds pages without notifying the RecyclerView and without adding header or footer
     * placeholders; null or empty input is ignored.
     */
    public void appendPages(List<ChapterPage> list) {
        if (null == list || list.isEmpty()) return;
        pages.addAll(list);
    }

    /**
     * Runs only on an empty list, so the first chapter added, at either end, gets one header (type
     * 3) and one footer (type 4), and later calls leave them alone.
     */
    private void addPlaceholders() {
        if (pages.isEmpty()) {
            ChapterPage header = new ChapterPage();
            header.setType(3);
            ChapterPage footer = new ChapterPage();
            footer.setType(4);
            pages.add(header);
            pages.add(footer);
            notifyDataSetChanged();
        }
    }

    /**
     * Trace from empty with three pages: the placeholders give [header, footer] and size 2; the
     * footer is removed and item 1 is reported gone; the pages land at 1 to 3 and are reported
     * inserted from size - 1 = 1; the footer returns at index 4.
     */
    public void appendChapterPages(List<ChapterPage> newPages) {
        //1, 第一次鉴定占位符
        addPlaceholders();

        // Taken while the footer is still in the list, so size - 1 is the index where the new
        // pages begin.
        int size = pages.size();
        //2, 移出占位符
        ChapterPage footer = pages.remove(pages.size() - 1);
        notifyItemRemoved(pages.size());
        //3, 添加数据
        pages.addAll(newPages);
        //4, 通知数据增加
        notifyItemRangeInserted(size - 1, newPages.size());
        //5, 把footer丢回去
        size = pages.size() ;
        pages.add(footer);
        notifyItemInserted(size);
    }

    public void setAds(AD ad, ADNatived nativeAd, NativeAd fbNativeAd) {
        this.ad             = ad;
        this.nativeAd       = nativeAd;
        this.fbNativeAd     = fbNativeAd;

        // Rebinds only the item just before the footer, which after an append is the last page
        // appended.
        notifyItemChanged(getItemCount() - 2);
    }

    //前面加东西
    public void prependChapterPages(List<ChapterPage> newPages) {
        //1, 鉴定占位符
        addPlaceholders();

        //2, 移出header
        ChapterPage header = pages.remove(0);

        //3, 添加新数据
        pages.addAll(0, newPages);
        // The header's removal is not reported. Instead slot 0 is marked changed to hold one new
        // page, and only newPages.size() - 1 insertions are reported, so the reported count
        // matches the list once the header goes back. Example: [header, a, footer] plus two pages
        // becomes five items, and 3 + 1 + 1 = 5.
        notifyItemChanged(0);
        notifyItemRangeInserted(0, newPages.size() - 1);

        //4, 通知上面的数据添加
        pages.add(0, header);
        notifyItemInserted(0);
    }

    /**
     * Only image pages are retried. Out-of-range positions are ignored, such as -1 from a holder's
     * getAdapterPosition when its item is no longer in the adapter.
     */
    public void retryPage(int position) {
        if (position < 0 || position >= pages.size()) return;

        ChapterPage modelPage = pages.get(position);
        String url = modelPage.getUrl();
        if (modelPage.getType() == 2) {
            // This path must match the one built in preloadPage and loadImage, because all three
            // read or write the same cache file for a page.
            String path = StoragePaths.CACHE_DIR + File.separator + modelPage.getMangaId() + File.separator + modelPage.getChapterIndex() + File.separator + Md5Utils.md5(url);
            File file = new File(path);
            if (file.exists()) {
                //删除本地文件,然后刷新图片
                file.delete();
                JsonUtils.evictImageCache("file://" + path);

                //重新缓存图片
                AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(bookId, sourceId, groupId, chapterId);
                info.setChapterIndex(String.valueOf(modelPage.getChapterIndex()));
                info.setChapterPosition(String.valueOf(modelPage.getPageIndex()));
                info.setUrl(url);
                ImagePrefetcher.prefetchImage(context, path, info);
            } else {
                //直接加载图片
                JsonUtils.evictImageCache(url);
            }
            // Rebinding runs bindImagePage and so loadImage again, which shows the placeholder and
            // loads the page anew.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ChapterPage getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The page type doubles as the view type, so it must be one of the four values handled in
        // onCreateViewHolder.
        return pages.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // image page
            case 2:
                return new PageHolder(inflater.inflate(R.layout.item_reader_horizontal, parent, false));
            // header
            case 3:
                return new HeaderHolder(inflater.inflate(R.layout.item_reader_horizontal_header, parent, false));
            // footer
            case 4:
                return new FooterHolder(inflater.inflate(R.layout.item_reader_horizontal_footer, parent, false));
            // ad
            case 1:
                return new AdHolder(inflater.inflate(R.layout.item_reader_ad_horizontal, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch follows the holder class that onCreateViewHolder made for the position's type.
        if (holder instanceof  PageHolder) {
            bindImagePage(position, (PageHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAd(getPage(position), (AdHolder) holder);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    private void bindImagePage(final int position, final PageHolder holder) {
        if (pages.get(position).getType() == 2 && pages.get(position).getUrl() != null) {
            holder.reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position, since pages prepended after the bind move
                    // this page without rebinding it.
                    retryPage(holder.getAdapterPosition());
                }
            });
        }

        // The holder keeps the page it shows, so a download that ends after it was bound to
        // another page leaves it alone.
        holder.page = pages.get(position);
        // Passing true allows loadImage one automatic second attempt after a failed download.
        loadImage(holder, pages.get(position),true);

        // The next two items are prefetched so that paging forward finds their files already
        // cached; the bounds checks skip positions past the end of the list.
        if (position >= 0 && position + 1 < pages.size()) {
            preloadPage(pages.get(position + 1));
        }

        if (position >= 0 && position + 2 < pages.size()) {
            preloadPage(pages.get(position + 2));
        }
    }

    /**
     * Fetches into the cache path without touching any view, so a later loadImage on that page
     * finds the file and decodes it directly.
     */
    private void preloadPage(ChapterPage modelReaderPage) {
        if (modelReaderPage.getType() == 2 && modelReaderPage.getUrl() != null) {
            String localPath = StoragePaths.CACHE_DIR + File.separator + modelReaderPage.getMangaId() + File.separator + modelReaderPage.getChapterIndex() + File.separator + Md5Utils.md5(modelReaderPage.getUrl());
            if (!new File(localPath).exists()) {
                AnalyticsLogger.MangaRequestInfo requestInfo = new AnalyticsLogger.MangaRequestInfo(bookId, sourceId, groupId, chapterId);
                requestInfo.setChapterIndex(String.valueOf(modelReaderPage.getChapterIndex()));
                requestInfo.setChapterPosition(String.valueOf(modelReaderPage.getPageIndex()));
                requestInfo.setUrl(modelReaderPage.getUrl());
                ImagePrefetcher.prefetchImage(context, localPath, requestInfo);
            }
        }
    }

    public void loadImage(final PageHolder holder, final ChapterPage model, final boolean retry) {
        // Posted first, so on the handler's queue the placeholder colour and the 1-based page
        // number come before any image post below; pageIndex 0 shows as "1".
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.failedView.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.gray_dddd)));
                holder.positionView.setText((model.getPageIndex() + 1) + "");
            }
        });
        if (model.getType() == 2 && model.getUrl() != null) {
            String url = model.getUrl();
            final String localPath = StoragePaths.CACHE_DIR + File.separator + model.getMangaId() + File.separator + model.getChapterIndex() + File.separator + Md5Utils.md5(url);
            File file = new File(localPath);
            if (!file.exists()) {
                AnalyticsLogger.MangaRequestInfo info = new AnalyticsLogger.MangaRequestInfo(bookId, sourceId, groupId, chapterId);
                info.setChapterIndex(String.valueOf(model.getChapterIndex()));
                info.setChapterPosition(String.valueOf(model.getPageIndex()));
                info.setUrl(model.getUrl());
                // Downloads into localPath, and both callbacks post their view changes to the
                // handler.
                ImagePrefetcher.downloadToFile(context, localPath, info, new FileDownloadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update when the holder has since been bound to another
                                // page, compared by identity.
                                if (holder.page != model) return;
                                holder.failedView.setVisibility(View.GONE);
                                holder.positionView.setVisibility(View.GONE);
                                holder.imageView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(localPath)));
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.page != model) return;
                                holder.failedView.setVisibility(View.VISIBLE);
                                holder.positionView.setVisibility(View.GONE);
                            }
                        });

                        // Any file left at localPath after a failure is deleted and evicted from
                        // the image cache by its file URI, so the next attempt downloads afresh.
                        // The one automatic retry happens only in this case.
                        File file = new File(localPath);
                        if (file.exists()) {
                            file.delete();
                            JsonUtils.evictImageCache("file://" + file.getAbsolutePath());
                            // Passing false stops the retry from repeating without end. A holder
                            // bound to another page meanwhile is not taken back.
                            if (retry && holder.page == model) {
                                loadImage(holder, model, false);
                            }

                        }
                    }
                });
            } else {
                // A cached file is decoded at full size with BitmapFactory and shown without any
                // download.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.failedView.setVisibility(View.GONE);
                        holder.positionView.setVisibility(View.GONE);
                        holder.imageView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(localPath)));
                    }
                });
            }
        }
    }

    public void setCollectionHidden(boolean hide) {
        this.hideCollection = hide;
        // Rebinds every item, which includes the ad item whose collection row this flag controls.
        notifyDataSetChanged();
    }

    private void bindAd(final ChapterPage modelReaderPage, AdHolder holder) {
        holder.collectionLayout. setVisibility(hideCollection ? View.GONE : View.VISIBLE);

        //加载背景
        holder.emptyImageView.setImageURI( new Uri.Builder().scheme("res").path(String.valueOf( R.mipmap.bg_footer)).build());

        //三个操作按钮
        holder.collectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( pageActionListener != null) {
                    pageActionListener.onCollect();
                }
            }
        });

        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( pageActionListener != null) {
                    pageActionListener.onShare();
                }
            }
        });

        holder.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( pageActionListener != null) {
                    pageActionListener.onFeedback();
                }
            }
        });

        // With neither native ad, the ad content is hidden and the fallback image container is
        // shown instead.
        if (nativeAd == null && fbNativeAd == null) {
            holder.contentView.setVisibility(View. GONE);
            holder.emptyContainer.setVisibility(View. VISIBLE);
            return;
        }

        // Cleared first; otherwise each rebind of the same holder would add another AdChoicesView.
        holder.choiceContainer.removeAllViews();
        // Only the call-to-action text is registered as clickable, for either ad network.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.playView);
        holder.contentView.setVisibility(View. VISIBLE);
        holder.emptyContainer.setVisibility(View. GONE);
        
        // The Facebook ad is chosen when both exist. Its media goes in the MediaView next to an
        // AdChoicesView, while the other ad shows a cover image and hides both.
        if (fbNativeAd != null) {
            AdChoicesView adOptionsView = new AdChoicesView(context, fbNativeAd, true);
            holder.choiceContainer.addView(adOptionsView);
            holder.choiceContainer.setVisibility(View. VISIBLE);
            holder.mediaView.setVisibility(View. VISIBLE);
            holder.coverView.setVisibility(View. GONE);

            holder.iconView.setImageURI(fbNativeAd.getAdIcon().getUrl());
            holder.titleView.setText(fbNativeAd.getAdTitle());
            holder.descView.setText(fbNativeAd.getAdBody());
            holder.playView.setText(fbNativeAd.getAdCallToAction());
            holder.mediaView.setNativeAd(fbNativeAd);
            fbNativeAd.registerViewForInteraction(holder.contentView, clickableViews);
        } else if (ad != null) {
            holder.choiceContainer.setVisibility(View. GONE);
            holder.mediaView.setVisibility(View. GONE);
            holder.coverView.setVisibility(View. VISIBLE);
            holder.iconView.setImageURI(ad.getIcon_url());
            holder.titleView.setText(ad.getTitle());
            holder.descView.setText(ad.getDesc());
            holder.playView.setText(ad.getAdAction());
            holder.coverView.setImageURI(ad.getCover_url());
            // Reaching this branch means fbNativeAd is null, so by the early return above nativeAd
            // is not.
            nativeAd.registerViewForInteraction(ad, clickableViews);
        }
    }

    private void bindHeader(HeaderHolder holder) {
        // loadingError decides between the error and loading views; noMoreView is shown only when
        // the header is hidden and there is no loading error.
        holder.errorView.setVisibility(headerVisible && loadingError ? View. VISIBLE : View. GONE);
        holder.loadingView.setVisibility(headerVisible && !loadingError ? View. VISIBLE : View. GONE);
        holder.noMoreView.setVisibility(!headerVisible && !loadingError ? View. VISIBLE : View. GONE);
        // Requests the chapter before the one holding the first real page at index 1, with next
        // false; if that page is in chapter 5, chapter 4 is requested. This needs at least one
        // page between the header and the footer.
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( chapterListener != null) {
                     chapterListener.onLoadChapter(getPage(1).getChapterIndex() - 1, false);
                }
            }
        });
    }

    private void bindFooter(FooterHolder holder) {
        holder.errorView.setVisibility(footerVisible && loadingError ? View. VISIBLE : View. GONE);
        holder.loadingView.setVisibility(footerVisible && !loadingError ? View. VISIBLE : View. GONE);
        holder.noMoreView.setVisibility(!footerVisible && !loadingError ? View. VISIBLE : View. GONE);
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( chapterListener != null) {
                     // Mirrors the header: getItemCount() - 2 is the last real page, so a last
                     // page in chapter 5 requests chapter 6 with next true.
                     chapterListener.onLoadChapter(getPage(getItemCount() - 2).getChapterIndex() + 1, true);
                }
            }
        });
    }

    public boolean isLoadingError() {
        return loadingError;
    }

    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
        // Item 0 is the header once the placeholders exist.
        notifyItemChanged(0);
    }

    public void setFooterVisible(boolean visible) {
        this. footerVisible = visible;
        // The last item is the footer.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Only header and footer depend on loadingError, so just those two items are refreshed.
     */
    public void showLoadingError() {
        loadingError = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Refreshes the same two items as showLoadingError, returning each visible end to its loading
     * view.
     */
    public void hideLoadingError() {
        loadingError = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void setPageActionListener(ReaderControl.PageActionListener listener) {
        this.pageActionListener = listener;
    }

    public void setChapterListener(ReaderControl.PageJumpListener listener) {
        this.chapterListener = listener;
    }

    class PageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        View failedView;
        View reloadView;
        TextView positionView;
        ChapterPage page;

        public PageHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById( R.id.img);
            failedView = view.findViewById( R.id.v_failed);
            reloadView = view.findViewById( R.id.v_reload);
            positionView = (TextView) view.findViewById( R.id.tv_position);
        }
    }

    /**
     * Uses the same view ids as HeaderHolder in its own layout; the separate class is what lets
     * onBindViewHolder choose bindFooter.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public HeaderHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Holds the views for both ad networks. bindAd shows mediaView or coverView depending on the
     * network, and swaps contentView for emptyContainer when no ad is set.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MediaView                      mediaView;
        LinearLayout                   adContainer;
        SimpleDraweeView               iconView;
        TextView                       titleView;
        RelativeLayout                 contentView;
        TextView                       descView;
        TextView                       playView;
        LinearLayout                   choiceContainer;

        RelativeLayout                 emptyContainer;
        SimpleDraweeView               emptyImageView;

        LinearLayout                   collectionLayout;
        TextView                       collectionText;
        TextView                       shareText;
        TextView                       feedbackText;

        SimpleDraweeView               coverView;

        public AdHolder(View itemView) {
            super(itemView);
            mediaView = (MediaView) itemView.findViewById( R.id.mv_full_screen);
            adContainer = (LinearLayout) itemView.findViewById( R.id.ll_ad);
            iconView = (SimpleDraweeView) itemView.findViewById( R.id.iv_ad_icon);
            titleView = (TextView) itemView.findViewById( R.id.tv_ad_title);
            contentView = (RelativeLayout) itemView.findViewById( R.id.rl_ad_content);
            descView = (TextView) itemView.findViewById( R.id.tv_ad_desc);
            playView = (TextView) itemView.findViewById( R.id.tv_ad_play);
            choiceContainer = (LinearLayout) itemView.findViewById( R.id.ll_ad_choice);

            emptyContainer = (RelativeLayout) itemView.findViewById( R.id.rl_ad_empty);
            emptyImageView = (SimpleDraweeView) itemView.findViewById( R.id.iv_ad_empty);

            collectionLayout = (LinearLayout) itemView.findViewById( R.id.ll_ad_collection);
            collectionText = (TextView) itemView.findViewById( R.id.tv_ad_collection);
            shareText = (TextView) itemView.findViewById( R.id.tv_ad_share);
            feedbackText = (TextView) itemView.findViewById( R.id.tv_ad_feedback);

            coverView = (SimpleDraweeView) itemView.findViewById( R.id.iv_ad_cover);

        }
    }
}

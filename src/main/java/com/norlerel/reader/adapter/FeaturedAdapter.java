/*
 * Feeds a sectioned RecyclerView for the featured screen with these rows: a banner pager header,
 * an ad row, a shortcut row over most-popular items, recommend sections and a load-more footer.
 * The parent SectionedAdapter calls the count and create hooks overridden here to lay out
 * positions. Callers push data through setBannerAndPopular, setSecondList or appendSecondList, and
 * ad objects through setAd; the section counts are then recomputed and the list is notified.
 * Binding turns an adapter position back into an index in headerBanners, mostPopularList or
 * secondList by subtracting the rows before it, and routes taps to one FeaturedListener. The
 * needsRefresh flag, shared between the data setters and header binding, makes the banner pager
 * and its dots rebuild only after a data change.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.reader.model.featured.ModelFeaturedMostPopular;
import com.norlerel.reader.model.featured.ModelFeaturedRecommend;
import com.norlerel.reader.model.featured.ModelFeaturedRecommendBanner;
import com.norlerel.reader.model.featured.ModelFeaturedSecond;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ScreenUtil;
import com.norlerel.reader.utils.TypefaceManager;
import com.norlerel.reader.view.PopularViewPager;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every list the screen shows, plus the ad objects and the footer flags; onBindViewHolder
 * picks a binder by holder class rather than by view type.
 */
public class FeaturedAdapter extends SectionedAdapter {

    /**
     * Receives every tap the adapter handles itself, while ad taps go to the ad SDKs. Each call
     * site checks for null first, so taps before setListener are dropped.
     */
    public interface FeaturedListener {
        void onBannerClick(int index, ModelFeaturedHeaderBanner banner);

        void onShortcutClick(int actionId);

        void onGenderChanged();

        void onMostPopularMoreClick();

        void onMostPopularClick(int index, ModelFeaturedMostPopular model);

        void onSecondClick(String id);

        void onRecommendClick(ModelFeaturedRecommend model);

        void onRecommendBannerClick(ModelFeaturedRecommendBanner model);
    }

    /**
     * Static, so it keeps no adapter reference. A page listener registered once at construction
     * keeps the dots in step with the selected page.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private PopularViewPager pager;
        private LinearLayout indicatorLayout;

        HeaderHolder(Context context, View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.lv_featured_header);
            indicatorLayout = itemView.findViewById(R.id.ll_indicator);
            setupPagerSize(context);
            registerPageListener();
        }

        /**
         * Pager height is half the screen width, giving the banner a 2:1 shape; a 1080 px wide
         * screen gives a 540 px tall pager.
         */
        private void setupPagerSize(Context context) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int zoomHeight = screenWidth / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, zoomHeight);
            pager.setLayoutParams(params);
        }

        private void registerPageListener() {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateIndicatorDots(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Walks every dot child and marks only the one at the selected index. If there are more
         * dots than pages, the extra dots stay normal; a page past the last dot highlights
         * nothing.
         */
        private void updateIndicatorDots(int position) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                if (i == position) {
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_selected);
                } else {
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_normal);
                }
            }
        }

        /**
         * Steps one page forward with animation and wraps after the last page: with 5 pages, page
         * 3 goes to 4 and page 4 goes back to 0. Does nothing until the header has been bound once
         * and the pager has an adapter.
         */
        public void advancePage() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                return;
            }

            int totalPage = adapter.getCount();
            int currentPage = pager.getCurrentItem();
            if (currentPage < totalPage - 1) {
                pager.setCurrentItem(currentPage + 1, true);
            } else {
                pager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Footer with a load-more area, a spinner and a slogan. The pull-to-refresh label is fixed to
     * its refreshing text, and the arrow image is hidden once at construction.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private View loadMoreView;
        private ProgressBar progressBar;
        private View sloganView;

        public FooterHolder(View itemView) {
            super(itemView);
            loadMoreView = itemView.findViewById(R.id.v_load_more);

            TextView label = itemView.findViewById(R.id.pull_to_refresh_text);
            label.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = itemView.findViewById(R.id.pull_to_refresh_progress);
            sloganView = itemView.findViewById(R.id.ll_slogan);
        }

        /**
         * The slogan shows only when both flags are false. A false moreState makes the load-more
         * area INVISIBLE, so the row keeps its height; this method always hides the spinner.
         */
        public void setFooterState(boolean moreState, boolean sloganState) {
            progressBar.setVisibility(View.GONE);
            sloganView.setVisibility((!sloganState && !moreState) ? View.VISIBLE : View.GONE);
            loadMoreView.setVisibility(moreState ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Does not touch the loading field, so the next bindFooter restores whatever that field
         * says.
         */
        public void showLoading() {
            loadMoreView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            sloganView.setVisibility(View.GONE);
        }
    }

    /**
     * Row above the most-popular items: the ranking, category and history shortcuts, the two
     * gender icons and the popular "more" link.
     */
    public class ShortcutHolder extends RecyclerView.ViewHolder {
        private TextView rankingText;
        private TextView categoryText;
        private TextView historyText;
        private ImageView boyIcon;
        private ImageView girlIcon;
        private TextView moreText;

        ShortcutHolder(View itemView) {
            super(itemView);
            rankingText = itemView.findViewById(R.id.tv_shortcut_ranking);
            categoryText = itemView.findViewById(R.id.tv_shortcut_category);
            historyText = itemView.findViewById(R.id.tv_shortcut_history);
            boyIcon = itemView.findViewById(R.id.iv_change_gender_boy);
            girlIcon = itemView.findViewById(R.id.iv_change_gender_girl);
            moreText = itemView.findViewById(R.id.tv_featured_most_popular_more);
            TypefaceManager.TYPEFACE.applyRegular(moreText);
        }
    }

    public class MostPopularHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView cover;
        private TextView category;
        private TextView name;

        MostPopularHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            category = itemView.findViewById(R.id.tv_category);
            name = itemView.findViewById(R.id.tv_manga_name);
        }
    }

    public class RecommendTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        RecommendTitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_recommend_theme_title);
        }
    }

    /**
     * Top row of a recommend section, filled from that section's banner model.
     */
    public class RecommendBannerHolder extends RecyclerView.ViewHolder {
        private TextView chapters;
        private TextView author;
        private SimpleDraweeView cover;
        private TextView name;

        RecommendBannerHolder(View itemView) {
            super(itemView);
            chapters = itemView.findViewById(R.id.tv_chapters);
            author = itemView.findViewById(R.id.tv_author);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_manga_name);
        }
    }

    /**
     * One recommend item cell; bindRecommendContent sets its side margins from the item index.
     */
    public class RecommendContentHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView cover;
        private TextView name;
        private TextView author;

        RecommendContentHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_manga_name);
            author = itemView.findViewById(R.id.tv_author);
        }
    }

    public class RecommendMoreHolder extends RecyclerView.ViewHolder {
        private FrameLayout moreContainer;
        private TextView moreText;

        RecommendMoreHolder(View itemView, Context context) {
            super(itemView);
            moreContainer = itemView.findViewById(R.id.fl_featured_recommend_more);
            moreText = itemView.findViewById(R.id.tv_featured_recommend_more);
            TypefaceManager.TYPEFACE.applyRegular(moreText);
        }
    }

    /**
     * Ad row filled either from the AD/ADNatived pair or from a Facebook NativeAd. adContent is
     * the view whose height is set and also the Facebook interaction view.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView adIcon;
        private TextView adTitle;
        private TextView adDesc;
        private TextView adAction;
        private SimpleDraweeView adCover;
        private LinearLayout choiceContainer;
        private RelativeLayout adContent;

        public AdHolder(View itemView) {
            super(itemView);
            adIcon = itemView.findViewById(R.id.iv_ad_icon);
            adTitle = itemView.findViewById(R.id.tv_ad_title);
            adDesc = itemView.findViewById(R.id.tv_ad_desc);
            adAction = itemView.findViewById(R.id.tv_ad_play);
            adCover = itemView.findViewById(R.id.iv_ad_cover);
            choiceContainer = itemView.findViewById(R.id.ll_ad_choice);
            adContent = itemView.findViewById(R.id.rl_ad_content);
        }
    }

    /**
     * Handlers read this field when tapped, so setting a new listener also affects rows that are
     * already bound.
     */
    private FeaturedListener listener;
    /**
     * The setters copy element references into these lists, so later changes to the caller's list
     * do not reach the adapter.
     */
    private List<ModelFeaturedHeaderBanner> headerBanners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopularList = new ArrayList<>();
    private List<ModelFeaturedSecond> secondList = new ArrayList<>();
    /**
     * Cached sum of the recommend-list sizes over secondList. setSecondList recomputes it, and
     * appendSecondList adds to it.
     */
    private int recommendTotal = 0;
    /**
     * bindAd prefers nativeAd when set, otherwise uses ad with adNativeHandler, and collapses the
     * row when ad and nativeAd are both null.
     */
    private ADNatived adNativeHandler = null;
    private AD ad = null;
    private NativeAd nativeAd;
    /**
     * Set by the data setters and cleared only in setupPager, once an existing banner adapter has
     * the new banners.
     */
    private boolean needsRefresh = false;
    /**
     * Footer flags read by bindFooter. Their setters do not notify, so a change shows on the
     * footer's next bind.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private boolean showSlogan = true;

    public FeaturedAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces both lists, then updateSections recomputes the header and ad counts and redraws
     * everything.
     */
    public void setBannerAndPopular(List<ModelFeaturedHeaderBanner> headerBanners, List<ModelFeaturedMostPopular> mostPopulars) {
        this.headerBanners.clear();
        this.mostPopularList.clear();
        this.headerBanners.addAll(headerBanners);
        this.mostPopularList.addAll(mostPopulars);
        updateSections();
    }

    /**
     * Stores all three and refreshes only the row at headerCount + adPosition + popular count;
     * with 1 header, ad position 1 and 6 popular items, that is position 8. Passing null for both
     * ad and nativeAd collapses that row when it rebinds.
     */
    public void setAd(AD ad, ADNatived adNativeHandler, NativeAd nativeAd) {
        this.ad = ad;
        this.adNativeHandler = adNativeHandler;
        this.nativeAd = nativeAd;
        int position = getHeaderCount() + getAdPosition() + getMostPopularCount();
        notifyItemChanged(position);
    }

    /**
     * The header count is 1 only with at least one banner, the ad position is 1 only with popular
     * items, and the footer count is 1 only with at least one recommend section. needsRefresh
     * makes the next header bind push the banners and rebuild the dots.
     */
    public void updateSections() {
        if (headerBanners.size() > 0) {
            setHeaderCount(1);
        } else {
            setHeaderCount(0);
        }

        if (mostPopularList.size() > 0) {
            setAdPosition(1);
        } else {
            setAdPosition(0);
        }
        if (secondList.size() > 0) {
            setFooterCount(1);
        } else {
            setFooterCount(0);
        }
        needsRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * Every section must return a non-null recommend list, because its size is read here and by
     * each binder.
     */
    public void setSecondList(List<ModelFeaturedSecond> secondList) {
        this.secondList.clear();
        recommendTotal = 0;
        this.secondList.addAll(secondList);
        for (ModelFeaturedSecond model : secondList) {
            recommendTotal += model.getRecommendList().size();
        }
        if (this.secondList.size() > 0) {
            setFooterCount(1);
        } else {
            setFooterCount(0);
        }
        needsRefresh = true;
        // The whole list is replaced, so every row after the popular block may have changed.
        notifyDataSetChanged();
    }

    /**
     * Appends without a full refresh: each new section adds its recommend count plus 2 rows, so
     * sections of 3 and 6 items insert 5 + 8 = 13 rows at the old item count.
     */
    public void appendSecondList(List<ModelFeaturedSecond> secondList) {
        // Captured before secondList and recommendTotal change.
        int position = getItemCount();
        this.secondList.addAll(secondList);
        int count = 0;
        for (ModelFeaturedSecond model : secondList) {
            recommendTotal += model.getRecommendList().size();
            count += model.getRecommendList().size() + 2;
        }
        needsRefresh = true;
        notifyItemRangeInserted(position, count);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // The context is passed so the holder can size the pager from the screen width.
        return new HeaderHolder(context, inflater.inflate(R.layout.item_featured_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createMostPopularTitleViewHolder(ViewGroup parent) {
        return new ShortcutHolder(inflater.inflate(R.layout.item_featured_most_popular_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createMostPopularContentViewHolder(ViewGroup parent) {
        return new MostPopularHolder(inflater.inflate(R.layout.item_featured_most_popular_content, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        return new AdHolder(inflater.inflate(R.layout.item_feature_ad, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendTitleViewHolder(ViewGroup parent) {
        return new RecommendTitleHolder(inflater.inflate(R.layout.item_featured_recommend_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendBannerViewHolder(ViewGroup parent) {
        return new RecommendBannerHolder(inflater.inflate(R.layout.item_featured_recommend_banner, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendContentViewHolder(ViewGroup parent) {
        return new RecommendContentHolder(inflater.inflate(R.layout.item_featured_recommend_content, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendMoreViewHolder(ViewGroup parent) {
        return new RecommendMoreHolder(inflater.inflate(R.layout.item_featured_recommend_more, parent, false), context);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return new FooterHolder(inflater.inflate(R.layout.item_featured_footer, parent, false));
    }

    @Override
    public int getMostPopularCount() {
        return mostPopularList.size();
    }

    /**
     * Reads the live list size; section must lie in 0 to secondList.size() - 1.
     */
    @Override
    public int getRecommendCount(int section) {
        return secondList.get(section).getRecommendList().size();
    }

    @Override
    public int getRecommendSectionCount() {
        return secondList.size();
    }

    /**
     * Returns the cached sum instead of recounting, so it stays correct only while secondList is
     * changed through the setters.
     */
    @Override
    public int getRecommendTotalCount() {
        return recommendTotal;
    }

    /**
     * The position is passed on so each binder can turn it back into a list index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);

        } else if (holder instanceof ShortcutHolder) {
            bindShortcuts(position, (ShortcutHolder) holder);

        } else if (holder instanceof MostPopularHolder) {
            bindMostPopular(position, (MostPopularHolder) holder);
        } else if (holder instanceof RecommendTitleHolder) {
            bindRecommendTitle(position, (RecommendTitleHolder) holder);
        } else if (holder instanceof RecommendBannerHolder) {
            bindRecommendBanner(position, (RecommendBannerHolder) holder);
        } else if (holder instanceof RecommendContentHolder) {
            bindRecommendContent(position, (RecommendContentHolder) holder);
        } else if (holder instanceof RecommendMoreHolder) {
            bindRecommendMore(position, (RecommendMoreHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAd((AdHolder) holder);
        }
    }

    /**
     * buildIndicator must run before setupPager: setupPager may clear needsRefresh, and the dots
     * would then not be rebuilt for new banners.
     */
    private void bindHeader(HeaderHolder headerHolder) {
        buildIndicator(context, headerHolder);
        setupPager(context, headerHolder);
    }

    /**
     * All listeners are set again on every bind. The ids passed to onShortcutClick are string
     * resource ids.
     */
    private void bindShortcuts(final int position, ShortcutHolder shortcutHolder) {
        shortcutHolder.rankingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShortcutClick(R.string.shortcut_ranking);
                }
            }
        });
        shortcutHolder.categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShortcutClick(R.string.shortcut_category);
                }
            }
        });
        shortcutHolder.historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShortcutClick(R.string.shortcut_history);
                }
            }
        });
        // The icon matching the stored value is disabled, so only the other icon can be tapped. A
        // stored 1 disables boyIcon and enables girlIcon; any other value does the reverse. Both
        // icons call onGenderChanged without saying which one was tapped.
        if (PrefUtils.getSex(context) == 1) {
            shortcutHolder.boyIcon.setEnabled(false);
            shortcutHolder.girlIcon.setEnabled(true);
        } else {
            shortcutHolder.boyIcon.setEnabled(true);
            shortcutHolder.girlIcon.setEnabled(false);
        }
        shortcutHolder.boyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenderChanged();
                }
            }
        });
        shortcutHolder.girlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenderChanged();
                }
            }
        });
        shortcutHolder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMostPopularMoreClick();
                }
            }
        });
    }

    private void bindMostPopular(final int position, MostPopularHolder mostPopularHolder) {
        // The same index picks the model and is reported to the click callback.
        final int index = toPopularIndex(position);
        final ModelFeaturedMostPopular model = mostPopularList.get(index);
        // A null cover becomes an empty string, so the view gets a URI string rather than null.
        mostPopularHolder.cover.setImageURI(model.getCover() == null ? "" : model.getCover());
        mostPopularHolder.name.setText(model.getName());
        // Only the first category is shown, and the label is hidden when the list is null or
        // empty.
        if (model.getCategory() != null && model.getCategory().size() > 0) {
            mostPopularHolder.category.setVisibility(View.VISIBLE);
            mostPopularHolder.category.setText(model.getCategory().get(0));
        } else {
            mostPopularHolder.category.setVisibility(View.GONE);
        }
        mostPopularHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMostPopularClick(index, model);
                }
            }
        });
        // Margins alternate by index parity: index 0 gets 10 dp on the left, index 1 gets 10 dp on
        // the right, and so on.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (toPopularIndex(position) % 2 == 0) {
            params.leftMargin = DisplayUtils.dpToPx(context, 10);
            params.rightMargin = 0;
        } else {
            params.leftMargin = 0;
            params.rightMargin = DisplayUtils.dpToPx(context, 10);
        }
        mostPopularHolder.itemView.setLayoutParams(params);
    }

    /**
     * The position is moved into the recommend area by removing the header, ad and popular rows
     * plus one more row. Then each section is skipped by its recommend count plus 2 until the
     * offset falls inside one. Example with sections of 3 and 6 items and offset 7: section 0
     * spans 5, so 2 remains and section 1 is chosen. If no section matches, sectionNum stays 0.
     */
    private void bindRecommendTitle(int position, RecommendTitleHolder recommendTitleHolder) {
        int realPosition = position - getHeaderCount() - getAdPosition() - getMostPopularCount() - 1;
        int sectionNum = 0;
        for (int i = 0; i < getRecommendSectionCount(); i++) {
            if (realPosition < getRecommendCount(i) + 2) {
                sectionNum = i;
                break;
            } else {
                realPosition -= secondList.get(i).getRecommendList().size() + 2;
            }
        }
        recommendTitleHolder.title.setText(secondList.get(sectionNum).getTitle());
    }

    /**
     * Uses the same section walk as bindRecommendTitle; the section's getBanner must not return
     * null.
     */
    private void bindRecommendBanner(int position, RecommendBannerHolder recommendBannerHolder) {
        int realPosition = position - getHeaderCount() - getAdPosition() - getMostPopularCount() - 1;
        int sectionNum = 0;
        for (int i = 0; i < getRecommendSectionCount(); i++) {
            if (realPosition < getRecommendCount(i) + 2) {
                sectionNum = i;
                break;
            } else {
                realPosition -= secondList.get(i).getRecommendList().size() + 2;
            }
        }
        final ModelFeaturedRecommendBanner model = secondList.get(sectionNum).getBanner();
        recommendBannerHolder.cover.setImageURI(model.getCover() == null ? "" : model.getCover());
        recommendBannerHolder.name.setText(model.getName());
        recommendBannerHolder.author.setText(model.getAuthor());
        // The chapter text fills a format string with the last chapter count.
        recommendBannerHolder.chapters.setText(context.getString(R.string.featured_chapters, model.getLastChaptersCount()));
        recommendBannerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendBannerClick(model);
                }
            }
        });
    }

    /**
     * Uses the same section walk, then removes the section's first 2 offsets so the rest index its
     * recommend list; in the example above, offset 2 of section 1 becomes item 0. Only positions
     * at offset 2 or more within a section give a valid index. If the position lies past every
     * section, model stays null and nothing is bound.
     */
    private void bindRecommendContent(int position, RecommendContentHolder recommendContentHolder) {
        int realPosition = position - getHeaderCount() - getAdPosition() - getMostPopularCount() - 1;
        ModelFeaturedRecommend model = null;
        for (int i = 0; i < getRecommendSectionCount(); i++) {
            if (realPosition < getRecommendCount(i) + 2) {
                realPosition = realPosition - 2;
                model = secondList.get(i).getRecommendList().get(realPosition);
                break;
            } else {
                realPosition -= secondList.get(i).getRecommendList().size() + 2;
            }
        }
        if (model == null) {
            return;
        }

        recommendContentHolder.cover.setImageURI(model.getCover() == null ? "" : model.getCover());
        recommendContentHolder.author.setText(model.getAuthor());
        recommendContentHolder.name.setText(model.getName());
        // Copied into a final local so the click handler can capture it.
        final ModelFeaturedRecommend finalModel = model;
        recommendContentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendClick(finalModel);
                }
            }
        });
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins follow the item index mod 3: 0 gets 15 dp on the left, 2 gets 15 dp on the
        // right, and 1 gets 7.5 dp on each side. Item 4 gives 1, so it is padded on both sides.
        int mod = (realPosition) % 3;
        switch (mod) {
            case 0:
                params.leftMargin = DisplayUtils.dpToPx(context, 15);
                params.rightMargin = 0;
                break;
            case 2:
                params.leftMargin = 0;
                params.rightMargin = DisplayUtils.dpToPx(context, 15);
                break;
            default:
                params.leftMargin = DisplayUtils.dpToPx(context, 7.5f);
                params.rightMargin = DisplayUtils.dpToPx(context, 7.5f);
        }
        recommendContentHolder.itemView.setLayoutParams(params);
    }

    /**
     * With no sections it returns early, and any listener from an earlier bind stays in place.
     * Otherwise the section walk picks the section id, which stays empty if nothing matches, and a
     * tap reports that id.
     */
    private void bindRecommendMore(final int position, RecommendMoreHolder recommendMoreHolder) {
        if (secondList.size() == 0) {
            return;
        }
        int realPosition = position - getHeaderCount() - getAdPosition() - getMostPopularCount() - 1;
        String id = "";
        for (int i = 0; i < getRecommendSectionCount(); i++) {
            if (realPosition < getRecommendCount(i) + 2) {
                id = secondList.get(i).getId();
                break;
            } else {
                realPosition -= secondList.get(i).getRecommendList().size() + 2;
            }
        }
        final String finalId = id;
        recommendMoreHolder.moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondClick(finalId);
                }
            }
        });
    }

    /**
     * Rebuilds visibility from the fields: the spinner follows loading, and the load-more area
     * becomes INVISIBLE rather than GONE when hasMore is false.
     */
    private void bindFooter(FooterHolder holder) {
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.loadMoreView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        holder.sloganView.setVisibility((!showSlogan && !hasMore) ? View.VISIBLE : View.GONE);
    }

    private void bindAd(final AdHolder holder) {
        // Starting params; only the height set below decides whether the ad takes space.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (ad == null && nativeAd == null) {
            // With no ad, a zero height keeps the row in the list but shows nothing.
            params.height = 0;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Cleared first so that rebinding the same holder does not stack AdChoices views.
            holder.choiceContainer.removeAllViews();
            List<View> clickableViews = new ArrayList<>();
            // Only the action button is passed as clickable to either ad SDK.
            clickableViews.add(holder.adAction);
            // The AD path runs only when nativeAd is null.
            if (nativeAd == null) {
                holder.choiceContainer.setVisibility(View.GONE);
                holder.adIcon.setImageURI(ad.getIcon_url());
                holder.adTitle.setText(ad.getTitle());
                holder.adDesc.setText(ad.getDesc());
                holder.adAction.setText(ad.getAdAction());
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // scale the cover to screen width, keeping the image's aspect ratio
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.adCover.getLayoutParams();
                        int imageHeight = imageInfo.getHeight();
                        int imageWidth = imageInfo.getWidth();
                        params.width = ScreenUtil.getScreenWidth(context);
                        // Example: a 1200 x 628 image on a 1080 px screen gets 1080 * 628 / 1200 =
                        // 565 px. The product is an int before the float division.
                        params.height = (int) ((float) (params.width * imageHeight) / imageWidth);
                        holder.adCover.setLayoutParams(params);
                    }
                };
                // Progressive rendering lets the image show while it loads; the listener above
                // sizes the cover once the final image is set.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setImageRequest(
                                ImageRequestBuilder.newBuilderWithSource(Uri.parse(ad.getCover_url()))
                                        .setProgressiveRenderingEnabled(true)
                                        .build())
                        .build();
                holder.adCover.setController(controller);
                // adNativeHandler must be non-null whenever ad is set and nativeAd is not.
                adNativeHandler.registerViewForInteraction(ad, clickableViews);
            } else {
                // The Facebook path adds an AdChoices view to the cleared container and shows it.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                holder.choiceContainer.addView(adChoicesView);
                holder.choiceContainer.setVisibility(View.VISIBLE);
                holder.adIcon.setImageURI(nativeAd.getAdIcon().getUrl());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adDesc.setText(nativeAd.getAdBody());
                holder.adAction.setText(nativeAd.getAdCallToAction());
                // Here the cover size comes from the ad's image metadata before loading, using the
                // same width times height over width scaling.
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.adCover.getLayoutParams();
                coverParams.width = ScreenUtil.getScreenWidth(context);
                coverParams.height = (int) ((float) (coverParams.width * nativeAd.getAdCoverImage().getHeight()) / nativeAd.getAdCoverImage().getWidth());
                holder.adCover.setLayoutParams(coverParams);
                holder.adCover.setImageURI(nativeAd.getAdCoverImage().getUrl());
                // The whole content layout is registered as the ad view, with the action button as
                // its only clickable view.
                nativeAd.registerViewForInteraction(holder.adContent, clickableViews);
            }
        }
        // The height is applied to adContent, not to itemView.
        holder.adContent.setLayoutParams(params);
    }

    /**
     * With 1 header row and ad position 1, position 2 maps to popular index 0.
     */
    private int toPopularIndex(int realPosition) {
        return realPosition - getHeaderCount() - getAdPosition();
    }

    /**
     * Ordinary rebinds keep the existing dots; the dots are rebuilt only after a data change or
     * when none exist. There is one 6 dp dot per banner, with an 8 dp gap before each dot except
     * the first. The dot at the pager's current page starts selected.
     */
    private void buildIndicator(Context context, HeaderHolder headerHolder) {
        if (needsRefresh || headerHolder.indicatorLayout.getChildCount() == 0) {
            headerHolder.indicatorLayout.removeAllViews();
            int total = headerBanners.size();
            for (int i = 0; i < total; i++) {
                View dot = new View(context);
                if (i == headerHolder.pager.getCurrentItem()) {
                    dot.setBackgroundResource(R.drawable.bg_corners_dot_selected);
                } else {
                    dot.setBackgroundResource(R.drawable.bg_corners_dot_normal);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 6), DisplayUtils.dpToPx(context, 6));
                if (i != 0) {
                    params.leftMargin = DisplayUtils.dpToPx(context, 8);
                }
                headerHolder.indicatorLayout.addView(dot, params);
            }
        }
    }

    private void setupPager(Context context, HeaderHolder headerHolder) {
        PagerAdapter pagerAdapter = headerHolder.pager.getAdapter();
        // Setting the limit to the banner count keeps every banner page alive offscreen.
        headerHolder.pager.setOffscreenPageLimit(headerBanners.size());
        // The pager adapter is created once per holder, with this adapter's headerBanners list and
        // a bridge that forwards clicks to listener. needsRefresh is not cleared on that first
        // bind.
        if (pagerAdapter == null) {
            pagerAdapter = new FeaturedBannerAdapter(context, headerBanners);
            headerHolder.pager.setAdapter(pagerAdapter);

            ((FeaturedBannerAdapter) pagerAdapter).setOnBannerClickListener(new FeaturedBannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(int index, ModelFeaturedHeaderBanner model) {
                    if (listener != null) {
                        listener.onBannerClick(index, model);
                    }
                }
            });
        } else if (needsRefresh) {
            // Cleared only after buildIndicator has already read the flag in this same bind.
            needsRefresh = false;
            ((FeaturedBannerAdapter) pagerAdapter).setBanners(headerBanners);
        }
    }

    public void setListener(FeaturedListener listener) {
        this.listener = listener;
    }

    /**
     * Stores both flags only; the footer shows them when it is next bound.
     */
    public void setLoadMoreState(boolean hasMore, boolean showSlogan) {
        this.hasMore = hasMore;
        this.showSlogan = showSlogan;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}

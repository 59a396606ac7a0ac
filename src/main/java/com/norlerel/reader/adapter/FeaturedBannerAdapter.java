/*
 * Supplies the pages of a header banner pager from a private copy of the banner list, building one
 * page per banner in instantiateItem and tearing it down in destroyItem. Ordinary banners show a
 * Fresco-loaded cover and report taps to the registered OnBannerClickListener. A banner of type 5
 * runs an ad chain instead: a rect banner first, a native ad if that errors, and a
 * com.facebook.ads banner if the native ad errors too. Native ads are tracked per page view in
 * nativeAds, so destroyItem releases exactly the ads its own page created.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.model.featured.ModelFeaturedHeaderBanner;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.BannerAdListener;
import com.mobi.sdk.NativedADListener;
import com.mobi.sdk.RectBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedBannerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The adapter's own copy of the caller's list. Both the constructor and setBanners clear and
     * refill it, so later edits to the caller's list do not reach the pager until setBanners is
     * called again.
     */
    private List<ModelFeaturedHeaderBanner> banners = new ArrayList<>();
    /**
     * Read when a page is tapped, not when it is built, so a listener set after pages exist still
     * gets their taps; while it is null, taps are ignored.
     */
    private OnBannerClickListener clickListener;
    /** The native ad of each ad page that fell back to one, destroyed with that page. */
    private Map<View, ADNatived> nativeAds = new HashMap<>();

    public FeaturedBannerAdapter(Context context, List<ModelFeaturedHeaderBanner> banners) {
        this.context = context;
        this.banners.clear();
        this.banners.addAll(banners);
    }

    public void setBanners(List<ModelFeaturedHeaderBanner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page, so each ad page starts its ad chain again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);

        // Each ad the page may hold is released in turn: the rect banner, the native ad created by
        // the first fallback, and the banner view the last fallback put into ll_fan_banner.
        RectBannerView rectBannerView = (RectBannerView) view.findViewById(R.id.bv_ad);
        if (rectBannerView != null) {
            rectBannerView.destroy();
        }

        // Only this page's own native ad is destroyed; the other pages keep theirs.
        ADNatived nativeAd = nativeAds.remove(view);
        if(nativeAd != null) {
            nativeAd.destroy();
        }

        LinearLayout llFanBanner = (LinearLayout) view.findViewById(R.id.ll_fan_banner);
        // The last fallback adds a single AdView to this layout, so only its first child is
        // checked.
        if(llFanBanner != null && llFanBanner.getChildCount() > 0) {
            View fanBanner = llFanBanner.getChildAt(0);
            if(fanBanner instanceof AdView) {
                ((AdView)fanBanner).destroy();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createBannerView(position);
        container.addView(view);
        return view;
    }

    // Forces the pager to recreate its pages on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    private View createBannerView(final int position) {
        // Inflated without a parent; instantiateItem attaches it to the container.
        View bannerView = View.inflate(context, R.layout.item_featured_header_banner, null);
        final SimpleDraweeView cover = (SimpleDraweeView) bannerView.findViewById(R.id.iv_banner);
        final ImageView adLabel = (ImageView)bannerView.findViewById(R.id.iv_ad_label);
        final RectBannerView rectBannerView = (RectBannerView) bannerView.findViewById(R.id.bv_ad);
        final LinearLayout fanBanner = (LinearLayout) bannerView.findViewById(R.id.ll_fan_banner);
        final LinearLayout nativeAdLayout = (LinearLayout) bannerView.findViewById(R.id.ll_ad_natived);
        final TextView adTitle = (TextView) bannerView.findViewById(R.id.tv_ad_title);
        final TextView adPlay = (TextView) bannerView.findViewById(R.id.tv_ad_play);
        fanBanner.removeAllViews();
        fanBanner.setVisibility(View.GONE);

        final ModelFeaturedHeaderBanner banner = banners.get(position);
        // A banner of type 5 is an ad slot
        if(banner.getType() == 5) {
            adLabel.setVisibility(View.VISIBLE);
            cover.setVisibility(View.INVISIBLE);

            // Ad pages set no click listener on the page itself, so clickListener is never called
            // for them.
            rectBannerView.setAdUnidId(context.getString(R.string.altamob_featured_banner));
            rectBannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoaded() {
                    rectBannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(ADError adError, String s) {
                    // The first fallback runs only when the rect banner reports an error.
                    rectBannerView.setVisibility(View.GONE);

                    // Fall back to a native ad, kept for this page alone
                    final ADNatived nativeAd = new ADNatived(context, context.getString(R.string.altamob_featured_banner_native), 1);
                    // Stored before loading starts, so destroyItem can release the native ad even
                    // if the page is removed before a load callback arrives.
                    nativeAds.put(bannerView, nativeAd);
                    nativeAd.loadAd(new NativedADListener() {
                        @Override
                        public void onLoaded(List<AD> list, String s) {
                            // An empty or missing ad list leaves the page as it is, with the cover
                            // still invisible and only the ad label showing.
                            if(list == null || list.isEmpty()) {
                                return;
                            }
                            AD ad = list.get(0);
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);
                            adTitle.setText(ad.getTitle());
                            adPlay.setText(ad.getAdAction());
                            cover.setImageURI(ad.getCover_url());

                            List<View> clickViews = new ArrayList<View>();
                            // Only the action text is registered as the ad's clickable area.
                            clickViews.add(adPlay);
                            nativeAd.registerViewForInteraction(ad, clickViews);
                        }

                        @Override
                        public void onError(ADError adError, String s) {
                            // Fall back to a Facebook banner
                            fanBanner.setVisibility(View.VISIBLE);
                            // Built with the banner unit id and the 90-high banner size, then
                            // added to the page before loading, so destroyItem can find it and
                            // destroy it.
                            AdView fanAdView = new AdView(context, context.getString(R.string.fan_featured_banner), AdSize.BANNER_HEIGHT_90);
                            fanBanner.addView(fanAdView);
                            fanAdView.loadAd();
                        }

                        @Override
                        public void onShowed(AD ad, String s) {

                        }

                        @Override
                        public void onClick(AD ad, String s) {

                        }
                    });
                }
            });
            rectBannerView.loadAd();
        } else {
            adLabel.setVisibility(View.GONE);
            rectBannerView.setVisibility(View.GONE);

            cover.setVisibility(View.VISIBLE);
            loadBannerImage(cover, banner);
            // The listener captures position and banner as they were when the page was built;
            // setBanners rebuilds every page, so they stay in step with the list.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(position, banner);
                    }
                }
            });
        }
        return bannerView;
    }

    private void loadBannerImage(SimpleDraweeView banner, ModelFeaturedHeaderBanner bannerModel) {
        // A null model or an empty cover URL returns early, so no request is made and the drawee
        // gets no new controller.
        if(bannerModel == null || TextUtils.isEmpty(bannerModel.getCover())) {
            return;
        }
        // Progressive rendering lets a progressive JPEG cover draw in passes while it downloads;
        // the default cache choice is kept.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bannerModel.getCover()))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();

        banner.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build());
    }

    /**
     * Callback for taps on non-ad pages, given the page index and the banner that page shows.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position, ModelFeaturedHeaderBanner banner);
    }
}

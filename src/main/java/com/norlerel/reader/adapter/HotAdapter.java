/*
 * Drives a RecyclerView that shows a pager of popular items, a header, a list of hot entries with
 * native ad slots mixed in, and a load-more footer. Position 0 is the pager, position 1 the header
 * and the last position the footer, and ad slots sit at 11, 33, 55 and so on. getItemCount,
 * getItemViewType, bindHot and bindAd each compute this same layout from the number of hots, so a
 * change to the spacing must be made in all four. Ads come from a NativeAdsManager set from
 * outside and are cached per slot, so a rebound slot keeps its ad. The header, pager and ad rows
 * collapse to zero height when they have nothing to show.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.popular.PopularActivity;
import com.norlerel.reader.db.Hots;
import com.norlerel.reader.model.ModelPopular;
import com.norlerel.reader.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Measured once in the constructor; ad cover images are sized to this width.
     */
    private int screenWidth = 0;

    private LayoutInflater inflater;
    private PopularPagerAdapter popularAdapter;

    private List<Hots> hots = new ArrayList<>();
    /**
     * Both footer flags are read in bindFooter; their setters refresh only the last row.
     */
    private boolean footerVisible = false;
    private boolean loading = false;
    /**
     * The ad already shown in each slot, keyed by slot number (0 for position 11, 1 for 33, 2 for
     * 55).
     */
    private Map<Integer, NativeAd> nativeAds = new HashMap<>();

    /**
     * Null until setAdsManager is called; while null, every ad slot is collapsed and appendHots
     * requests no ads.
     */
    private NativeAdsManager adsManager;

    private OnHotClickListener clickListener;

    public HotAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A single pager adapter lives as long as this adapter and is attached to whichever pager
        // view binds position 0.
        popularAdapter = new PopularPagerAdapter(context);
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    public void setHots(List<Hots> hots) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not show here.
        this.hots.clear();
        this.hots.addAll(hots);
        notifyDataSetChanged();
    }

    public void appendHots(List<Hots> hots) {
        // Requests a fresh batch of ads, with icons and images cached, each time rows are
        // appended; bindAd later takes them one at a time with nextNativeAd.
        if (adsManager != null) {
            adsManager.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
        }
        // The rows go in where the footer stood, so the footer moves past them; the count is taken
        // before and after the add, so the inserted range also covers any ad slots the new hots
        // bring in.
        int start = getItemCount() - 1;
        this.hots.addAll(hots);
        notifyItemRangeInserted(start, getItemCount() - 1 - start);
    }

    public void setPopularItems(List<ModelPopular> populars) {
        popularAdapter.setPopulars(populars);
        // Only the pager row at position 0 is refreshed; its bind shows or collapses it according
        // to the new count.
        notifyItemChanged(0);
    }

    // Popular pager, header and footer, plus one ad slot after the first 9 hots and after every 21 more
    @Override
    public int getItemCount() {
        // Example: 9 hots give 13 rows (pager, header, 9 hots, ad at 11, footer at 12); 29 hots
        // give 29 + 0 + 4 = 33 rows; 30 hots give 30 + 1 + 4 = 35 rows, with ads at 11 and 33 and
        // the footer at 34.
        int itemCount = getHotCount();
        if (itemCount < 9) {
            return itemCount + 3;
        } else {
            return itemCount + ((itemCount - 9) / 21) + 4;
        }
    }

    public Hots getHot(int position) {
        // Takes an index into hots, not an adapter position; bindHot converts positions before
        // calling get.
        return hots.get(position);
    }

    public int getHotCount() {
        return hots.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 4;
        } else if (position == 11 || (position > 12 && (position - 11) % 22 == 0)) {
            return 3;
        } else if (position < getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new PopularViewHolder(inflater.inflate(R.layout.layout_popular_hot, parent, false));
            case 1:
                return new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new HotViewHolder(inflater.inflate(R.layout.item_hots, parent, false));
            case 3:
                return new AdViewHolder(inflater.inflate(R.layout.layout_ad_hot, parent, false));
            case 4:
                return new HeaderViewHolder(inflater.inflate(R.layout.layout_hot_header, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotViewHolder) {
            bindHot(position, (HotViewHolder) holder);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
        } else if (holder instanceof PopularViewHolder) {
            bindPopular((PopularViewHolder) holder);
        } else if (holder instanceof AdViewHolder) {
            bindAd(position, (AdViewHolder) holder);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        // Rebinds only the footer row so the new flag takes effect at once.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isLoading() {
        return loading;
    }

    private void bindFooter(FooterViewHolder holder) {
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindPopular(PopularViewHolder holder) {
        // The shared pager adapter is attached only once per pager view; a recycled view keeps it.
        if (holder.pager.getAdapter() == null) {
            holder.pager.setAdapter(popularAdapter);
        }
        // An empty pager row stays in the list but gets zero height and GONE, so position 0 and
        // every later position stay fixed.
        if (popularAdapter.getCount() > 0) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.GONE);
        }
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PopularActivity.class));
            }
        });
    }

    private void bindHeader(HeaderViewHolder holder) {
        // The header shows only when there is at least one hot.
        if (getHotCount() > 0) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    private void bindHot(int position, HotViewHolder holder) {
        final Hots hot;
        // Number of ad slots placed before this position
        int adSize;
        if (position < 11) {
            adSize = 0;
        } else if (position == 11) {
            adSize = 1;
        } else {
            // Example: position 12 has 1 ad before it and maps to hot index 9; position 34 has 1 +
            // 23 / 22 = 2 ads before it and maps to index 30, the first hot after the second ad
            // slot at 33.
            adSize = 1 + (position - 11) / 22;
        }
        // Subtracts the pager and header rows as well as the ad slots before this position.
        int index = position - 2 - adSize;

        hot = hots.get(index);
        holder.cover.setImageURI(Uri.parse(hot.getCover()));
        holder.name.setText(hot.getName());
        holder.author.setText(hot.getAuthor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onHotClick(hot);
                }
            }
        });
    }

    private void bindAd(int position, AdViewHolder holder) {
        if (this.adsManager == null) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        int adIndex;
        if (position < 11) {
            adIndex = -1;
        } else if (position == 11) {
            adIndex = 0;
        } else {
            // Position 33 gives slot 1 and 55 gives slot 2. The -1 branch is not reached, because
            // getItemViewType returns the ad type only for position 11 and later.
            adIndex = (position - 11) / 22;
        }

        // A slot that already has an ad rebinds that same ad rather than pulling a new one from
        // the manager.
        if (nativeAds.containsKey(adIndex)) {
            NativeAd ad = nativeAds.get(adIndex);
            if (ad != null) {
                bindNativeAd(holder, ad);
            }
        } else {
            // The row is collapsed first so it stays hidden if the manager has no ad ready; in
            // that case no entry is stored, so the next bind of this slot asks again.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setVisibility(View.GONE);
            NativeAd nativeAd = adsManager.nextNativeAd();
            if (nativeAd != null) {
                nativeAds.put(adIndex, nativeAd);
                bindNativeAd(holder, nativeAds.get(adIndex));
            }
        }
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
    }

    private void bindNativeAd(AdViewHolder holder, NativeAd ad) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.adCover.getLayoutParams();
        int height = ad.getAdCoverImage().getHeight();
        int width = ad.getAdCoverImage().getWidth();
        layoutParams.width = screenWidth;
        // Keeps the cover's aspect ratio at full screen width; for example, a 1200x628 image on a
        // 1080-pixel screen gets height 1080 * 628 / 1200 = 565 after truncation.
        layoutParams.height = (int) (screenWidth * height / (float) width);
        holder.adCover.setLayoutParams(layoutParams);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);
        holder.itemView.setVisibility(View.VISIBLE);

        AdChoicesView adChoices = new AdChoicesView(context, ad, true);

        holder.adDesc.setText(ad.getAdBody());
        holder.adTitle.setText(ad.getAdTitle());
        holder.adPlay.setText(ad.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adIcon);
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), holder.adCover);

        if (adChoices != null) {
            holder.adChoiceView.setVisibility(View.VISIBLE);
            // The old choices view is removed first because the holder may have been recycled from
            // another ad slot.
            holder.adChoiceView.removeAllViews();
            holder.adChoiceView.addView(adChoices);
        } else {
            holder.adChoiceView.setVisibility(View.GONE);
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(holder.adPlay);
        // Only the call-to-action text is registered as clickable inside the ad content container.
        ad.registerViewForInteraction(holder.adContent, clickViews);
    }

    public void setOnHotClickListener(OnHotClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnHotClickListener {
        void onHotClick(Hots hots);
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever rows are inserted.
        return position;
    }

    /**
     * The footer row starts invisible with its pull-to-refresh arrow hidden; bindFooter then shows
     * it according to footerVisible and shows the spinner only while loading.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            textView.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Hides the spinner and shows the footer only when idle is true.
         */
        public void setIdle(boolean idle) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(idle ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class HotViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView author;
        TextView name;
        ImageView adBadge;

        public HotViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            name = (TextView) itemView.findViewById(R.id.tvName);
            adBadge = (ImageView) itemView.findViewById(R.id.ivAd);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView adIcon;
        TextView adTitle;
        TextView adPlay;
        TextView adDesc;
        SimpleDraweeView adCover;
        LinearLayout adChoiceView;
        RelativeLayout adContent;

        public AdViewHolder(View itemView) {
            super(itemView);
            adIcon = (SimpleDraweeView) itemView.findViewById(R.id.ivAdIcon);
            adTitle = (TextView) itemView.findViewById(R.id.tvAdTitle);
            adPlay = (TextView) itemView.findViewById(R.id.tvAdPlay);
            adDesc = (TextView) itemView.findViewById(R.id.tvAdDesc);
            adCover = (SimpleDraweeView) itemView.findViewById(R.id.ivAdCover);
            adChoiceView = (LinearLayout) itemView.findViewById(R.id.llADChoiceView);
            adContent = (RelativeLayout) itemView.findViewById(R.id.rlAdContent);
        }
    }

    class PopularViewHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        TextView moreText;

        public PopularViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.lv_popular);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}

/*
 * Backs the recommendation list with n recommendations plus one ad slot and one trailing load-more
 * footer, n+2 rows in all. The ad slot sits at a random index from 0 to 4 chosen at construction;
 * when the list is too short it is clamped to just before the footer. Item rows after the slot
 * read recommends at position minus one. Collected ids decide each row's checkbox. The hasMore and
 * loading flags, set by the activity around paging, decide how the footer is drawn when bound.
 * Taps go out through OnRecommendClickListener.
 */
package com.norlerel.reader.activities.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.featured.ModelFeaturedRecommend;
import com.norlerel.reader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    private List<ModelFeaturedRecommend> recommends = new ArrayList<>();
    /**
     * Membership is checked with contains against each recommendation's manga id to tick its box.
     */
    private List<String> collectedIds = new ArrayList<>();
    private NativeAd nativeAd;
    private OnRecommendClickListener listener;
    private int adPosition = 0;
    /**
     * hasMore controls footer visibility and loading controls the footer spinner, both applied in
     * bindFooter.
     */
    private boolean hasMore = false, loading = false;

    public RecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Math.random() is in [0,1), so after scaling and truncation the slot index is 0, 1, 2, 3
        // or 4.
        adPosition = (int)(Math.random() * 5);
    }

    /**
     * Replaces both lists wholesale and redraws every row.
     */
    public void setData(List<ModelFeaturedRecommend> recommends, List<String> collectedIds) {
        this.collectedIds.clear();
        this.collectedIds.addAll(collectedIds);

        this.recommends.clear();
        this.recommends.addAll(recommends);

        notifyDataSetChanged();
    }

    public void appendData(List<ModelFeaturedRecommend> recommends) {
        // start is the old footer index n+1. For example, with n=10, start is 11; appending 5
        // inserts rows 11 to 15 and the footer moves to 16.
        int start = getItemCount() - 1;
        this.recommends.addAll(recommends);

        notifyItemRangeInserted(start, recommends.size());
    }

    public void setCollectedIds(List<String> collectedIds) {
        this.collectedIds.clear();
        this.collectedIds.addAll(collectedIds);
        notifyDataSetChanged();
    }

    /**
     * Ids are added without a duplicate check. Only the row at position is redrawn to tick its
     * box.
     */
    public void addCollectedId(int position, String id) {
        collectedIds.add(id);
        notifyItemChanged(position);
    }

    // 1: load-more footer, 2: recommend item, 3: ad slot
    @Override
    public int getItemViewType(int position) {
        // The last row is always the footer. When the random slot is at or past n, the ad takes
        // row n instead. Examples: n=3 with slot 4 gives items 0–2, ad at 3 and footer at 4; n=10
        // with slot 2 gives the ad at row 2 and the footer at 11.
        if(position >= getItemCount() - 1) {
            return 1;
        } if(adPosition >= getItemCount() - 2) {
            if(position == getItemCount() - 2) {
                return 3;
            }
            return 2;
        }else if(position == adPosition){
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new ItemViewHolder(inflater.inflate(R.layout.item_recommend, parent, false));
            case 3:
                return new AdViewHolder(inflater.inflate(R.layout.item_recommend_ad, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder) {
            bindItem(position, (ItemViewHolder) holder);
        } else if(holder instanceof RecommendAdapter.AdViewHolder) {
            bindAdPlaceholder((AdViewHolder) holder);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
        }
    }

    private void bindItem(int position, ItemViewHolder holder) {
        // Items placed after the ad slot are shifted by one
        int index = position;
        if(index > adPosition) {
            index = index - 1;
        }
        final ModelFeaturedRecommend recommend = recommends.get(index);
        holder.cover.setImageURI(recommend.getCover());
        holder.title.setText(recommend.getName());
        holder.author.setText(recommend.getAuthor());
        holder.chapters.setText(context.getString(R.string.latest_update, recommend.getLastChaptersCount()));
        holder.collectBox.setChecked(collectedIds.contains(recommend.getMangaId()));

        holder.collectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collect callback fires only for titles not yet collected, so this control
                // cannot untick a row.
                if(listener != null && !collectedIds.contains(recommend.getMangaId())) {
                    listener.onItemCollect(position, recommend);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(recommend);
                }
            }
        });
    }

    private void bindAdPlaceholder(AdViewHolder holder) {
        if(nativeAd == null) {
            // With no ad, the slot collapses to zero height and GONE so it takes no space. The
            // params are set explicitly because a recycled holder may still carry the expanded
            // height.
            RecyclerView.LayoutParams recyclerLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(recyclerLayoutParams);
            holder.itemView.setVisibility(View.GONE);
        } else {
            if(nativeAd != null) {
                bindAd(holder, nativeAd);
            }
        }
    }

    public void bindAd(AdViewHolder holder, NativeAd nativeAd) {
        // Restores a 100dp height that a recycled, collapsed slot may have lost.
        RecyclerView.LayoutParams recyclerLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 100.0F));
        holder.itemView.setLayoutParams(recyclerLayoutParams);
        holder.itemView.setVisibility(View.VISIBLE);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.cover);
        com.facebook.ads.AdChoicesView adChoiceView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);

        holder.title.setText(nativeAd.getAdTitle());
        holder.author.setText(nativeAd.getAdBody());
        holder.collect.setText(nativeAd.getAdCallToAction());
        // The call-to-action label is disabled; clicks are handled by the whole row registered
        // below.
        holder.collect.setEnabled(false);

        if(adChoiceView != null) {
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adChoiceView);
        } else {
            holder.adChoicesContainer.setVisibility(View.GONE);
        }

        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(holder.itemView);
        // The whole row is registered as the ad's interaction area.
        nativeAd.registerViewForInteraction(holder.itemView, clickableViewList);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private void bindFooter(FooterViewHolder holder) {
        // INVISIBLE rather than GONE keeps the footer's space when there are no more pages.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are always counted, so the count is at least 2 even with no data.
        return recommends.size() + 2;
    }

    public int getRecommendCount() {
        return recommends.size();
    }

    public int getAdPosition() {
        // Uses the same clamp as getItemViewType, so the result is the ad's actual row index.
        if(adPosition >= getItemCount() - 2) {
            return getItemCount() - 2;
        } else {
            return adPosition;
        }
    }

    public void setOnItemClickListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onItemCollect receives the adapter row position captured when that row was bound.
     */
    public interface OnRecommendClickListener {
        void onItemCollect(int position, ModelFeaturedRecommend recommend);
        void onItemClick(ModelFeaturedRecommend recommend);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView author;
        TextView chapters;
        FrameLayout collectContainer;
        CheckBox collectBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            author = (TextView) itemView.findViewById(R.id.tv_author);
            chapters = (TextView) itemView.findViewById(R.id.tv_chapters);
            collectContainer = (FrameLayout) itemView.findViewById(R.id.fl_collect);
            collectBox = (CheckBox) itemView.findViewById(R.id.cb_collect);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView author;
        TextView collect;
        LinearLayout adChoicesContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            author = (TextView) itemView.findViewById(R.id.tv_author);
            collect = (TextView) itemView.findViewById(R.id.tv_collect);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.llADChoiceView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ((TextView)itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        public void setFooterVisible(boolean visible) {
            // Hides the spinner whether or not the footer itself stays visible.
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Forces both the footer and the spinner visible, whatever the adapter's flags currently
         * say.
         */
        public void showLoadingFooter() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

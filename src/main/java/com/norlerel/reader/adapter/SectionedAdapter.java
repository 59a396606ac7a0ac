/*
 * Maps flat RecyclerView positions to a fixed order of row kinds: header rows, most-popular title
 * rows, most-popular content rows, one ad row, the recommend sections, then footer rows.
 * getItemViewType removes each block from the position in turn, and onCreateViewHolder turns the
 * resulting ItemType ordinal into a holder from the matching abstract factory. Subclasses supply
 * the counts and holders. headerCount, footerCount and adPosition are set from outside and read on
 * every lookup, so they must agree with the data before the list is laid out.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    protected int headerCount;
    protected int footerCount;
    /**
     * Number of rows before the most-popular content; those rows are typed as most-popular titles,
     * and the ad row comes after the content.
     */
    protected int adPosition;

    public SectionedAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ItemType ordinals, the same values getItemViewType returns.
        if(viewType == ItemType.ITEM_TYPE_HEADER.ordinal()) {
            return createHeaderViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal()) {
            return createMostPopularTitleViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
            return createMostPopularContentViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_RECOMMEND_TITLE.ordinal()) {
            return createRecommendTitleViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_RECOMMEND_BANNER.ordinal()) {
            return createRecommendBannerViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()) {
            return createRecommendContentViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_RECOMMEND_MORE.ordinal()) {
            return createRecommendMoreViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_FOOTER.ordinal()) {
            return createFooterViewHolder(parent);
        } else if(viewType == ItemType.ITEM_TYPE_AD.ordinal()) {
            return createAdViewHolder(parent);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows take the first positions; every later position is shifted so the next block
        // starts at 0.
        if(getHeaderCount() != 0 && position < getHeaderCount()){
            return ItemType.ITEM_TYPE_HEADER.ordinal();
        }
        position = position - getHeaderCount();
        return getMostPopularViewType(position);
    }

    protected int getMostPopularViewType(int position) {
        int mostPopularCount = getMostPopularCount();
        // Example with adPosition 1 and 6 most-popular items: position 0 is a title and 1 to 6 are
        // content. Position 7 becomes 1 after subtracting 6, which equals adPosition, so it is the
        // ad. Position 8 reaches recommend section 0 at index 0.
        if(mostPopularCount > 0) {
            if (position < getAdPosition()) {
                return ItemType.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal();
            } else if (position < (getAdPosition() + mostPopularCount)) {
                return ItemType.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal();
            }
        }

        // With no most-popular items this subtracts 0, and the position equal to adPosition is the
        // ad.
        position = position - mostPopularCount;
        if(position - getAdPosition() == 0) {
            return ItemType.ITEM_TYPE_AD.ordinal();
        } else {
            return getRecommendViewType(0, position - getAdPosition() - 1);
        }
    }

    // Each non-empty section: title, banner, content rows, then a "more" row
    protected int getRecommendViewType(int section, int position) {
        // The recursion walks the sections in order and skips empty ones until the position falls
        // inside one; past the last section every row is a footer.
        if(section < getRecommendSectionCount()) {
            int itemCount = getRecommendCount(section);
            if(itemCount > 0) {
                // A section with itemCount 3 takes 5 rows: 0 title, 1 banner, 2 and 3 content, 4
                // more; position 5 becomes 0 in the next section. The banner takes one of the
                // itemCount slots, so there are itemCount - 1 content rows.
                if(position < 1) {
                    return ItemType.ITEM_TYPE_RECOMMEND_TITLE.ordinal();
                } else if(position < 2) {
                    return ItemType.ITEM_TYPE_RECOMMEND_BANNER.ordinal();
                } else if(position < (1 + itemCount)) {
                    return ItemType.ITEM_TYPE_RECOMMEND_CONTENT.ordinal();
                } else if(position < (2 + itemCount)) {
                    return ItemType.ITEM_TYPE_RECOMMEND_MORE.ordinal();
                } else {
                    return getRecommendViewType(section + 1, position - itemCount - 2);
                }
            } else {
                return getRecommendViewType(section + 1, position);
            }
        } else {
            return ItemType.ITEM_TYPE_FOOTER.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // The 1 is the single ad row and each section adds 2 rows; the recommend rows come only
        // from getRecommendTotalCount, so subclasses must keep that total in step with
        // getRecommendCount or positions and types drift apart.
        return getHeaderCount()
                + getAdPosition()
                + getMostPopularCount()
                + 1
                + getRecommendSectionCount() * 2
                + getRecommendTotalCount()
                + getFooterCount();
    }

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createMostPopularTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createMostPopularContentViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createRecommendTitleViewHolder(ViewGroup parent);

    /**
     * Also sets how far the ad row is pushed back in getMostPopularViewType.
     */
    public abstract int getMostPopularCount();

    /**
     * Items in one recommend section; 0 makes that section take no rows.
     */
    public abstract int getRecommendCount(int section);

    public abstract RecyclerView.ViewHolder createRecommendBannerViewHolder(ViewGroup parent);

    public abstract int getRecommendSectionCount();

    public abstract RecyclerView.ViewHolder createRecommendContentViewHolder(ViewGroup parent);

    public abstract int getRecommendTotalCount();

    public abstract RecyclerView.ViewHolder createRecommendMoreViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent);

    /**
     * Declaration order fixes the view type numbers, from 0 for HEADER to 8 for FOOTER.
     */
    public enum ItemType {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_MOST_POPULAR_TITLE,
        ITEM_TYPE_MOST_POPULAR_CONTENT,
        ITEM_TYPE_AD,
        ITEM_TYPE_RECOMMEND_TITLE,
        ITEM_TYPE_RECOMMEND_BANNER,
        ITEM_TYPE_RECOMMEND_CONTENT,
        ITEM_TYPE_RECOMMEND_MORE,
        ITEM_TYPE_FOOTER
    }
}

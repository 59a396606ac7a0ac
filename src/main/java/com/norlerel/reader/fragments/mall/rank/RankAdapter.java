/*
 * Feeds a RecyclerView with ranked ModelFeaturedRank entries, framed by an optional description
 * row on top and a load-more footer at the bottom. Adapter positions map to data as position minus
 * headerCount, so getItemCount, getItemViewType and bindItem must agree on that offset. The
 * hasMore and loading flags are set from outside and read only when the footer binds, so callers
 * that change them also update a footer already on screen themselves. Item clicks are forwarded to
 * an optional OnItemClickListener with the tapped entry.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.featured.ModelFeaturedRank;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelFeaturedRank> items = new ArrayList<>();
    private String description = "";
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;
    /**
     * 0 or 1, set only by setDescription; it is the offset between adapter positions and indexes
     * into items.
     */
    private int headerCount = 0;
    private boolean hasMore = false;
    /**
     * Read when the footer binds and by the fragment to avoid a second page request; it is set and
     * cleared from outside.
     */
    private boolean loading = false;

    private static final int ITEM_TYPE_DESCRIPTION = 3;
    private static final int ITEM_TYPE_LOAD_MORE = 1;
    private static final int ITEM_TYPE_ITEM = 2;

    public RankAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void replaceItems(List<ModelFeaturedRank> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelFeaturedRank> items) {
        // Computed before addAll, because addAll changes getItemCount. With a header and 10 items
        // the count is 12, so newPosition is 11, the footer's old position, and the footer moves
        // down by items.size(); with no header and no data the count is 1 and insertion starts at
        // 0.
        int newPosition = getItemCount() - 1;
        this.items.addAll(items);
        notifyItemRangeInserted(newPosition, items.size());
    }

    public void clear() {
        setDescription("");
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Only updates the field and headerCount without notifying; clear and the presenter's refresh
     * both follow it with a full notifyDataSetChanged.
     */
    public void setDescription(String description) {
        this.description = description;
        if(TextUtils.isEmpty(description)) {
            headerCount = 0;
        } else {
            headerCount = 1;
        }
    }

    /**
     * Checks run in order: the header wins at position 0, then an empty list makes position 0 the
     * footer, then the last position is the footer. With a header and 3 items (count 5), positions
     * 0 to 4 are description, item, item, item, footer; with a header and no data, position 1 is
     * the footer.
     */
    @Override
    public int getItemViewType(int position) {

        int dataCount = getDataCount();

        if(position == 0 && headerCount > 0) {
            return ITEM_TYPE_DESCRIPTION;
        }

        if(position == 0 && dataCount == 0) {
            return ITEM_TYPE_LOAD_MORE;
        }

        if(position >= getItemCount() - 1) {
            return ITEM_TYPE_LOAD_MORE;
        }

        return ITEM_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case ITEM_TYPE_DESCRIPTION:
                return new DescriptionViewHolder(inflater.inflate(R.layout.item_rank_description, parent, false));
            case ITEM_TYPE_ITEM:
                return new ItemViewHolder(inflater.inflate(R.layout.item_rank_fragment, parent, false));
            case ITEM_TYPE_LOAD_MORE:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder) {
            bindItem(position, (ItemViewHolder) holder);
        } else if(holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        } else if(holder instanceof DescriptionViewHolder) {
            bindDescription((DescriptionViewHolder) holder);
        }
    }

    private void bindDescription(DescriptionViewHolder holder) {
        holder.descriptionView.setText(description);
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
    private void bindLoadMore(LoadMoreViewHolder holder) {
        // The progress bar follows loading while the whole row follows hasMore; an INVISIBLE row
        // keeps its height.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindItem(int position, ItemViewHolder holder) {
        // Subtracting the header offset makes the first entry rank 1 with or without a
        // description; dataIndex + 1 + "" adds before concatenating, so index 0 shows "1".
        int dataIndex = position - headerCount;

        final ModelFeaturedRank rank = items.get(dataIndex);
        holder.rankView.setText(dataIndex + 1 + "");
        holder.coverView.setImageURI(rank.getCover());
        holder.titleView.setText(rank.getName());

        // Only the first category is shown, prefixed with '#'; a null or empty list hides the
        // label but keeps its space.
        if(rank.getCategory() == null || rank.getCategory().size() <= 0) {
            holder.categoryView.setVisibility(View.INVISIBLE);
        } else {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText("#" + rank.getCategory().get(0));
        }

        holder.authorView.setText(rank.getAuthor());

        // A fresh listener on each bind makes a recycled row report the entry now bound to it; the
        // listener field is read at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(rank);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        int dataCount = getDataCount();

        // An empty list still yields the footer plus the optional header, so the count is never
        // below 1.
        if(dataCount == 0) {
            return headerCount + 1;
        }

        return dataCount + 1 + headerCount;
    }

    public int getDataCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the pull-to-refresh footer layout with a fixed refreshing label and the arrow hidden,
     * and starts INVISIBLE until a bind or showLoading reveals it. setFooterVisible and
     * showLoading let the fragment change a footer already on screen without a rebind.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ((TextView)itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        public void setFooterVisible(boolean hasMore) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(hasMore?View.VISIBLE:View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView rankView;
        TextView titleView;
        TextView authorView;
        TextView categoryView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            rankView = itemView.findViewById(R.id.tv_rank);
            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            categoryView = itemView.findViewById(R.id.tv_category);
        }
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);

            descriptionView = itemView.findViewById(R.id.tv_description);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(ModelFeaturedRank item);
    }
}

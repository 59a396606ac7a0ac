/*
 * Backs the popular grid with a list of ModelPopular items followed by one extra footer row used
 * for paging. Positions below items.size() map to cover cells, and the final position maps to the
 * footer. The footer's spinner and visibility come from the hasMore and loading flags that the
 * activity and presenter set. setItems replaces the whole list on refresh, appendItems adds a
 * page, and each cell forwards taps to the OnItemClickListener the presenter installs.
 */
package com.norlerel.reader.activities.popular;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.ModelPopular;
import com.norlerel.reader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ModelPopular item);
    }

    private List<ModelPopular> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * hasMore decides whether the footer is visible when it is bound. loading decides whether its
     * spinner shows, and it also blocks further page requests.
     */
    private boolean hasMore = false;
    private boolean loading = false;

    public PopularAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ModelPopular> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelPopular> items) {
        // Inserting at the old size moves the footer down without rebinding every row. For
        // example, 6 items plus 3 new ones notifies positions 6 to 8, and the footer moves from 6
        // to 9.
        int originSize = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(originSize, items.size());
    }

    @Override
    public long getItemId(int position) {
        // An id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and type 2 is a cover cell. The activity's span lookup and
        // onCreateViewHolder both rely on these two values.
        if (position >= getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so the count is never below 1, and a count of 1 means there
        // are no items.
        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only produces types 1 and 2, the only two cases here.
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.layout_load_more_footer, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_popular, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem(position, (ItemViewHolder) holder);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
        }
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
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The footer is made invisible rather than gone, so it keeps its height in the grid.
        if (!hasMore) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    private void bindItem(int position, ItemViewHolder holder) {
        RecyclerView.LayoutParams layout = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // position % 3 is the column in the three-span grid. Column 0 gets a 10dp outer left
        // margin and a small negative right margin, column 2 mirrors that, and column 1 gets 3.3dp
        // on each side. For example, position 4 falls in column 1.
        int mod = position % 3;
        if (mod == 0) {
            layout.leftMargin = DisplayUtils.dpToPx(context, 10.0F);
            layout.rightMargin = -DisplayUtils.dpToPx(context, 3.3F);
        } else if (mod == 2) {
            layout.leftMargin = -DisplayUtils.dpToPx(context, 3.3F);
            layout.rightMargin = DisplayUtils.dpToPx(context, 10.0F);
        } else {
            layout.leftMargin = DisplayUtils.dpToPx(context, 3.3F);
            layout.rightMargin = DisplayUtils.dpToPx(context, 3.3F);
        }
        holder.itemView.setLayoutParams(layout);

        ModelPopular item = items.get(position);
        holder.cover.setImageURI(Uri.parse(item.getCover()));
        holder.name.setText(item.getName());
        holder.author.setText(item.getAuthor());
        // Each bind attaches a fresh listener that captures this position's item. The null check
        // covers taps that happen before a listener is installed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;

        public ItemViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
            author = (TextView) view.findViewById(R.id.tvAuthor);
            name = (TextView) view.findViewById(R.id.tvName);
        }
    }

    /**
     * This class is public because the activity checks for it and casts to it when paging.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Reuses the pull-to-refresh header layout: the label is set to the refreshing text,
            // the arrow image is hidden, and the row starts invisible until a bind or showLoading
            // reveals it.
            TextView text = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            text.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Called when a load ends. The spinner always goes away, and the row stays shown only if
         * more pages remain.
         */
        public void setTextVisible(boolean visible) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

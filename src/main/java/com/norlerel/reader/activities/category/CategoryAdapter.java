/*
 * Shows Latest book items in a RecyclerView, followed by one extra footer row used for load-more
 * progress. setData replaces the list, appendData adds to its end and clearData empties it; the
 * footer always stays at the last position, so the count is items plus one even when there are no
 * items. The hasMore and loading flags are read only when the footer is bound, so callers set them
 * before that bind happens. Item rows get horizontal margins from their position modulo 3, an
 * optional new badge governed by newThreshold, and a click that hands the Latest to the registered
 * listener.
 */
package com.norlerel.reader.activities.category;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Latest> items = new ArrayList<>();
    /**
     * Read only in bindFooter; hasMore decides whether the footer is visible at all.
     */
    private boolean hasMore = false;
    /**
     * Read in bindFooter to show or hide the spinner, and exposed through isLoading.
     */
    private boolean loading = false;
    /**
     * Age threshold in whole days for the new badge; 0 turns the badge off for every row.
     */
    private long newThreshold = 0;

    private Context context;
    private OnLatestClickListener listener;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * items.addAll copies the references into the adapter's own list, so later changes to the
     * caller's list do not show up here.
     */
    public void setData(List<Latest> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * New rows are inserted at the old item count, which is where the footer sat. For example,
     * with 5 items the footer is at 5; appending 3 inserts rows 5 to 7 and the footer moves to 8.
     */
    public void appendData(List<Latest> data) {
        int curSize = items.size();
        items.addAll(data);
        notifyItemRangeInserted(curSize, data.size());
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * There is no range check: passing the footer position, items.size(), throws
     * IndexOutOfBoundsException.
     */
    public Latest getItem(int pos) {
        return items.get(pos);
    }

    public interface OnLatestClickListener {
        void onLatestClick(Latest latest);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty adapter still reports 1; callers treat a count of
        // 1 or less as empty.
        return items.size() + 1;
    }

    public void setOnLatestClickListener(OnLatestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1); every other position is an item (type 2).
        if (position >= getItemCount() - 1) {
            //footer
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 2, so the null fallback is not reached by this
        // adapter's own types.
        switch (viewType) {
            case 1:
                return new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new LatestViewHolder(inflater.inflate(R.layout.item_latest, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LatestViewHolder) {
            bindLatest(position, (LatestViewHolder) holder);
        }
        else if (holder instanceof FooterViewHolder) {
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
        // The spinner is shown only while loading. When no more pages exist the footer becomes
        // INVISIBLE rather than GONE, so it keeps its space.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        /**
         * Reuses the pull-to-refresh layout: the label is fixed to the refreshing text, the arrow
         * image is hidden, and the footer starts invisible until it is bound.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView label = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            label.setText(R.string.pull_to_refresh_refreshing_label);
            View pullToRefreshImage = itemView.findViewById(R.id.pull_to_refresh_image);
            pullToRefreshImage.setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id
                    .pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * These two helpers set visibility directly without touching hasMore or loading, so the
         * next bindFooter overrides whatever they set.
         */
        public void setFooterVisible(boolean visible) {
            this.progressBar.setVisibility(View.GONE);
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public void setNewThreshold(long threshold) {
        newThreshold = threshold;
    }

    /**
     * A fresh LayoutParams is built on every bind so a recycled view never keeps margins from its
     * previous position. Positions 0, 3, 6 get 10dp on the left and -3.3dp on the right; positions
     * 2, 5, 8 get the mirror image; the rest get 3.3dp on both sides.
     */
    private void bindLatest(int position, LatestViewHolder holder) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                .MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        if (position % 3 == 0) {
            lp.leftMargin = DisplayUtils.dpToPx(context, 10.0f);
            lp.rightMargin = -DisplayUtils.dpToPx(context, 3.3f);
        }
        else if (position % 3 == 2) {
            lp.leftMargin = -DisplayUtils.dpToPx(context, 3.3f);
            lp.rightMargin = DisplayUtils.dpToPx(context, 10.0f);
        }
        else {
            lp.leftMargin = DisplayUtils.dpToPx(context, 3.3f);
            lp.rightMargin = DisplayUtils.dpToPx(context, 3.3f);
        }
        holder.itemView.setLayoutParams(lp);
        final Latest latest = items.get(position);
        // updateTime is divided down to whole days with integer division and compared with
        // newThreshold. For example, 172800000 ms is 2 days, so the badge shows at threshold 2 and
        // hides at 3. A null updateTime hides the badge.
        if (latest.getUpdateTime() == null || newThreshold == 0) {
            holder.newBadge.setVisibility(View.GONE);
        }
        else if(latest.getUpdateTime() / 1000 / 60 / 60 / 24 >= newThreshold){
            holder.newBadge.setVisibility(View.VISIBLE);
        }
        else {
            holder.newBadge.setVisibility(View.GONE);
        }
        holder.cover.setImageURI(Uri.parse(latest.getCover()));
        holder.name.setText(latest.getName());
        holder.author.setText(latest.getAuthor());
        // The chapter count is formatted into the latest_update string resource.
        holder.chapterCount.setText(context.getString(R.string.latest_update, latest.getChapterCount()));

        // listener is read at click time, so a listener set after binding still receives clicks;
        // latest is the item this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLatestClick(latest);
                }
            }
        });
    }

    /**
     * Looks up the child views once per holder so bindLatest does not search the item layout on
     * every bind.
     */
    class LatestViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView author;
        TextView chapterCount;
        TextView name;
        ImageView newBadge;

        public LatestViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            chapterCount = (TextView) itemView.findViewById(R.id.tvChapter);
            name = (TextView) itemView.findViewById(R.id.tvName);
            newBadge = (ImageView) itemView.findViewById(R.id.ivHasNew);
        }
    }

}

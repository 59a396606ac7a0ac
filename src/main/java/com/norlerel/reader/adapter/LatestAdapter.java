/*
 * Shows a plain list of latest entries followed by one load-more footer row in a RecyclerView.
 * Every position except the last maps directly to the same index in the list, and the last is the
 * footer. Each row shows cover, name, author and a chapter-count line, plus a badge when the
 * entry's update time falls on or after the day counted when the adapter was created. Taps pass
 * the entry to the listener.
 */
package com.norlerel.reader.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Whole days since the epoch, using UTC day boundaries because the integer division ignores
     * time zones. It is fixed at construction, so a long-lived adapter keeps comparing against the
     * day it was built.
     */
    private long currentDay = System.currentTimeMillis() / 24 / 60 / 60 / 1000;
    private List<Latest> latestList = new ArrayList<>();
    private boolean footerVisible = false;
    private boolean loading = false;

    private OnLatestClickListener clickListener;

    public LatestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setLatest(List<Latest> latestList) {
        this.latestList.clear();
        // Copies into the adapter's own list, so the caller may reuse or change its list
        // afterwards.
        this.latestList.addAll(latestList);
        notifyDataSetChanged();
    }

    public void appendLatest(List<Latest> latestList) {
        // The old size is also the footer's old position, so the new rows are inserted where the
        // footer stood and the footer moves after them.
        int start = this.latestList.size();
        this.latestList.addAll(latestList);
        notifyItemRangeInserted(start, latestList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Even with an empty list there is one row: the footer at position 0.
        if (position < getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new LatestViewHolder(inflater.inflate(R.layout.item_latest, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LatestViewHolder) {
            bindLatest(position, (LatestViewHolder) viewHolder);
        } else if (viewHolder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) viewHolder);
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        // Only stores the flag; the footer shows the change the next time it is bound.
        this.footerVisible = footerVisible;
    }

    public void setLoading(boolean loading) {
        // Like setFooterVisible, this triggers no refresh by itself.
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private void bindFooter(FooterViewHolder holder) {
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindLatest(int position, LatestViewHolder holder) {

        final Latest latest = latestList.get(position);

        // Mark entries updated today
        if (latest.getUpdateTime() != null) {
            // Both sides are whole days since the epoch, so any time on the same UTC day or later
            // shows the badge; for example, a time 90,000,000 ms past the epoch is day 1.
            if (latest.getUpdateTime() / 24 / 60 / 60 / 1000 >= currentDay) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        } else {
            // A missing update time never shows the badge.
            holder.newBadge.setVisibility(View.GONE);
        }

        holder.cover.setImageURI(Uri.parse(latest.getCover()));
        holder.name.setText(latest.getName());
        holder.author.setText(latest.getAuthor());
        // The chapter count is formatted into the latest_update string resource.
        holder.chapter.setText(context.getString(R.string.latest_update, latest.getChapterCount()));

        // The entry is captured at each bind, so a recycled row's listener always reports the
        // entry the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLatestClick(latest);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return latestList.size() + 1;
    }

    public Latest getLatest(int position) {
        return latestList.get(position);
    }

    public void setOnLatestClickListener(OnLatestClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnLatestClickListener {
        void onLatestClick(Latest latest);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same footer handling as the hot list: hidden at first, arrow removed, and the spinner shown
     * only while loading.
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

        public void setIdle(boolean idle) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(idle ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class LatestViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView author;
        TextView chapter;
        TextView name;
        ImageView newBadge;

        public LatestViewHolder(View itemView) {
            super(itemView);

            cover = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            chapter = (TextView) itemView.findViewById(R.id.tvChapter);
            name = (TextView) itemView.findViewById(R.id.tvName);
            newBadge = (ImageView) itemView.findViewById(R.id.ivHasNew);
        }
    }
}

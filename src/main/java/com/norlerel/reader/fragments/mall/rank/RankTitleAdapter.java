/*
 * Holds its own copy of the titles and the selected index. Each setter triggers a full rebind, and
 * each bind installs a click handler that calls the registered listener.
 */
package com.norlerel.reader.fragments.mall.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.model.ModelRankTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Side list of rank types. The selected row is drawn selected; a row whose updateTime is newer
 * than the lastUpdatTime the user saw carries a "new" dot. A tap reports the title and its
 * position; the presenter decides whether to select it.
 */
public class RankTitleAdapter extends RecyclerView.Adapter<RankTitleAdapter.TitleViewHolder> {
    private List<ModelRankTitle> titles = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is drawn selected until a position is set.
     */
    private int selectedPosition = -1;
    private OnTitleSelectListener listener;

    public RankTitleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setTitles(List<ModelRankTitle> titles) {
        // Copies the list, so later edits to the caller's list do not reach the adapter without
        // another setTitles call.
        this.titles = new ArrayList<>(titles);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind is needed because both the old and the new selected rows change their
        // selected state.
        notifyDataSetChanged();
    }

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_rank_title, parent, false));
    }

    @Override
    public void onBindViewHolder(final TitleViewHolder holder, int position) {
        final ModelRankTitle title = titles.get(position);
        holder.titleView.setText(title.getName());
        holder.itemView.setSelected(position == selectedPosition);
        // The dot shows only when updateTime is strictly greater; equal times hide it.
        holder.newView.setVisibility(title.getUpdateTime() > title.getLastUpdatTime() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time rather than taking the bind
                    // position, because rows may have moved since binding; it can be
                    // RecyclerView.NO_POSITION (-1) while layout is pending. The listener is also
                    // read at click time, so it can be set after binding.
                    listener.onTitleSelect(title, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View newView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            newView = itemView.findViewById(R.id.v_new);
        }
    }

    public interface OnTitleSelectListener {
        void onTitleSelect(ModelRankTitle title, int position);
    }
}

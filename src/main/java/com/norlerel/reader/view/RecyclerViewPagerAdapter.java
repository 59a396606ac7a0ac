/*
 * Presents another RecyclerView adapter page by page. View creation, binding, count, view types
 * and ids are all handed to the inner adapter, but each created item view is forced to fill the
 * parent in both directions. An observer on the inner adapter relays each change notification with
 * the same positions, so observers of this adapter, such as a pager tracking its current page, see
 * the inner adapter's edits. Moves are relayed as a whole-data-set change.
 */
package com.norlerel.reader.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** Shows another adapter's items as pages that each fill the pager. */
public class RecyclerViewPagerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView.Adapter<VH> adapter;

    public RecyclerViewPagerAdapter(RecyclerViewPager pager, RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
        // RecyclerView rejects changes to stable ids once observers are registered, so the inner
        // adapter's choice is copied here in the constructor, before this adapter is attached
        // anywhere.
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full change, not a ranged one, so observers counting
                // positions get no move callback and the list is rebound as a whole.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = adapter.onCreateViewHolder(parent, viewType);
        // This overrides whatever layout params the inner adapter gave the view, so each page
        // takes the RecyclerView's full width and height.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }
}

/*
 * Builds the rows of the most-popular list from a manga list and a set of favorite ids: an
 * optional header showing a count, one row per manga, and a trailing footer that shows paging
 * progress. headerOffset is 1 only after setFavoriteCount receives a positive count, and every
 * position is shifted by it when rows are mapped to list indexes. Row taps and favorite taps go to
 * an OnItemActionListener. The hasMore and loading flags, set from the activity, decide how the
 * footer is drawn on bind.
 */
package com.norlerel.reader.activities.mostpopular;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.model.featured.ModelFeaturedMostPopular;

import java.util.ArrayList;
import java.util.List;

public class MostPopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * onFavoriteClick receives the adapter position, so the caller can pass it back to
	 * addFavorite.
	 */
	public interface OnItemActionListener {
		void onFavoriteClick(int position, ModelFeaturedMostPopular modelItem);
		void onItemClick(ModelFeaturedMostPopular modelItem);
	}

	static class ItemViewHolder extends RecyclerView.ViewHolder {

		private SimpleDraweeView coverView;
		private TextView nameView;
		private TextView categoryView;
		private TextView chaptersView;
		private FrameLayout favouriteContainer;
		private CheckBox favouriteCheckBox;

		ItemViewHolder(View itemView) {
			super(itemView);

			coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
			nameView = (TextView) itemView.findViewById(R.id.tv_manga_name);
			categoryView = (TextView) itemView.findViewById(R.id.tv_category);
			chaptersView = (TextView) itemView.findViewById(R.id.tv_chapters);
			favouriteContainer = (FrameLayout) itemView.findViewById(R.id.fl_favourite);
			favouriteCheckBox = (CheckBox) itemView.findViewById(R.id.cb_favourite);
		}
	}

	static class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView countView;

		HeaderViewHolder(View itemView) {
			super(itemView);

			countView = (TextView) itemView.findViewById(R.id.tv_count);
		}
	}

	/**
	 * The footer starts invisible; showLoading reveals it with a spinner when paging starts, and
	 * setLoadFinished hides the spinner and shows or hides the row.
	 */
	public class FooterViewHolder extends RecyclerView.ViewHolder {

		private ProgressBar progressBar;

		public FooterViewHolder(View itemView) {
			super(itemView);
			// The footer reuses pull-to-refresh layout ids, with the arrow image hidden and the
			// label fixed to the refreshing text.
			TextView label = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
			label.setText(R.string.pull_to_refresh_refreshing_label);

			itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);

			progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);

			itemView.setVisibility(View.INVISIBLE);
		}

		public void setLoadFinished(boolean visible) {
			progressBar.setVisibility(View.GONE);
			itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		public void showLoading() {
			itemView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The adapter keeps its own lists and copies the caller's lists into them on every set.
	 */
	private List<ModelFeaturedMostPopular> mangaList = new ArrayList<>();
	private List<String> favoriteIds = new ArrayList<>();
	private OnItemActionListener listener;
	private boolean hasMore = false;
	private boolean loading = false;
	int favoriteCount = 0;
	/**
	 * 1 while the header row is shown, otherwise 0; it is added to every list index to get its
	 * adapter position.
	 */
	private int headerOffset = 0;

	public MostPopularAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<ModelFeaturedMostPopular> mangaList, List<String> favoriteIds) {
		this.mangaList.clear();
		this.mangaList.addAll(mangaList);

		this.favoriteIds.clear();
		this.favoriteIds.addAll(favoriteIds);
		notifyDataSetChanged();
	}

	public void appendData(List<ModelFeaturedMostPopular> mangaList){
		// Example: with 10 items and the header shown, the new rows are inserted from position 11,
		// where the footer was, and the footer moves down.
		int pos = this.mangaList.size() + headerOffset;
		this.mangaList.addAll(mangaList);
		notifyItemRangeInserted(pos, mangaList.size());
	}

	public int getDataSize(){
		return this.mangaList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Example with a header and 3 items: the count is 5, position 0 is the header (0),
		// positions 1 to 3 are items (2) and position 4 is the footer (1). With no items, every
		// non-header position is the footer.
		if (position == 0 && headerOffset > 0) {
			type = 0;
		} else if (getDataSize() == 0 || position >= getDataSize() + headerOffset) {
			type = 1;
		} else {
			type = 2;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// These type values match getItemViewType: 0 is the header, 1 the footer and 2 an item.
		switch (viewType) {
			case 0:
				holder = new HeaderViewHolder(inflater.inflate(R.layout.item_most_header, parent, false));
				break;
			case 1:
				holder = new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
				break;
			case 2:
				holder = new ItemViewHolder(inflater.inflate(R.layout.item_most_popular, parent, false));
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MostPopularAdapter.HeaderViewHolder) {
			bindHeader(position, (MostPopularAdapter.HeaderViewHolder) holder);
		} else if (holder instanceof MostPopularAdapter.ItemViewHolder) {
			bindItem(position, (MostPopularAdapter.ItemViewHolder) holder);
		} else if (holder instanceof MostPopularAdapter.FooterViewHolder) {
			bindFooter((MostPopularAdapter.FooterViewHolder) holder);
		}
	}

	private void bindHeader(int position, HeaderViewHolder holder) {
		holder.countView.setText(context.getString(R.string.label_favorite_count, favoriteCount));
	}

	public void setFavoriteIds(List<String> favoriteIds) {
		this.favoriteIds.clear();
		this.favoriteIds.addAll(favoriteIds);
		notifyDataSetChanged();
	}

	/**
	 * Marks one row as a favorite and rebinds only that row, which also replaces its tap listener
	 * with one that ignores further taps.
	 */
	public void addFavorite(int position, String mangaId) {
		favoriteIds.add(mangaId);
		notifyItemChanged(position);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading(){
		return loading;
	}

	private void bindFooter(MostPopularAdapter.FooterViewHolder holder) {
		// The spinner follows loading and the row's visibility follows hasMore, so a rebind during
		// paging matches the activity's flags.
		holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
	}

	private void bindItem(final int position, final MostPopularAdapter.ItemViewHolder holder) {
		// The adapter position minus headerOffset gives the index into mangaList.
		final ModelFeaturedMostPopular itemModel = getItem(position - headerOffset);
		// A null cover is replaced with an empty string before setImageURI.
		holder.coverView.setImageURI(itemModel.getCover() == null ? "" : itemModel.getCover());
		holder.nameView.setText(itemModel.getName());

		// Only the first category is shown; without one the view is INVISIBLE rather than GONE, so
		// it still takes up its space.
		if (itemModel.getCategory() != null && itemModel.getCategory().size() > 0) {
			holder.categoryView.setVisibility(View.VISIBLE);
			holder.categoryView.setText(itemModel.getCategory().get(0));
		} else {
			holder.categoryView.setVisibility(View.INVISIBLE);
		}

		holder.chaptersView.setText(context.getString(R.string.latest_update, itemModel.getLastChaptersCount()));

		// isFavorite is fixed at bind time, and the tap listener below only reports rows that were
		// not favorites then, so once addFavorite rebinds a row, it cannot send the add twice.
		final boolean isFavorite = favoriteIds.contains(itemModel.getMangaId());
		holder.favouriteCheckBox.setChecked(isFavorite);
		holder.favouriteContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !isFavorite) {
					listener.onFavoriteClick(position, itemModel);
				}
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(itemModel);
				}
			}
		});
	}

	public void setFavoriteCount(int count) {
		// A positive count shows the header, and zero or a negative count removes it; a full
		// refresh is needed because every position shifts.
		if (count > 0) {
			headerOffset = 1;
		} else {
			headerOffset = 0;
		}
		this.favoriteCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// list items plus the footer, plus the header when shown
		return mangaList.size() + 1 + headerOffset;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ModelFeaturedMostPopular getItem(int position) {
		return mangaList.get(position);
	}

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
}

/*
 * Keeps the favorites shelf in step with the local store and, when possible, the server. start()
 * shows stored favorites, sets the list or empty state, and, if there is anything to show or a
 * user is signed in, posts a delayed pull-to-refresh that leads to refresh(). refresh() picks a
 * path from lastUserId: a guest sends the ids of the shown favorites to get chapter counts, while
 * a signed-in user gets the first page of favorites, and loadMore() appends further pages keyed on
 * the last item's timestamp. The favorites list is shared with the adapter, so it is changed in
 * place and notifyChanged() follows. The two observers reload or refetch on store changes, and
 * release() unregisters them and drops queued posts.
 */
package com.norlerel.reader.fragments.bookrack;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.norlerel.reader.R;
import com.norlerel.reader.adapter.FavoriteAdapter;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.model.ModelFavorites;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient.ResultCallback;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Presenter for the favorites shelf. initialize() must run first: it creates the store, api client
 * and adapter that every other method uses.
 */
public class FavoritePresenterImpl implements FavoritePresenter
{
	private Context            context;
	private FavoriteView       view;
	private MangaApi           apiClient;
	private ReaderDatabase     store;
	/**
	 * Bound to the looper of the thread that builds the presenter; network callbacks post their
	 * view updates through it.
	 */
	private Handler            handler = new Handler();
	/**
	 * The same instance is handed to FavoriteAdapter in initialize(), so it is only cleared and
	 * refilled, never reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<Favorite>     favorites = new ArrayList<Favorite>();
	private FavoriteAdapter    adapter;
	/**
	 * An empty value means a guest; onUserChanged() compares it with the current pref to spot
	 * sign-in or sign-out, and refresh() branches on it.
	 */
	private String             lastUserId = "";

	/**
	 * Registered on historyUri in initialize(), so history writes also reload favorites.
	 */
	private ContentObserver historyObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				super.onChange(selfChange);
				if (view.isViewGone()) return;
				onUserChanged();
			}
		};

	/**
	 * Registered on favoriteUri in initialize(); a user id change leads to a network fetch,
	 * otherwise favorites reload from the store.
	 */
	private ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				super.onChange(selfChange);
				if (view.isViewGone()) return;
				onUserChanged();
			}
		};


	public FavoritePresenterImpl(Context context, FavoriteView view)
	{
		this.context = context;
		this.view = view;
	}


	@Override
	public void start()
	{
		// loadFromStore() appends without clearing, so start() expects the list to be empty, that
		// is, to run once after initialize().
		loadFromStore();
		updateLoadState();
		scheduleRefresh();
	}


	/**
	 * A signed-in user's list can also be paged by pulling up; a guest's list is local only.
	 */
	private void updateLoadState()
	{
		if (view.isViewGone() || view.isDetached())
			return;
		if (favorites.isEmpty())
			view.showEmpty();
		else {
			view.showList();
			if (!TextUtils.isEmpty(PrefUtils.getUserId(context)))
				view.setMode(Mode.BOTH);
			else
				view.setMode(Mode.PULL_FROM_START);
		}
	}

	private void scheduleRefresh()
	{
		// The condition reduces to "list not empty or user signed in"; a guest with no favorites
		// gets no refresh and keeps the empty state set just above.
		if ((favorites.isEmpty() && !TextUtils.isEmpty(PrefUtils.getUserId(context))) || !favorites.isEmpty()) {
			view.showList();
			// Overrides the BOTH mode that updateLoadState() may have set; fetchFavorites()
			// restores it through updateLoadState() after the first page arrives.
			view.setMode(Mode.PULL_FROM_START);
			// After 500 ms the view starts a refresh, which runs refresh(), the first sync.
			handler.postDelayed(new Runnable() {
					public void run() {
						view.startRefreshing();
					}
				}, 500);
		}
	}


	private void loadFromStore()
	{
		// Appends only; callers that reload clear the list first.
		favorites.addAll(store.getLocalFavorites());
		notifyChanged();
	}


	private void notifyChanged()
	{
		// When the view is gone or detached the list still holds the data, but sorting, preparing
		// and the adapter notice are skipped.
		if (view.isViewGone() || view.isDetached())
			return;

		// Sorting and preparing work in place on the list the adapter shares, so a single
		// data-changed notice is enough.
		JsonUtils.sortFavorites(favorites);
		JsonUtils.prepareFavorites(favorites);
		adapter.notifyDataSetChanged();
		view.setItemCount(adapter.getCount());
	}


	/**
	 * Sets lastUserId, api client, store and adapter, and registers both observers. Always returns
	 * true.
	 */
	@Override
	public boolean initialize()
	{
		// Captured before the observers register, so the first store change is compared against
		// the user seen at initialization.
		lastUserId = PrefUtils.getUserId(context);
		apiClient = MangaApi.getInstance(context);
		store = ReaderDatabase.getInstance(context);
		adapter = new FavoriteAdapter(context, favorites);
		view.setAdapter(adapter);

		// Passing true also delivers changes to URIs below favoriteUri.
		context.getContentResolver().registerContentObserver(ReaderDatabase.favoriteUri, true, favoritesObserver);
		context.getContentResolver().registerContentObserver(ReaderDatabase.historyUri, true, historyObserver);
		return true;
	}


	/**
	 * Example: lastUserId is "" and the pref now holds "u1", so lastUserId becomes "u1" and
	 * refresh() takes the server path; the shown list is replaced only once that fetch succeeds. A
	 * sign-out, or no change at all, reloads from the store.
	 */
	private void onUserChanged()
	{
		String userId = PrefUtils.getUserId(context);
		if (!userId.equals(lastUserId)) {
			lastUserId = userId;
			if (!TextUtils.isEmpty(userId))
				refresh();
			else {
				favorites.clear();
				loadFromStore();
				updateLoadState();
			}
		} else {
			favorites.clear();
			loadFromStore();
			updateLoadState();
		}
	}


	@Override
	public void refresh()
	{
		// Reads lastUserId rather than the pref, so onUserChanged() has to update the field before
		// calling here.
		if (TextUtils.isEmpty(lastUserId))
			fetchChapterCounts();
		else
			fetchFavorites();
	}


	private void fetchChapterCounts()
	{
		apiClient.syncLikedChapters(toMangaIdArray(favorites), new ResultCallback() {
				@Override
				public void onSuccess(String data)
				{
					// This local list shadows the field; FavoritePresenterImpl.this.favorites is
					// the list being shown.
					List<Favorite> favorites = JsonUtils.fromJson(data, ModelFavorites.class).getList();
					if (favorites != null) {
						// The counts are written into the shared list and saved before any post,
						// outside the handler; only the redraw is posted.
						applyChapterCounts(favorites);
						store.saveFavorites(FavoritePresenterImpl.this.favorites);
					}
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								@Override
								public void run()
								{
									notifyChanged();
									view.stopLoading();
								}
							});
					}
				}

				// Each shown favorite gets the count from the response entry with the same manga
				// id. Example: shown [A, B], response holds A with 12, so A's count becomes 12 and
				// B keeps its old count.
				private void applyChapterCounts(List<Favorite> favorites)
				{
					final int size = FavoritePresenterImpl.this.favorites.size();
					for (int i=0;i<size;i++) {
						int count = findChapterCount(FavoritePresenterImpl.this.favorites.get(i).getMangaId(), favorites);
						if (count != -1) {
							FavoritePresenterImpl.this.favorites.get(i).setChapterCount(count);
						}
					}
				}

				private int findChapterCount(String mangaId, List<Favorite> favorites)
				{
					final int size = favorites.size();
					for (int i=0;i<size;i++) {
						if (mangaId.equals(favorites.get(i).getMangaId())) {
							return favorites.get(i).getChapterCount();
						}
					}
					// -1 marks "no match", so the caller leaves that favorite's count as it was.
					return -1;
				}

				@Override
				public void onNoNetwork()
				{
					super.onNoNetwork();
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									 view.stopLoading();
									ToastUtils.showToastRes(context, R.string.error_load_data_network);
								}});
					}
				}

				@Override
				public void onError(int statusCode)
				{
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									view.stopLoading();
									ToastUtils.showToastRes(context, R.string.error_load_data);
								}});
					}
				}
			});
	}

	private JSONArray toMangaIdArray(List<Favorite> favorites)
	{
		final JSONArray array = new JSONArray();
		final int size = favorites.size();
		for (int i=0;i<size;i++) {
			array.put(favorites.get(i).getMangaId());
		}
		return array;
	}


	/**
	 * Fetches the first page. The result is merged into the store, then the shown list is replaced
	 * wholesale on the handler.
	 */
	private void fetchFavorites()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Timestamp 0 requests the list from the start; loadMore pages from the last item's
		// timestamp.
		params.put("timestamp", 0);
		apiClient.getLikedBookList(params, new ResultCallback() {
				@Override
				public void onSuccess(String data)
				{
					final ModelFavorites result = JsonUtils.fromJson(data, ModelFavorites.class);
					// The store is merged even when the view is gone; only the on-screen update
					// depends on the view.
					store.mergeFavorites(result.getList());
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									favorites.clear();
									favorites.addAll(result.getList());
									// updateLoadState() runs first, so the empty or list state and
									// the BOTH or PULL_FROM_START mode come from the new list;
									// isNextPage is not consulted for the first page.
									updateLoadState();
									notifyChanged();
									view.stopLoading();
								}});
					}
				}

				@Override
				public void onNoNetwork()
				{
					super.onNoNetwork();
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									 view.stopLoading();
									ToastUtils.showToastRes(context, R.string.error_load_data_network);
								}});
					}
				}

				@Override
				public void onError(int statusCode)
				{
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									view.stopLoading();
									ToastUtils.showToastRes(context, R.string.error_load_data);
								}});
					}
				}
			});
	}


	/**
	 * BOTH turns on pull-up paging into loadMore(); PULL_FROM_START turns it off once the server
	 * reports no next page.
	 */
	private void setLoadMode(boolean hasMore)
	{
		if (hasMore)
			view.setMode(Mode.BOTH);
		else
			view.setMode(Mode.PULL_FROM_START);
	}

	@Override
	public void loadMore()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Example: if the last shown item has timestamp 42, the request asks for the page keyed on
		// 42; notifyChanged() then re-sorts the combined list.
		params.put("timestamp", favorites.get(favorites.size() - 1).getTimestamp().longValue());
		apiClient.getLikedBookList(params, new ResultCallback() {
				@Override
				public void onSuccess(String data)
				{
					// Unlike fetchFavorites(), parsing and the store merge happen here only while
					// the view is present.
					if (!view.isViewGone()) {
						final ModelFavorites result = JsonUtils.fromJson(data, ModelFavorites.class);
						store.mergeFavorites(result.getList());
						handler.post(new Runnable() {
								public void run() {
									favorites.addAll(result.getList());
									notifyChanged();
									setLoadMode(result.isNextPage());
									view.stopLoadMore();
								}});
					}
				}

				@Override
				public void onNoNetwork()
				{
					if (!view.isViewGone()) {
						super.onNoNetwork();
						handler.post(new Runnable() {
								public void run() {
									view.stopLoadMore();
									ToastUtils.showToastRes(context, R.string.error_load_data_network);
								}});
					}
				}

				@Override
				public void onError(int statusCode)
				{
					if (!view.isViewGone()) {
						handler.post(new Runnable() {
								public void run() {
									ToastUtils.showToastRes(context, R.string.error_load_data);
									view.stopLoadMore();
								}});
					}
				}
			});
	}


	@Override
	public void openItem(int index)
	{
		// Example: index 5 on a five-item list returns without opening anything.
		if (favorites.size() <= index) return;
		view.openManga(favorites.get(index).getMangaId());
	}


	@Override
	public void release()
	{
		context.getContentResolver().unregisterContentObserver(favoritesObserver);
		context.getContentResolver().unregisterContentObserver(historyObserver);
		if (handler != null) {
			// Passing null removes every pending post, including the delayed startRefreshing from
			// scheduleRefresh().
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}

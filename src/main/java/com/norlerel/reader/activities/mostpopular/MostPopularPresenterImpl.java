/*
 * Drives the most-popular screen: it owns the adapter, requests pages of popular manga through
 * MangaApi, reads local favorites from ReaderDatabase, and adds favorites both remotely and
 * locally. start() must run first, since it creates the adapter, the API client, the database
 * handle and a worker HandlerThread. After that, network callbacks post every adapter and view
 * change through mainHandler. Paging state is shared across calls: timestamp is the cursor
 * returned by each page and sent with the next, hasNextPage gates the activity's load-more, and
 * totalCount feeds the header. destroy() clears pending posts and stops the worker thread.
 */
package com.norlerel.reader.activities.mostpopular;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.History;
import com.norlerel.reader.model.ModelCollect;
import com.norlerel.reader.model.featured.ModelFeaturedMostPopular;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MostPopularPresenterImpl implements MostPopularPresenter {

	private ReaderDatabase favoriteManager;
	private MangaApi apiClient;

	private MostPopularAdapter adapter;
	private Context context;
	/**
	 * Bound to the looper of the thread that constructs the presenter; the activity builds it in
	 * initData, so posted work runs on the UI thread.
	 */
	private Handler mainHandler = new Handler();
	private MostPopularView view;
	private HandlerThread handlerThread;
	/**
	 * The worker handler is used only by onActivityResult, to read the database off the UI thread.
	 */
	private Handler workerHandler;
	private boolean hasNextPage;
	/**
	 * The cursor taken from the last page response; loadFirstPage sends 0 instead of this value.
	 */
	private long timestamp;
	private int totalCount = 0;

	private Dialog loadingDialog;

	public MostPopularPresenterImpl(Context context, MostPopularView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public void start() {
		loadingDialog = DialogUtils.createLoadingDialog(context);

		favoriteManager = ReaderDatabase.getInstance(context);

		handlerThread = new HandlerThread("rank", 1);
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());

		apiClient = MangaApi.getInstance(context);

		adapter = new MostPopularAdapter(context);
		adapter.setListener(new MostPopularAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(ModelFeaturedMostPopular modelItem) {
				if (modelItem == null) {
					return;
				}


				view.openDetails(modelItem.getMangaId());
			}

			@Override
			public void onFavoriteClick(int position, ModelFeaturedMostPopular modelItem) {
				toggleFavorite(position, modelItem);
			}
		});
		view.setAdapter(adapter);
	}

	/**
	 * Stores the flag that hasNextPage returns and forwards it to the view, which updates the
	 * adapter's flags and the footer.
	 */
	private void setLoadMoreState(boolean hasMore) {
		hasNextPage = hasMore;
		if (hasMore) {
			view.setLoadMoreEnabled(true);
		} else {
			view.setLoadMoreEnabled(false);
		}
	}

	private void updateEmptyState() {
		// A data size of 0 shows the empty view, and any item hides it.
		if (adapter.getDataSize() <= 0) {
			view.showEmptyView();
		} else {
			view.hideEmptyView();
		}
	}

	@Override
	public void loadFirstPage() {
		final Map<String, Object> params = new HashMap<>();
		params.put("type", 2);
		// Sending timestamp 0 restarts paging, and the fields below are overwritten from the
		// response.
		params.put("timestamp", 0);
		params.put("sex", PrefUtils.getSex(context));

		apiClient.getPopularBookListV2(params, new HttpClient.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				List<ModelFeaturedMostPopular> mangas;
				String list;

				try {
					JSONObject json = new JSONObject(response);
					list = json.getJSONArray("list").toString();
					timestamp = json.getLong("timestamp");
					totalCount = json.getInt("count");
					// These fields are set before the UI post, then read by the posted runnable
					// and later by loadNextPage.
					hasNextPage = json.getBoolean("nextPage");
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures reuse onError with a local code, so the refresh stops and the
					// error toast shows.
					onError(-1000);
					return;
				}

				mangas = JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedMostPopular>>() {
				}.getType());
				// Local favorite ids are read before posting, so setData receives them together
				// with the new list.
				List<Favorite> favorites = favoriteManager.getLocalFavorites();
				final List<String> favoriteIds = new ArrayList<>();
				for (Favorite f : favorites) {
					favoriteIds.add(f.getMangaId());
				}
				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// setData replaces the list before setFavoriteCount decides on the
							// header, and setLoadMoreState then updates the footer flags.
							adapter.setData(mangas, favoriteIds);
							adapter.setFavoriteCount(totalCount);
							setLoadMoreState(hasNextPage);

							view.stopRefreshing();
							// updateEmptyState runs last, so it sees the new data size.
							updateEmptyState();
						}
					});
				}
			}

			@Override
			public void onNoNetwork() {
				super.onNoNetwork();

				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.stopRefreshing();
							// On failure the old rows stay, and the empty view appears only if
							// there were none.
							updateEmptyState();
							ToastUtils.showToastRes(context, R.string.error_load_data_network);
						}
					});
				}
			}

			@Override
			public void onError(int statusCode) {
				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.stopRefreshing();
							updateEmptyState();
							ToastUtils.showToastRes(context, R.string.error_load_data);
						}
					});
				}
			}
		});
	}

	@Override
	public boolean hasNextPage() {
		return hasNextPage;
	}

	@Override
	public void loadNextPage() {
		Map<String, Object> params = new HashMap<>();
		params.put("type", 2);
		// Sends the cursor from the previous response; the reply's count is not read here, so the
		// header keeps the first page's count.
		params.put("timestamp", timestamp);
		params.put("sex", PrefUtils.getSex(context));

		apiClient.getPopularBookListV2(params, new HttpClient.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				List<ModelFeaturedMostPopular> mangas;
				String list;

				try {
					JSONObject json = new JSONObject(response);
					list = json.getJSONArray("list").toString();
					timestamp = json.getLong("timestamp");
					hasNextPage = json.getBoolean("nextPage");
				} catch (JSONException e) {
					e.printStackTrace();
					onError(-1000);
					return;
				}

				mangas = JsonUtils.fromJson(list, new TypeToken<List<ModelFeaturedMostPopular>>() {
				}.getType());
				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// New rows are appended after the current ones, and the footer moves
							// down.
							adapter.appendData(mangas);
							setLoadMoreState(hasNextPage);
							view.stopLoadMore();
						}
					});
				}
			}

			@Override
			public void onNoNetwork() {
				super.onNoNetwork();

				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.stopLoadMore();
							// hasNextPage is left unchanged, so the next idle scroll onto the
							// footer sends the same request again.
							view.setLoadMoreEnabled(false);
							ToastUtils.showToastRes(context, R.string.error_load_data_network);
						}
					});
				}
			}

			@Override
			public void onError(int statusCode) {
				if (!view.isActivityDestroyed()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.stopLoadMore();
							view.setLoadMoreEnabled(false);
							ToastUtils.showToastRes(context, R.string.error_load_data);
						}
					});
				}
			}
		});
	}

	@Override
	public void destroy() {
		dismissLoadingDialog();
		// Removing main-thread callbacks drops pending page results and the delayed
		// startRefreshing posted by refresh.
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		if (workerHandler != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	@Override
	public void refresh() {
		// Because hideEmptyView follows immediately, the net effect is that the list is shown and
		// the empty view hidden, whatever the data size.
		updateEmptyState();
		view.hideEmptyView();
		// startRefreshing runs 500 ms later on the main thread, and destroy() cancels it if it has
		// not yet run.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.startRefreshing();
			}
		}, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any result reloads the favorite ids. This
		// needs start() to have run and destroy() not yet, since workerHandler is null otherwise.
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				List<Favorite> favorites = favoriteManager.getLocalFavorites();
				final List<String> favoriteIds = new ArrayList<>();
				for (Favorite f : favorites) {
					favoriteIds.add(f.getMangaId());
				}
				// The destroyed check happens after the database read, just before the update is
				// posted.
				if (view.isActivityDestroyed()) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setFavoriteIds(favoriteIds);
					}
				});
			}
		});
	}

	private void showLoadingDialog() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void toggleFavorite(final int position, final ModelFeaturedMostPopular modelItem) {
		showLoadingDialog();

		if (modelItem == null) {
			return;
		}

		String token = PrefUtils.getToken(context);
		// The history record, when present, supplies read progress for both the request and the
		// local record.
		final History history = favoriteManager.getHistoryByMangaId(modelItem.getMangaId());
		// A stored token selects addLikedBook, and without one addOfflineLikedBook is used; both
		// handle their results the same way.
		if (!TextUtils.isEmpty(token)) {
			MangaApi.getInstance(context).addLikedBook(buildFavoriteParams(modelItem, history), new HttpClient.ResultCallback() {
				@Override
				public void onSuccess(String response) {
					if (view.isActivityDestroyed()) {
						return;
					}
					ModelCollect modelCollect = JsonUtils.fromJson(response, ModelCollect.class);
					// The server response supplies the timestamp stored in the local favorite.
					saveFavorite(modelItem, history, modelCollect);

					onFavoriteResult(position, modelItem, true);
				}

				@Override
				public void onError(int statusCode) {
					onFavoriteResult(position, modelItem, false);
				}

				@Override
				public void onNoNetwork() {
					super.onNoNetwork();
					onFavoriteResult(position, modelItem, false);
				}
			});
		} else {
			MangaApi.getInstance(context).addOfflineLikedBook(buildFavoriteParams(modelItem, history), new HttpClient.ResultCallback() {
				@Override
				public void onSuccess(String response) {
					if (view.isActivityDestroyed()) {
						return;
					}
					ModelCollect modelCollect = JsonUtils.fromJson(response, ModelCollect.class);
					saveFavorite(modelItem, history, modelCollect);

					onFavoriteResult(position, modelItem, true);
				}

				@Override
				public void onError(int statusCode) {
					onFavoriteResult(position, modelItem, false);
				}

				@Override
				public void onNoNetwork() {
					super.onNoNetwork();
					onFavoriteResult(position, modelItem, false);
				}
			});
		}
	}

	private void onFavoriteResult(final int position, final ModelFeaturedMostPopular modelItem, final boolean success) {
		// Once destroyed, the dialog is left to destroy() and the row is not updated.
		if (view.isActivityDestroyed()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();

				if (success) {
					// position is the adapter position captured when the row was bound;
					// addFavorite rebinds that row with the checkbox set.
					adapter.addFavorite(position, modelItem.getMangaId());

					ToastUtils.showToastRes(context, R.string.label_add_favorite);
				} else {
					ToastUtils.showToastRes(context, R.string.label_add_favorite_failed);
				}
			}
		});
	}

	private void saveFavorite(ModelFeaturedMostPopular modelItem, History history, ModelCollect modelCollect) {
		Favorite favorite = new Favorite();
		favorite.setToken(PrefUtils.getToken(context));
		favorite.setMangaId(modelItem.getMangaId());
		favorite.setName(modelItem.getName());
		favorite.setCover(modelItem.getCover());
		favorite.setAuthor(modelItem.getAuthor());
		favorite.setIsLocal(true);
		favorite.setChapterCount(modelItem.getLastChaptersCount());
		// Both chapter counts start at the latest chapter count, and read progress falls back to 0
		// when there is no history.
		favorite.setLastChapterCount(modelItem.getLastChaptersCount());
		favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
		favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
		favorite.setReadTime(System.currentTimeMillis());
		favorite.setTimestamp(modelCollect.getTimestamp());
		favoriteManager.saveFavorite(favorite);
	}

	private Map<String, Object> buildFavoriteParams(ModelFeaturedMostPopular item, History history) {
		Map<String, Object> params = new HashMap<>();
		params.put("mangaId", item.getMangaId());
		params.put("cover", item.getCover());
		params.put("name", item.getName());
		params.put("lastChapterCount", item.getLastChaptersCount());
		// Without history, readSpeed is sent as 0.
		params.put("readSpeed", history == null ? 0 : history.getReadSpeed());
		return params;
	}
}

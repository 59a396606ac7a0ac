/*
 * Contract the favorites presenter drives: list or empty display, pull-to-refresh mode and
 * spinners, adapter hookup, item count, opening a manga, and liveness checks.
 */
package com.norlerel.reader.fragments.bookrack;

import com.norlerel.reader.adapter.FavoriteAdapter;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;

interface FavoriteView
{
	void stopLoading();
	void stopLoadMore();
	void startRefreshing();
	void showList();
	boolean isDetached();
	void setMode(PullToRefreshBase.Mode mode);
	boolean isViewGone();
	void setAdapter(FavoriteAdapter adapter);
	void openManga(String mangaId);
	void setItemCount(int count);
	void showEmpty();
}

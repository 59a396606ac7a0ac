/*
 * Display side of the history shelf: adapter hookup, list or empty switching, opening a manga,
 * liveness check.
 */
package com.norlerel.reader.fragments.bookrack;

import com.norlerel.reader.adapter.HistoryAdapter;

interface HistoryView
{
	void setAdapter(HistoryAdapter adapter);
	void openManga(String mangaId);
	void showEmpty();
	void showList();
	boolean isViewGone();
}

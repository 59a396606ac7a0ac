/*
 * Operations a history shelf's view calls, with initialize() before start().
 */
package com.norlerel.reader.fragments.bookrack;

interface HistoryPresenter
{
	boolean initialize();
	void start();
	void release();
	void openItem(int index);
	void clearHistory();
}

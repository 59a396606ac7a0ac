/*
 * Fills the history shelf from the store. Until a pref flag records an import, each load first
 * copies records from an external content provider or, when that package is not found, from a file
 * with one JSON record per line, and then merges them into the list. initialize() creates the
 * store and adapter and registers an observer, so changes under historyUri reload the list;
 * start() does the first load. The histories list is shared with the adapter and is changed in
 * place, followed by a notify and an empty or list switch.
 */
package com.norlerel.reader.fragments.bookrack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norlerel.reader.adapter.HistoryAdapter;
import com.norlerel.reader.db.History;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class HistoryPresenterImpl implements HistoryPresenter
{
	private Context              context;
	private HistoryView          view;
	private ReaderDatabase       store;
	/**
	 * Shared with HistoryAdapter from initialize(), so it is only cleared and refilled.
	 */
	private List<History>        histories = new ArrayList<History>();
	private HistoryAdapter       adapter;
	/**
	 * clearHistory() only clears the store; the shown list follows through this observer when the
	 * store notifies historyUri.
	 */
	private ContentObserver      historyObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				super.onChange(selfChange);
				if (view.isViewGone()) return;
				loadHistory();
			}
		};


	public HistoryPresenterImpl(Context context, HistoryView view)
	{
		this.context = context;
		this.view = view;
	}


	@Override
	public void start()
	{
		loadHistory();
	}


	private void updateEmptyState()
	{
		if (histories.isEmpty())
			view.showEmpty();
		else
			view.showList();
	}


	private void loadHistory()
	{
		if (!PrefUtils.isHistoryImported(context))
		{
			List<History>  ls = new ArrayList<History>();
			// Stays true only when the package lookup throws, since getPackageInfo signals a
			// missing package with NameNotFoundException; the file fallback below runs only in
			// that case.
			boolean        isImport = true;
			History        history = null;
			Cursor         cur     = null;
			BufferedReader reader  = null;

			// import history from the old app's provider, falling back to the saved history file
			try {
				if (context.getPackageManager().getPackageInfo("com.norlerel", 0) != null) {
					cur = context.getContentResolver().query(Uri.parse("content://com.norlerel.db.provider/history"), null, null, null, null);
					if (cur != null) {
						while (cur.moveToNext()) {
							// Columns are read by position 0 to 8, so the provider's column order
							// must match this constructor's argument order.
							history =  new History(cur.getLong(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getString(4),
									cur.getInt(5),cur.getInt(6),cur.getInt(7),cur.getInt(8));
							// Rows with a null or empty manga id are neither saved nor listed.
							if (history.getMangaId() != null && !"".equals(history.getMangaId())) {
								ls.add(history);
								ReaderDatabase.getInstance(context).saveHistory(history);
							}
						}
						cur.close();
						// The flag is set only when a cursor came back; a null cursor leaves it
						// unset and skips the file too, so the import is tried again on the next
						// load.
						PrefUtils.setHistoryImported(context, true);
					}
					isImport = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isImport) {
				try {
					File f = new File(StoragePaths.BASE_DIR + File.separator + "manga_history");
					if (f.exists()) {
						reader = new BufferedReader(new FileReader(f));
						String line = null;
						while ((line = reader.readLine())!=null) {
							// Blank lines are skipped. File records go only to the store and reach
							// the list through getHistory(); a failing line ends the read in the
							// catch below and leaves the flag unset.
							if (!"".equals(line)) {
								history = JSON.parseObject(line, History.class);
								ReaderDatabase.getInstance(context).saveHistory(history);
							}
						}
						reader.close();
						PrefUtils.setHistoryImported(context, true);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			// flags[i] is true when provider row i already has a store row with the same manga id.
			List<History>  list    = store.getHistory();
			List<Boolean>  flags   = new ArrayList<Boolean>();

			for (int i = 0; i < ls.size(); i++) {
				flags.add(false);
			}

			// Example: provider rows [A, B] and store [A] give flags [true, false], so histories
			// becomes A from the store followed by B.
			if (list != null && list.size() > 0 && ls != null && ls.size() > 0) {
				for (int i = 0; i < ls.size(); i++) {
					if (ls.get(i).getMangaId() != null && !"".equals(ls.get(i).getMangaId())) {
						for (int j = 0; j < list.size(); j++) {
							if (ls.get(i).getMangaId().equals(list.get(j).getMangaId())) {
								flags.set(i, true);
								break;
							}
						}
					}
				}
			}

			histories.clear();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getMangaId() != null && !"".equals(list.get(i).getMangaId())) {
						histories.add(list.get(i));
					}
				}
			}

			if (ls != null && ls.size() > 0) {
				for (int i = 0; i < ls.size(); i++) {
					if (!flags.get(i)) {
						if (ls.get(i).getMangaId() != null && !"".equals(ls.get(i).getMangaId())) {
							histories.add(ls.get(i));
						}
					}
				}
			}
		} else {
			// Once imported, the store is the only source, and rows are not filtered by manga id
			// here.
			histories.clear();
			histories.addAll(store.getHistory());
		}

		adapter.notifyDataSetChanged();
		updateEmptyState();
	}


	@Override
	public boolean initialize()
	{
		store = ReaderDatabase.getInstance(context);
		adapter = new HistoryAdapter(context, histories);
		view.setAdapter(adapter);
		context.getContentResolver().registerContentObserver(ReaderDatabase.historyUri, true, historyObserver);
		return true;
	}


	@Override
	public void openItem(int index)
	{
		view.openManga(histories.get(index).getMangaId());
	}


	@Override
	public void release()
	{
		context.getContentResolver().unregisterContentObserver(historyObserver);
	}

	@Override
	public void clearHistory() {
		store.clearHistory();
	}
}

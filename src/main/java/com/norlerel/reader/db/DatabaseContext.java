package com.norlerel.reader.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * Opens databases in the app's external files directory (the download data lives next to the
 * downloaded pages), or at the normal database path when no external storage is available.
 */
public class DatabaseContext extends ContextWrapper
{

	public DatabaseContext(Context base)
	{
		super(base);
	}

	@Override
	public File getDatabasePath(String name)
	{
		File dir = getExternalFilesDir(null);
		// When external storage is missing or the directory cannot be created, the internal path
		// is used. The file opened can therefore change between runs as storage state changes.
		if (dir == null || (!dir.exists() && !dir.mkdirs()))
		{
			return super.getDatabasePath(name);
		}
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory)
	{
		// Goes through getDatabasePath so the redirect applies. mode is not passed on.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory,
			DatabaseErrorHandler errorHandler)
	{
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}

}

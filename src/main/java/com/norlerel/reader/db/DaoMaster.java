/*
 * Defines the schema of eleven greenDAO tables and creates DaoSession objects over one database.
 * createAllTables and dropAllTables call each table's DAO in the same order, and the constructor
 * registers the same DAO classes so their configs land in daoConfigMap. newSession passes that map
 * to a DaoSession, which builds the DAO instances. OpenHelper creates all tables when a database
 * is first created, and DevOpenHelper rebuilds them on a version change, losing their rows.
 */
package com.norlerel.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema of the "offline" database: Hots, History, Favorite, Latest, SearchHistory, Tags, Source, Cache, MangaFlag, HotSearch, Issue.
 */
public class DaoMaster extends AbstractDaoMaster
{
	/**
	 * Used by both the master and the open helper. Raising it makes SQLite call onUpgrade on
	 * existing databases, which DevOpenHelper answers by dropping every table.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * A table added to the schema must be listed here, in dropAllTables, in the constructor and in
	 * DaoSession; if the constructor omits it, DaoSession's lookup in daoConfigMap returns null.
	 */
	public static void createAllTables(Database db, boolean ifNotExists)
	{
		HotsDao.createTable(db, ifNotExists);
		HistoryDao.createTable(db, ifNotExists);
		FavoriteDao.createTable(db, ifNotExists);
		LatestDao.createTable(db, ifNotExists);
		SearchHistoryDao.createTable(db, ifNotExists);
		TagsDao.createTable(db, ifNotExists);
		SourceDao.createTable(db, ifNotExists);
		CacheDao.createTable(db, ifNotExists);
		MangaFlagDao.createTable(db, ifNotExists);
		HotSearchDao.createTable(db, ifNotExists);
		IssueDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(Database db, boolean ifExists)
	{
		HotsDao.dropTable(db, ifExists);
		HistoryDao.dropTable(db, ifExists);
		FavoriteDao.dropTable(db, ifExists);
		LatestDao.dropTable(db, ifExists);
		SearchHistoryDao.dropTable(db, ifExists);
		TagsDao.dropTable(db, ifExists);
		SourceDao.dropTable(db, ifExists);
		CacheDao.dropTable(db, ifExists);
		MangaFlagDao.dropTable(db, ifExists);
		HotSearchDao.dropTable(db, ifExists);
		IssueDao.dropTable(db, ifExists);
	}

	public DaoMaster(SQLiteDatabase db)
	{
		// Wraps the platform database in greenDAO's Database interface and delegates to the other
		// constructor.
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db)
	{
		super(db, SCHEMA_VERSION);
		// Registering builds one DaoConfig per class, which each new session later clones.
		registerDaoClass(HotsDao.class);
		registerDaoClass(HistoryDao.class);
		registerDaoClass(FavoriteDao.class);
		registerDaoClass(LatestDao.class);
		registerDaoClass(SearchHistoryDao.class);
		registerDaoClass(TagsDao.class);
		registerDaoClass(SourceDao.class);
		registerDaoClass(CacheDao.class);
		registerDaoClass(MangaFlagDao.class);
		registerDaoClass(HotSearchDao.class);
		registerDaoClass(IssueDao.class);
	}

	public DaoSession newSession()
	{
		// Session scope: within one session, loading the same key returns the same cached object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type)
	{
		return new DaoSession(db, type, daoConfigMap);
	}

	public static abstract class OpenHelper extends DatabaseOpenHelper
	{
		public OpenHelper(Context context, String name, CursorFactory factory)
		{
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db)
		{
			// A fresh database has no tables, so plain CREATE TABLE is used, and any clash raises
			// an error.
			createAllTables(db, false);
		}
	}

	/** Drops and recreates all tables on a schema upgrade. */
	public static class DevOpenHelper extends OpenHelper
	{
		public DevOpenHelper(Context context, String name, CursorFactory factory)
		{
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion)
		{
			// Every table is dropped whatever oldVersion and newVersion are, so all stored rows
			// are lost on an upgrade.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

}

/*
 * Same structure as DaoMaster for a second database with three tables, MangaDetailBase, Chapter
 * and ChapterDetail, and it creates DaoSessionSD sessions instead. Its OpenHelper and
 * DevOpenHelper are separate classes with their own SCHEMA_VERSION, so this database is versioned
 * and rebuilt independently of the other.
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
 * Schema of the "d" database: MangaDetailBase, Chapter, ChapterDetail.
 */
public class DaoMasterSD extends AbstractDaoMaster
{
	/**
	 * Independent of DaoMaster.SCHEMA_VERSION. Raising it makes DevOpenHelper rebuild only these
	 * three tables.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(Database db, boolean ifNotExists)
	{
		// Each table must appear here, in dropAllTables and in the constructor for its DAO to get
		// a config and a table.
		MangaDetailBaseDao.createTable(db, ifNotExists);
		ChapterDao.createTable(db, ifNotExists);
		ChapterDetailDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(Database db, boolean ifExists)
	{
		MangaDetailBaseDao.dropTable(db, ifExists);
		ChapterDao.dropTable(db, ifExists);
		ChapterDetailDao.dropTable(db, ifExists);
	}

	public DaoMasterSD(SQLiteDatabase db)
	{
		this(new StandardDatabase(db));
	}

	public DaoMasterSD(Database db)
	{
		super(db, SCHEMA_VERSION);
		registerDaoClass(MangaDetailBaseDao.class);
		registerDaoClass(ChapterDao.class);
		registerDaoClass(ChapterDetailDao.class);
	}

	public DaoSessionSD newSession()
	{
		// Returns DaoSessionSD; ChapterDetailDao has a constructor that takes this session type.
		return new DaoSessionSD(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSessionSD newSession(IdentityScopeType type)
	{
		return new DaoSessionSD(db, type, daoConfigMap);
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
			// All three tables are emptied on any version change.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

}

/*
 * Maps MangaFlag objects, which carry only a row id, to the single-column manga_flag table through
 * greenDAO's AbstractDao. Inserting a MangaFlag with a null id adds a row whose key SQLite
 * assigns. updateKeyAfterInsert then copies that key back onto the object. readKey and both
 * readEntity methods read column offset plus 0.
 */
package com.norlerel.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * CREATE TABLE IF NOT EXISTS "manga_flag" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT);
 * <p/>
 * DROP TABLE "manga_flag"
 */
public class MangaFlagDao extends AbstractDao<MangaFlag, Long>
{

	public static final String TABLENAME = "manga_flag";

	public MangaFlagDao(DaoConfig config)
	{
		super(config);
	}

	public MangaFlagDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"manga_flag\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"manga_flag\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, MangaFlag entity)
	{
		// Cleared first so a reused statement does not keep an earlier flag's id when this flag's
		// id is null.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, MangaFlag entity)
	{
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public MangaFlag readEntity(Cursor cursor, int offset)
	{
		// MangaFlag has no constructor taking the id, so the object is built empty and the id is
		// set afterwards.
		MangaFlag entity = new MangaFlag();
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MangaFlag entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	@Override
	protected final Long updateKeyAfterInsert(MangaFlag entity, long rowId)
	{
		// For example, an insert that creates row 3 sets this flag's id to 3 and returns 3.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MangaFlag entity)
	{
		// A null entity yields a null key rather than an exception.
		if (entity != null)
		{
			return entity.getId();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected final boolean isEntityUpdateable()
	{
		return true;
	}

	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
	}

}

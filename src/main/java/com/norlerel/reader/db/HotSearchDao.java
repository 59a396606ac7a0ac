/*
 * Maps HotSearch objects to the two-column hot_search table for greenDAO. bindValues writes id and
 * name into slots 1 and 2, and readEntity reads them from cursor columns offset and offset + 1.
 * updateKeyAfterInsert stores the generated id back into the entity. Both columns are nullable, so
 * every value is null-checked in both directions.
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
 * CREATE TABLE IF NOT EXISTS "hot_search" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "NAME" TEXT);
 * <p/>
 * DROP TABLE "hot_search"
 */
public class HotSearchDao extends AbstractDao<HotSearch, Long>
{

	public static final String TABLENAME = "hot_search";

	public HotSearchDao(DaoConfig config)
	{
		super(config);
	}

	public HotSearchDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		// With ifNotExists false, creating over an existing table makes execSQL fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"hot_search\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"NAME\" TEXT);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"hot_search\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, HotSearch entity)
	{
		// The reused statement is cleared so a null id or name binds as NULL rather than a stale
		// value, and a null id lets SQLite assign the next AUTOINCREMENT id.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(2, name);
		}
	}

	/**
	 * Same binding for the Android statement type; keep it in step with the overload above.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, HotSearch entity)
	{
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(2, name);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public HotSearch readEntity(Cursor cursor, int offset)
	{
		// With offset 0, column 0 gives the id and column 1 the name, and a NULL name becomes
		// null.
		HotSearch entity = new HotSearch(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HotSearch entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected final Long updateKeyAfterInsert(HotSearch entity, long rowId)
	{
		// Writes the row id that SQLite assigned back into the entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(HotSearch entity)
	{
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
		public final static Property Name =
			new Property(1, String.class, "name", false, "NAME");
	}

}

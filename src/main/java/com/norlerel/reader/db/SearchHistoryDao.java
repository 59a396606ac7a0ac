/*
 * Maps SearchHistory objects to the two-column search_history table through greenDAO's
 * AbstractDao. bindValues writes id to slot 1 and name to slot 2. readEntity reads the same fields
 * back from cursor columns offset and offset plus 1. After an insert, updateKeyAfterInsert stores
 * the generated row id on the object so later updates and deletes reach that row.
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
 * CREATE TABLE IF NOT EXISTS "search_history" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "NAME" TEXT);
 * <p/>
 * DROP TABLE "search_history"
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long>
{

	public static final String TABLENAME = "search_history";

	public SearchHistoryDao(DaoConfig config)
	{
		super(config);
	}

	public SearchHistoryDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"search_history\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"NAME\" TEXT);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_history\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, SearchHistory entity)
	{
		// Cleared first because null fields are skipped, so their slots must read as NULL rather
		// than as a value left from an earlier bind.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		// A null name leaves NAME as NULL, not an empty string, and readEntity turns it back into
		// null.
		if (name != null)
		{
			stmt.bindString(2, name);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, SearchHistory entity)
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

	/**
	 * offset is the cursor column of this entity's _id, so with offset 2 the name comes from
	 * column 3.
	 */
	@Override
	public SearchHistory readEntity(Cursor cursor, int offset)
	{
		SearchHistory entity = new SearchHistory(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, SearchHistory entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	/**
	 * An insert that creates row 9 sets the entity's id to 9 and returns 9 as its key.
	 */
	@Override
	protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId)
	{
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(SearchHistory entity)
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

	/**
	 * Column descriptors for building queries, with ordinals matching the readEntity offsets: 0
	 * for _id and 1 for NAME.
	 */
	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property Name =
			new Property(1, String.class, "name", false, "NAME");
	}

}

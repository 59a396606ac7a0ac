/*
 * Maps Tags objects to the tags table for greenDAO, in the same way as SourceDao. The schema
 * helpers create and drop the table, bindValues fills statements, readEntity and readKey rebuild
 * rows from a cursor, and updateKeyAfterInsert stores the new row id. Cursor offsets 0–4, bind
 * indexes 1–5 and the Properties ordinals all follow the CREATE TABLE column order.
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
 * CREATE TABLE IF NOT EXISTS "tags" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "NAME" TEXT,
 * "COVER" TEXT,
 * "TYPE" INTEGER NOT NULL,
 * "SOURCE_ID" INTEGER NOT NULL);
 * <p/>
 * DROP TABLE "tags"
 */
public class TagsDao extends AbstractDao<Tags, Long>
{

	public static final String TABLENAME = "tags";

	public TagsDao(DaoConfig config)
	{
		super(config);
	}

	public TagsDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"tags\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"NAME\" TEXT,"
				+ "\"COVER\" TEXT,"
				+ "\"TYPE\" INTEGER NOT NULL,"
				+ "\"SOURCE_ID\" INTEGER NOT NULL);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tags\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Tags entity)
	{
		// Resets every parameter to NULL, so a null name or cover below is stored as NULL rather
		// than as a value left from an earlier bind.
		stmt.clearBindings();

		Long id = entity.getId();
		// With no id, the _id parameter stays NULL and SQLite picks the AUTOINCREMENT row id on
		// insert.
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(2, name);
		}

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(3, cover);
		}

		// type and sourceId are primitives, so they are always bound, matching their NOT NULL
		// columns.
		stmt.bindLong(4, entity.getType());

		stmt.bindLong(5, entity.getSourceId());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Tags entity)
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

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(3, cover);
		}

		stmt.bindLong(4, entity.getType());

		stmt.bindLong(5, entity.getSourceId());
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Tags readEntity(Cursor cursor, int offset)
	{
		// Columns 3 and 4 are read with getInt and no isNull check, since they cannot be NULL.
		Tags entity = new Tags(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.getInt(offset + 3),
				cursor.getInt(offset + 4)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Tags entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setType(cursor.getInt(offset + 3));
		entity.setSourceId(cursor.getInt(offset + 4));
	}

	@Override
	protected final Long updateKeyAfterInsert(Tags entity, long rowId)
	{
		// Unlike SourceDao, no narrowing is needed here: the Long id takes the row id as it is.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Tags entity)
	{
		if (entity != null)
		{
			// Returns null for an entity that has not been given an id yet.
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
		/**
		 * Ordinals 0–4 match the cursor offsets, and Id is the primary key on column _id.
		 */
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property Name =
			new Property(1, String.class, "name", false, "NAME");
		public final static Property Cover =
			new Property(2, String.class, "cover", false, "COVER");
		public final static Property Type =
			new Property(3, int.class, "type", false, "TYPE");
		public final static Property SourceId =
			new Property(4, int.class, "sourceId", false, "SOURCE_ID");
	}

}

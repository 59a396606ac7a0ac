/*
 * Maps Cache objects to rows of the "cache" table through greenDAO's AbstractDao, keyed by the
 * Long "_id" column. createTable and dropTable issue the table's DDL. The two bindValues methods
 * write an entity's five fields into a statement, and readKey and both readEntity methods read a
 * cursor row back. Bind slots 1 to 5, cursor offsets 0 to 4 and the Properties ordinals all follow
 * the column order of createTable, so adding or moving a column means changing all of them
 * together.
 */
package com.norlerel.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * CREATE TABLE IF NOT EXISTS "cache" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT , 
 * "NAME" TEXT, 
 * "OBJECT" BLOB, 
 * "TIME" TEXT, 
 * "TAG" TEXT);
 * <p/>
 * DROP TABLE "cache".
 */
public class CacheDao extends AbstractDao<Cache, Long>
{

	public static final String TABLENAME = "cache";

	public CacheDao(org.greenrobot.greendao.internal.DaoConfig config)
	{
		super(config);
	}

	public CacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/**创建cache表 */
	public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists)
	{
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "cache" (...), so
		// running it on a database that already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"cache\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "\"NAME\" TEXT,"
				+ "\"OBJECT\" BLOB,"
				+ "\"TIME\" TEXT,"
				+ "\"TAG\" TEXT);");
	}

	/**删除cache表 */
	public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
	{
		// With ifExists true, dropping a table that is not there does nothing instead of raising
		// an SQL error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cache\"";
		db.execSQL(sql);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ public
	 */

	/* 父类方法 */

	@Override
	protected final void bindValues(DatabaseStatement stmt, Cache entity)
	{
		// Null fields are skipped below, so a statement bound earlier for another entity would
		// otherwise still carry that entity's values in those slots. After clearing, a skipped
		// slot binds as SQL NULL.
		stmt.clearBindings();

		// A null id leaves slot 1 NULL, so on insert the AUTOINCREMENT key picks the row id, which
		// updateKeyAfterInsert then writes back to the entity.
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
		byte[] byte_arr = entity.getObject();
		if (byte_arr != null)
		{
			stmt.bindBlob(3, byte_arr);
		}
		String time = entity.getTime();
		if (time != null)
		{
			stmt.bindString(4, time);
		}
		String tag = entity.getTag();
		if (tag != null)
		{
			stmt.bindString(5, tag);
		}
	}

	/**
	 * Same bindings as the DatabaseStatement variant, for Android's SQLiteStatement; keep the two
	 * in step when columns change.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, Cache entity)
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
		byte[] byte_arr = entity.getObject();
		if (byte_arr != null)
		{
			stmt.bindBlob(3, byte_arr);
		}
		String time = entity.getTime();
		if (time != null)
		{
			stmt.bindString(4, time);
		}
		String tag = entity.getTag();
		if (tag != null)
		{
			stmt.bindString(5, tag);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// offset is where this entity's columns start in the cursor row, so the key is the first
		// of them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Cache readEntity(Cursor cursor, int offset)
	{
		// Arguments follow the Cache constructor's order (id, name, object, time, tag), matching
		// cursor offsets 0 to 4; a NULL column becomes null rather than 0 or an empty value.
		Cache entity =
			new Cache(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
					cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
					cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2),
					cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
					cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Cache entity, int offset)
	{
		// Fills an existing instance instead of creating one, using the same offset-to-field
		// mapping as the method above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setObject(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
		entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	protected final Long updateKeyAfterInsert(Cache entity, long rowId)
	{
		// rowId is the id SQLite assigned on insert; storing it on the entity lets later updates
		// and deletes find the same row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Cache entity)
	{
		// A null entity yields a null key instead of throwing.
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

	/*
	 * ------------------------------------------------------------------------
	 * ------ inner class
	 */

	/**
	 * 定义数据库表列对象
	 */
	public static class Properties
	{
		/**
		 * The first argument is the ordinal, equal to the cursor offset. Id is the only property
		 * flagged as primary key, and the last argument is the SQL column name used in queries.
		 */
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property Name =
			new Property(1, String.class, "name", false, "NAME");
		public final static Property Object =
			new Property(2, byte[].class, "object", false, "OBJECT");
		public final static Property Time =
			new Property(3, String.class, "time", false, "TIME");
		public final static Property Tag =
			new Property(4, String.class, "tag", false, "TAG");
	}

}

/*
 * Maps Source objects to the source table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into an insert or update statement, and readEntity and
 * readKey rebuild it from a cursor. Column positions are shared by all of these: cursor offsets
 * 0–7, bind indexes 1–8 and the Properties ordinals must keep the same order as the CREATE TABLE
 * columns. After an insert, updateKeyAfterInsert writes the new row id back into the entity.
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
 * CREATE TABLE IF NOT EXISTS "source" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "INDEX" INTEGER,
 * "NAME" TEXT,
 * "COUNTRY" TEXT,
 * "DESCRIPTION" TEXT,
 * "WEB_SITE" TEXT,
 * "BOOK_COUNT" INTEGER NOT NULL,
 * "HOME_TYPE" INTEGER);
 * <p/>
 * DROP TABLE "source"
 */
public class SourceDao extends AbstractDao<Source, Long>
{

	public static final String TABLENAME = "source";

	public SourceDao(DaoConfig config)
	{
		super(config);
	}

	public SourceDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
		// a database that already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"source\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"INDEX\" INTEGER,"
				+ "\"NAME\" TEXT,"
				+ "\"COUNTRY\" TEXT,"
				+ "\"DESCRIPTION\" TEXT,"
				+ "\"WEB_SITE\" TEXT,"
				+ "\"BOOK_COUNT\" INTEGER NOT NULL,"
				+ "\"HOME_TYPE\" INTEGER);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		// With ifExists false, SQLite reports an error when the table is absent.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"source\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Source entity)
	{
		// clearBindings resets every parameter to NULL, so a field skipped below because it is
		// null is stored as SQL NULL rather than as a value left over from an earlier bind of the
		// same statement.
		stmt.clearBindings();

		Integer id = entity.getId();
		// A null id leaves _id as NULL, and SQLite then assigns the next AUTOINCREMENT row id on
		// insert.
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		Integer indexValue = entity.getIndex();
		if (indexValue != null)
		{
			stmt.bindLong(2, indexValue);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(3, name);
		}

		String country = entity.getCountry();
		if (country != null)
		{
			stmt.bindString(4, country);
		}

		String description = entity.getDescription();
		if (description != null)
		{
			stmt.bindString(5, description);
		}

		String webSite = entity.getWebSite();
		if (webSite != null)
		{
			stmt.bindString(6, webSite);
		}

		// Bound without a null check because bookCount is a primitive and its column is NOT NULL.
		stmt.bindLong(7, entity.getBookCount());

		Integer homeType = entity.getHomeType();
		if (homeType != null)
		{
			stmt.bindLong(8, homeType);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Source entity)
	{
		stmt.clearBindings();

		Integer id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		Integer indexValue = entity.getIndex();
		if (indexValue != null)
		{
			stmt.bindLong(2, indexValue);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(3, name);
		}

		String country = entity.getCountry();
		if (country != null)
		{
			stmt.bindString(4, country);
		}

		String description = entity.getDescription();
		if (description != null)
		{
			stmt.bindString(5, description);
		}

		String webSite = entity.getWebSite();
		if (webSite != null)
		{
			stmt.bindString(6, webSite);
		}

		stmt.bindLong(7, entity.getBookCount());

		Integer homeType = entity.getHomeType();
		if (homeType != null)
		{
			stmt.bindLong(8, homeType);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// The key is column 0 (_id) read as a Long, or null when that column is NULL.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Source readEntity(Cursor cursor, int offset)
	{
		// Arguments follow the constructor order, which equals the column order; for example, with
		// offset 2 the name comes from cursor column 4. BOOK_COUNT is read without isNull because
		// the column cannot hold NULL.
		Source entity = new Source(
				cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.getLong(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Source entity, int offset)
	{
		// Refills an existing entity field by field, with the same column mapping as the
		// constructor form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
		entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCountry(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setWebSite(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setBookCount(cursor.getLong(offset + 6));
		entity.setHomeType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected final Long updateKeyAfterInsert(Source entity, long rowId)
	{
		// The long row id is cast to int to fit the Integer id, while the full long is returned as
		// the key.
		entity.setId((int) rowId);
		return rowId;
	}

	@Override
	public Long getKey(Source entity)
	{
		// The id is an Integer on the entity; the key stays a Long, as the identity scope needs.
		if (entity != null && entity.getId() != null)
		{
			return entity.getId().longValue();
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
		 * Each Property gives the ordinal, Java type, field name, primary-key flag and column
		 * name; the ordinals match the cursor offsets used above.
		 */
		public final static Property Id =
			new Property(0, Integer.class, "id", true, "_id");
		public final static Property Index =
			new Property(1, Integer.class, "index", false, "INDEX");
		public final static Property Name =
			new Property(2, String.class, "name", false, "NAME");
		public final static Property Country =
			new Property(3, String.class, "country", false, "COUNTRY");
		public final static Property Description =
			new Property(4, String.class, "description", false, "DESCRIPTION");
		public final static Property WebSite =
			new Property(5, String.class, "webSite", false, "WEB_SITE");
		public final static Property BookCount =
			new Property(6, long.class, "bookCount", false, "BOOK_COUNT");
		public final static Property HomeType =
			new Property(7, Integer.class, "homeType", false, "HOME_TYPE");
	}

}

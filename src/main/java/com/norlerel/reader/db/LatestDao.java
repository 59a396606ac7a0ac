/*
 * Maps Latest objects to the latest table through greenDAO's AbstractDao. The static methods
 * create or drop the table. The base class calls bindValues for inserts and updates, readEntity
 * and readKey to turn cursor rows into objects, and updateKeyAfterInsert to copy the new row id
 * onto the entity. Every method relies on the same column order, _id through TIMESTAMP at
 * positions 0 to 7 with bind slots 1 to 8, and the Properties ordinals follow it too.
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
 * CREATE TABLE IF NOT EXISTS "latest" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "MANGA_ID" TEXT,
 * "NAME" TEXT,
 * "COVER" TEXT,
 * "AUTHOR" TEXT,
 * "CHAPTER_COUNT" INTEGER NOT NULL,
 * "UPDATE_TIME" INTEGER,
 * "TIMESTAMP" INTEGER);
 * <p/>
 * DROP TABLE "latest"
 */
public class LatestDao extends AbstractDao<Latest, Long>
{

	public static final String TABLENAME = "latest";

	public LatestDao(DaoConfig config)
	{
		super(config);
	}

	public LatestDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		// The column list must keep the order used by the bind slots and by readEntity, which
		// reads by position; CHAPTER_COUNT is the only column besides the key with a constraint.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"latest\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"NAME\" TEXT,"
				+ "\"COVER\" TEXT,"
				+ "\"AUTHOR\" TEXT,"
				+ "\"CHAPTER_COUNT\" INTEGER NOT NULL,"
				+ "\"UPDATE_TIME\" INTEGER,"
				+ "\"TIMESTAMP\" INTEGER);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"latest\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Latest entity)
	{
		// Cleared first because null fields below are not bound; without this, a reused statement
		// would keep the previous Latest's value in those slots instead of NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String mangaId = entity.getMangaId();
		if (mangaId != null)
		{
			stmt.bindString(2, mangaId);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(3, name);
		}

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(4, cover);
		}

		String author = entity.getAuthor();
		if (author != null)
		{
			stmt.bindString(5, author);
		}

		// Bound without a null check because chapterCount is a primitive and the column is NOT
		// NULL; a Latest never given a count stores 0.
		stmt.bindLong(6, entity.getChapterCount());

		Long updateTime = entity.getUpdateTime();
		if (updateTime != null)
		{
			stmt.bindLong(7, updateTime);
		}

		Long timestamp = entity.getTimestamp();
		if (timestamp != null)
		{
			stmt.bindLong(8, timestamp);
		}
	}

	/**
	 * Same slots and null checks as the DatabaseStatement overload, for Android's SQLiteStatement;
	 * the two must change together.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, Latest entity)
	{
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		String mangaId = entity.getMangaId();
		if (mangaId != null)
		{
			stmt.bindString(2, mangaId);
		}

		String name = entity.getName();
		if (name != null)
		{
			stmt.bindString(3, name);
		}

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(4, cover);
		}

		String author = entity.getAuthor();
		if (author != null)
		{
			stmt.bindString(5, author);
		}

		stmt.bindLong(6, entity.getChapterCount());

		Long updateTime = entity.getUpdateTime();
		if (updateTime != null)
		{
			stmt.bindLong(7, updateTime);
		}

		Long timestamp = entity.getTimestamp();
		if (timestamp != null)
		{
			stmt.bindLong(8, timestamp);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * offset is the cursor column of this entity's _id, so with offset 3 the name is read from
	 * column 5 and the chapter count from column 8.
	 */
	@Override
	public Latest readEntity(Cursor cursor, int offset)
	{
		Latest entity = new Latest(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.getInt(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Latest entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		// No null check for the chapter count, matching the NOT NULL column and the primitive
		// field.
		entity.setChapterCount(cursor.getInt(offset + 5));
		entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
		entity.setTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
	}

	/**
	 * After an insert of a Latest with a null id that becomes row 4, the entity's id is set to 4
	 * and 4 is returned as its key.
	 */
	@Override
	protected final Long updateKeyAfterInsert(Latest entity, long rowId)
	{
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Latest entity)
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
	 * Each Property gives the column ordinal, Java type, field name, primary-key flag and column
	 * name for query conditions; ordinals must equal the readEntity offsets.
	 */
	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property MangaId =
			new Property(1, String.class, "mangaId", false, "MANGA_ID");
		public final static Property Name =
			new Property(2, String.class, "name", false, "NAME");
		public final static Property Cover =
			new Property(3, String.class, "cover", false, "COVER");
		public final static Property Author =
			new Property(4, String.class, "author", false, "AUTHOR");
		public final static Property ChapterCount =
			new Property(5, int.class, "chapterCount", false, "CHAPTER_COUNT");
		public final static Property UpdateTime =
			new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
		public final static Property Timestamp =
			new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
	}

}

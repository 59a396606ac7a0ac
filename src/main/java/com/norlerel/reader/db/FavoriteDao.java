/*
 * Maps Favorite objects to and from the favorite table through the hooks that greenDAO's
 * AbstractDao calls for every read and write. Writes go from the entity through bindValues into 14
 * statement slots that follow the column order. Reads go from a cursor through readEntity,
 * indexing from an offset the caller gives. The _id key is copied into the entity after each
 * insert. Properties exposes the same columns to queries, and createTable and dropTable manage the
 * schema. The SQL column order, bind indices, cursor offsets and Property ordinals must all stay
 * aligned.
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
 * CREATE TABLE IF NOT EXISTS "favorite" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "MANGA_ID" TEXT,
 * "NAME" TEXT,
 * "COVER" TEXT,
 * "AUTHOR" TEXT,
 * "TOKEN" TEXT,
 * "IS_LOCAL" INTEGER NOT NULL,
 * "TIMESTAMP" INTEGER,
 * "CHAPTER_COUNT" INTEGER NOT NULL,
 * "LAST_CHAPTER_COUNT" INTEGER NOT NULL,
 * "READ_SPEED" INTEGER NOT NULL,
 * "READ_SPEED_POSITION" INTEGER NOT NULL,
 * "READ_TIME" INTEGER NOT NULL,
 * "SOURCE_ID" INTEGER NOT NULL);
 * <p/>
 * DROP TABLE "favorite"
 */
public class FavoriteDao extends AbstractDao<Favorite, Long>
{

	/**
	 * Table name; createTable and dropTable repeat it as a literal instead of using this constant,
	 * so a rename must touch all three.
	 */
	public static final String TABLENAME = "favorite";

	public FavoriteDao(DaoConfig config)
	{
		super(config);
	}

	/**
	 * Takes a DaoSession; DaoSessionSD does not create this DAO.
	 */
	public FavoriteDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/**
	 * With ifNotExists true the statement does nothing on an existing table, so it can run at
	 * every schema setup; with false, an existing table makes execSQL fail.
	 */
	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"favorite\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"NAME\" TEXT,"
				+ "\"COVER\" TEXT,"
				+ "\"AUTHOR\" TEXT,"
				+ "\"TOKEN\" TEXT,"
				+ "\"IS_LOCAL\" INTEGER NOT NULL,"
				+ "\"TIMESTAMP\" INTEGER,"
				+ "\"CHAPTER_COUNT\" INTEGER NOT NULL,"
				+ "\"LAST_CHAPTER_COUNT\" INTEGER NOT NULL,"
				+ "\"READ_SPEED\" INTEGER NOT NULL,"
				+ "\"READ_SPEED_POSITION\" INTEGER NOT NULL,"
				+ "\"READ_TIME\" INTEGER NOT NULL,"
				+ "\"SOURCE_ID\" INTEGER NOT NULL);");
	}

	/**
	 * With ifExists false, dropping a missing table fails; either way all stored favorites are
	 * lost.
	 */
	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"favorite\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Favorite entity)
	{
		// The statement is reused across entities, so clearing first makes every null slot skipped
		// below bind as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves slot 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT row id.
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

		String token = entity.getToken();
		if (token != null)
		{
			stmt.bindString(6, token);
		}

		// Booleans are bound as 1 or 0; for example, isLocal true binds 1L into slot 7, which
		// readEntity reads back at offset + 6.
		stmt.bindLong(7, entity.getIsLocal() ? 1L : 0L);

		Long timestamp = entity.getTimestamp();
		if (timestamp != null)
		{
			stmt.bindLong(8, timestamp);
		}

		// Primitive fields are bound unconditionally to match their NOT NULL columns, so an unset
		// count binds 0.
		stmt.bindLong(9, entity.getChapterCount());

		stmt.bindLong(10, entity.getLastChapterCount());

		stmt.bindLong(11, entity.getReadSpeed());

		stmt.bindLong(12, entity.getReadSpeedPosition());

		stmt.bindLong(13, entity.getReadTime());

		stmt.bindLong(14, entity.getSourceId());
	}

	/**
	 * Same binding as the DatabaseStatement overload, for the plain Android statement type; the
	 * two must change together.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, Favorite entity)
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

		String token = entity.getToken();
		if (token != null)
		{
			stmt.bindString(6, token);
		}

		stmt.bindLong(7, entity.getIsLocal() ? 1L : 0L);

		Long timestamp = entity.getTimestamp();
		if (timestamp != null)
		{
			stmt.bindLong(8, timestamp);
		}

		stmt.bindLong(9, entity.getChapterCount());

		stmt.bindLong(10, entity.getLastChapterCount());

		stmt.bindLong(11, entity.getReadSpeed());

		stmt.bindLong(12, entity.getReadSpeedPosition());

		stmt.bindLong(13, entity.getReadTime());

		stmt.bindLong(14, entity.getSourceId());
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// The key is the first entity column: with offset 0 it reads column 0, and with offset 5
		// it reads column 5.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Favorite readEntity(Cursor cursor, int offset)
	{
		// Columns are read by position from offset, so offset + 0 is _id and offset + 13 is
		// SOURCE_ID. Nullable columns are checked with isNull and come back as null, NOT NULL
		// columns are read directly, and getShort != 0 turns IS_LOCAL into a boolean.
		Favorite entity = new Favorite(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				(cursor.getShort(offset + 6) != 0),
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
				cursor.getInt(offset + 8),
				cursor.getInt(offset + 9),
				cursor.getInt(offset + 10),
				cursor.getInt(offset + 11),
				cursor.getLong(offset + 12),
				cursor.getInt(offset + 13)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Favorite entity, int offset)
	{
		// Refreshes an existing instance in place, using the same column mapping as the
		// constructor-based readEntity above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setIsLocal((cursor.getShort(offset + 6) != 0));
		entity.setTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
		entity.setChapterCount(cursor.getInt(offset + 8));
		entity.setLastChapterCount(cursor.getInt(offset + 9));
		entity.setReadSpeed(cursor.getInt(offset + 10));
		entity.setReadSpeedPosition(cursor.getInt(offset + 11));
		entity.setReadTime(cursor.getLong(offset + 12));
		entity.setSourceId(cursor.getInt(offset + 13));
	}

	@Override
	protected final Long updateKeyAfterInsert(Favorite entity, long rowId)
	{
		// Writes the row id that SQLite assigned back into the entity, so the caller's object and
		// later getKey calls see its key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Favorite entity)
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

	/**
	 * Column metadata for queries. Each Property's first argument is its position in the row and
	 * must equal the readEntity offset, the boolean marks the primary key, and the last argument
	 * is the column name.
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
		public final static Property Token =
			new Property(5, String.class, "token", false, "TOKEN");
		public final static Property IsLocal =
			new Property(6, boolean.class, "isLocal", false, "IS_LOCAL");
		public final static Property Timestamp =
			new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
		public final static Property ChapterCount =
			new Property(8, int.class, "chapterCount", false, "CHAPTER_COUNT");
		public final static Property LastChapterCount =
			new Property(9, int.class, "lastChapterCount", false, "LAST_CHAPTER_COUNT");
		public final static Property ReadSpeed =
			new Property(10, int.class, "readSpeed", false, "READ_SPEED");
		public final static Property ReadSpeedPosition =
			new Property(11, int.class, "readSpeedPosition", false, "READ_SPEED_POSITION");
		public final static Property ReadTime =
			new Property(12, long.class, "readTime", false, "READ_TIME");
		public final static Property SourceId =
			new Property(13, int.class, "sourceId", false, "SOURCE_ID");
	}

}

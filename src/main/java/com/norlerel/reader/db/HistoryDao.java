/*
 * Maps History objects to and from the history table for greenDAO's AbstractDao. Writes bind the
 * entity into 9 statement slots in column order and skip null values. Reads rebuild or refresh an
 * entity from cursor columns starting at a given offset, and inserts copy the new row id back into
 * the entity. The SQL column order, bind indices, cursor offsets and Property ordinals have to
 * stay in step.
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
 * CREATE TABLE IF NOT EXISTS "history" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "MANGA_ID" TEXT,
 * "NAME" TEXT,
 * "COVER" TEXT,
 * "AUTHOR" TEXT,
 * "CHAPTER_COUNT" INTEGER NOT NULL,
 * "READ_SPEED" INTEGER,
 * "READ_SPEED_POSITION" INTEGER NOT NULL,
 * "SOURCE_ID" INTEGER NOT NULL);
 * <p/>
 * DROP TABLE "history"
 */
public class HistoryDao extends AbstractDao<History, Long>
{

	/**
	 * Table name; createTable and dropTable spell it as a literal, so a rename must touch all
	 * three.
	 */
	public static final String TABLENAME = "history";

	public HistoryDao(DaoConfig config)
	{
		super(config);
	}

	public HistoryDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/**
	 * With ifNotExists true, a repeat call on an existing table does nothing; with false, it
	 * fails.
	 */
	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"history\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"NAME\" TEXT,"
				+ "\"COVER\" TEXT,"
				+ "\"AUTHOR\" TEXT,"
				+ "\"CHAPTER_COUNT\" INTEGER NOT NULL,"
				+ "\"READ_SPEED\" INTEGER,"
				+ "\"READ_SPEED_POSITION\" INTEGER NOT NULL,"
				+ "\"SOURCE_ID\" INTEGER NOT NULL);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, History entity)
	{
		// Clearing is needed because the statement is reused; otherwise a null field skipped below
		// would keep the previous entity's binding.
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

		// chapterCount is primitive, so it always binds, and binds 0 when unset.
		stmt.bindLong(6, entity.getChapterCount());

		// READ_SPEED is the only nullable INTEGER column here, so a null readSpeed leaves slot 7
		// NULL; for example, readSpeed 3 binds 3 into slot 7, which readEntity reads at offset +
		// 6.
		Integer readSpeed = entity.getReadSpeed();
		if (readSpeed != null)
		{
			stmt.bindLong(7, readSpeed);
		}

		stmt.bindLong(8, entity.getReadSpeedPosition());

		stmt.bindLong(9, entity.getSourceId());
	}

	/**
	 * Mirror of the DatabaseStatement overload for the Android statement type; keep both
	 * identical.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, History entity)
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

		Integer readSpeed = entity.getReadSpeed();
		if (readSpeed != null)
		{
			stmt.bindLong(7, readSpeed);
		}

		stmt.bindLong(8, entity.getReadSpeedPosition());

		stmt.bindLong(9, entity.getSourceId());
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public History readEntity(Cursor cursor, int offset)
	{
		// Reads columns by position from offset; with offset 0, _id is at 0 and SOURCE_ID is at 8.
		// Among the integer columns only offset + 6 is null-checked, matching the nullable
		// READ_SPEED column.
		History entity = new History(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.getInt(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
				cursor.getInt(offset + 7),
				cursor.getInt(offset + 8)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, History entity, int offset)
	{
		// In-place counterpart of readEntity above, with the same column mapping.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setChapterCount(cursor.getInt(offset + 5));
		entity.setReadSpeed(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setReadSpeedPosition(cursor.getInt(offset + 7));
		entity.setSourceId(cursor.getInt(offset + 8));
	}

	@Override
	protected final Long updateKeyAfterInsert(History entity, long rowId)
	{
		// Stores the inserted row id in the entity so it can be updated or deleted by key
		// afterwards.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(History entity)
	{
		// Returns null for a null entity instead of throwing.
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
	 * Query metadata giving ordinal, Java type, field name, primary-key flag and column name for
	 * each column; ReadSpeed uses Integer.class to match the nullable field.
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
		public final static Property ReadSpeed =
			new Property(6, Integer.class, "readSpeed", false, "READ_SPEED");
		public final static Property ReadSpeedPosition =
			new Property(7, int.class, "readSpeedPosition", false, "READ_SPEED_POSITION");
		public final static Property SourceId =
			new Property(8, int.class, "sourceId", false, "SOURCE_ID");
	}

}

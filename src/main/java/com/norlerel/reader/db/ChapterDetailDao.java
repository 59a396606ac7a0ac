/*
 * Maps ChapterDetail objects to the chapter_detail table for greenDAO. createTable and dropTable
 * issue the DDL, bindValues writes an entity into a prepared statement by column slot, and readKey
 * and readEntity rebuild it from a cursor starting at a column offset. The column order is fixed
 * by the Properties ordinals 0 to 5, which must match statement slots 1 to 6 and cursor offsets +0
 * to +5. After an insert the new row id is written back to the entity as its key.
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
 * CREATE TABLE IF NOT EXISTS "chapter_detail" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "MANGA_ID" TEXT,
 * "CHAPTER_INDEX" INTEGER,
 * "CONTENT_URL" TEXT,
 * "CONTENT_INDEX" INTEGER,
 * "DOWNLOAD_STATE" INTEGER);
 * <p/>
 * DROP TABLE "chapter_detail"
 */
public class ChapterDetailDao extends AbstractDao<ChapterDetail, Long>
{

	public static final String TABLENAME = "chapter_detail";

	public ChapterDetailDao(DaoConfig config)
	{
		super(config);
	}

	public ChapterDetailDao(DaoConfig config, DaoSessionSD daoSession)
	{
		super(config, daoSession);
	}

	/**
	 * IF NOT EXISTS makes creating over an existing table a no-op instead of an error.
	 * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
	 */
	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"chapter_detail\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"CHAPTER_INDEX\" INTEGER,"
				+ "\"CONTENT_URL\" TEXT,"
				+ "\"CONTENT_INDEX\" INTEGER,"
				+ "\"DOWNLOAD_STATE\" INTEGER);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		// With ifExists, dropping a table that is not there does not fail.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chapter_detail\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, ChapterDetail entity)
	{
		// Statements are reused, so clearing first makes each null field bind as SQL NULL instead
		// of keeping the previous row's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			// Slot 1 is _id. Left unbound for a new entity, it lets SQLite assign the next id on
			// insert.
			stmt.bindLong(1, id);
		}

		String mangaId = entity.getMangaId();
		if (mangaId != null)
		{
			stmt.bindString(2, mangaId);
		}

		Integer chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null)
		{
			// The Integer is unboxed and widened to long for bindLong.
			stmt.bindLong(3, chapterIndex);
		}

		String contentUrl = entity.getContentUrl();
		if (contentUrl != null)
		{
			stmt.bindString(4, contentUrl);
		}

		Integer contentIndex = entity.getContentIndex();
		if (contentIndex != null)
		{
			stmt.bindLong(5, contentIndex);
		}

		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			stmt.bindLong(6, downloadState);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, ChapterDetail entity)
	{
		// Same binding for the platform SQLiteStatement. Both overloads must change together when
		// a column is added.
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

		Integer chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null)
		{
			stmt.bindLong(3, chapterIndex);
		}

		String contentUrl = entity.getContentUrl();
		if (contentUrl != null)
		{
			stmt.bindString(4, contentUrl);
		}

		Integer contentIndex = entity.getContentIndex();
		if (contentIndex != null)
		{
			stmt.bindLong(5, contentIndex);
		}

		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			stmt.bindLong(6, downloadState);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// Offset 0 is _id. The offset allows this entity's columns to start later in a joined row.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ChapterDetail readEntity(Cursor cursor, int offset)
	{
		// The constructor arguments follow column order, and a null column becomes a null field,
		// not 0 or an empty string.
		ChapterDetail entity = new ChapterDetail(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ChapterDetail entity, int offset)
	{
		// Refills an existing object in place with the same column order and null handling.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setContentUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setContentIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setDownloadState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	@Override
	protected final Long updateKeyAfterInsert(ChapterDetail entity, long rowId)
	{
		// Writing the row id back means a later update or delete of this object targets the
		// inserted row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ChapterDetail entity)
	{
		// A null entity gives a null key instead of throwing.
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
	 * Each ordinal equals the column offset. The boolean marks the primary key, and the last
	 * argument is the column name used in queries.
	 */
	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property MangaId =
			new Property(1, String.class, "mangaId", false, "MANGA_ID");
		public final static Property ChapterIndex =
			new Property(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
		public final static Property ContentUrl =
			new Property(3, String.class, "contentUrl", false, "CONTENT_URL");
		public final static Property ContentIndex =
			new Property(4, Integer.class, "contentIndex", false, "CONTENT_INDEX");
		public final static Property DownloadState =
			new Property(5, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
	}

}

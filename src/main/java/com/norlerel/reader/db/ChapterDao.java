package com.norlerel.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.a.a.a_2;
import org.a.a.b.c;
import org.a.a.g;

/**
 * CREATE TABLE IF NOT EXISTS "chapter" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT , 
 * "MANGA_ID" TEXT, 
 * "CHAPTER_INDEX" INTEGER, 
 * "CHAPTER_NAME" TEXT, 
 * "IS_READ" INTEGER, 
 * "DOWNLOAD_STATE" INTEGER);	
 * <p/>
 * DROP TABLE "chapter"
 */
public class ChapterDao extends a_2<Chapter, Long>
{

	public static final String TABLENAME = "chapter";

	public ChapterDao(org.a.a.d.a_2 config)
	{
		super(config);
	}

	public ChapterDao(org.a.a.d.a_2 config, DaoSessionSD daoSession)
	{
		super(config, daoSession);
	}

	/**创建chapter表 */
	public static void createTable(org.a.a.b.a_2 db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order must match bind indexes 1 to 6 and cursor offsets 0 to 5.
		db.a("CREATE TABLE " + constraint + "\"chapter\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"CHAPTER_INDEX\" INTEGER,"
				+ "\"CHAPTER_NAME\" TEXT,"
				+ "\"IS_READ\" INTEGER,"
				+ "\"DOWNLOAD_STATE\" INTEGER);"
		);
	}

	/**删除chapter表 */
	public static void dropTable(org.a.a.b.a_2 db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chapter\"";
		db.a(sql);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ public
	 */

	/* 父类方法 */

	@Override
	protected final void bindValues(c stmt, Chapter entity)
	{
		// Cleared first because null fields stay unbound and would otherwise keep the previous
		// entity's values.
		stmt.d();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.a(1, id);
		}

		String mangaId = entity.getMangaId();
		if (mangaId != null)
		{
			stmt.a(2, mangaId);
		}

		Integer chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null)
		{
			stmt.a(3, chapterIndex);
		}

		String chapterName = entity.getChapterName();
		if (chapterName != null)
		{
			stmt.a(4, chapterName);
		}

		Boolean isRead = entity.getIsRead();
		if (isRead != null)
		{
			// Booleans are stored as INTEGER 1 or 0; null leaves the column NULL.
			stmt.a(5, isRead ? 1L : 0L);
		}

		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			stmt.a(6, downloadState);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Chapter entity)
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

		Integer chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null)
		{
			stmt.bindLong(3, chapterIndex);
		}

		String chapterName = entity.getChapterName();
		if (chapterName != null)
		{
			stmt.bindString(4, chapterName);
		}

		Boolean isRead = entity.getIsRead();
		if (isRead != null)
		{
			// Stored as 1 or 0, matching the non-zero test used when reading.
			stmt.bindLong(5, isRead ? 1L : 0L);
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
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Chapter readEntity(Cursor cursor, int offset)
	{
		// Arguments follow column order: id, manga id, chapter index, chapter name, read flag,
		// download state.
		Chapter entity =
			new Chapter(
					cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
					cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
					cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
					cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
					cursor.isNull(offset + 4) ? null : (cursor.getShort(offset + 4) != 0),
					cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Chapter entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setChapterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIsRead(cursor.isNull(offset + 4) ? null : (cursor.getShort(offset + 4) != 0));
		entity.setDownloadState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	@Override
	protected final Long updateKeyAfterInsert(Chapter entity, long rowId)
	{
		// Writes the generated row id back onto the entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Chapter entity)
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

	/*
	 * ------------------------------------------------------------------------
	 * ------ inner class
	 */

	/**
	 * 定义数据库表列对象
	 */
	public static class Properties
	{
		public final static g Id =
			new g(0, Long.class, "id", true, "_id");
		public final static g MangaId =
			new g(1, String.class, "mangaId", false, "MANGA_ID");
		public final static g ChapterIndex =
			new g(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
		public final static g ChapterName =
			new g(3, String.class, "chapterName", false, "CHAPTER_NAME");
		/**
		 * Declared Boolean though the column is INTEGER; conversion happens in bindValues and
		 * readEntity.
		 */
		public final static g IsRead =
			new g(4, Boolean.class, "isRead", false, "IS_READ");
		public final static g DownloadState =
			new g(5, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
	}

}

/*
 * Maps Chapter objects to the "chapter" table through greenDAO's AbstractDao, keyed by the Long
 * "_id" column. Writes go through bindValues, which fills slots 1 to 6. Reads go through readKey
 * and readEntity, which take the six columns from the cursor starting at offset. The Boolean
 * isRead becomes 1 or 0 on the way in and a Boolean again on the way out, while Integer fields are
 * widened to long for binding. Slot numbers, cursor offsets, Properties ordinals and the CREATE
 * TABLE column order must all stay aligned.
 */
package com.norlerel.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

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
public class ChapterDao extends AbstractDao<Chapter, Long>
{

	public static final String TABLENAME = "chapter";

	public ChapterDao(org.greenrobot.greendao.internal.DaoConfig config)
	{
		super(config);
	}

	public ChapterDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSD daoSession)
	{
		super(config, daoSession);
	}

	/**创建chapter表 */
	public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists)
	{
		// With ifNotExists true, the call does nothing on a database that already holds the table,
		// instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"chapter\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"CHAPTER_INDEX\" INTEGER,"
				+ "\"CHAPTER_NAME\" TEXT,"
				+ "\"IS_READ\" INTEGER,"
				+ "\"DOWNLOAD_STATE\" INTEGER);"
		);
	}

	/**删除chapter表 */
	public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chapter\"";
		db.execSQL(sql);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ public
	 */

	/* 父类方法 */

	@Override
	protected final void bindValues(DatabaseStatement stmt, Chapter entity)
	{
		// Null fields are skipped below, so without clearing, a reused statement would keep the
		// previous entity's values in those slots. After clearing, skipped slots bind as SQL NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			// Left NULL when id is null, so SQLite assigns the AUTOINCREMENT value on insert.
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
			// The Integer is widened to long because bindLong is the integer binding available;
			// chapterIndex 7 binds as 7L.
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
			// true binds 1 and false binds 0; a null isRead leaves the column NULL.
			stmt.bindLong(5, isRead ? 1L : 0L);
		}

		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			// A Chapter built without a state carries DOWNLOAD_STATE_DEFAULT and binds -1 here;
			// only an explicit null leaves the column NULL.
			stmt.bindLong(6, downloadState);
		}
	}

	/**
	 * Mirror of the DatabaseStatement variant for Android's SQLiteStatement; both must change
	 * together.
	 */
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
		// Any nonzero IS_READ reads as true, so 1 and 2 both give true and only 0 gives false. A
		// NULL DOWNLOAD_STATE comes back as null, not -1, because the constructor overwrites the
		// field's initial value.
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
		// Refreshes an existing Chapter in place, using the same offsets as the constructor path
		// above.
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
		// rowId is the value SQLite assigned; setting it on the entity ties the object to its new
		// row for later updates and deletes.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Chapter entity)
	{
		// A null entity gives a null key rather than an exception.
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
		 * Ordinals equal the cursor offsets used in readEntity. Only Id is flagged as primary key,
		 * and the last argument names the SQL column for queries.
		 */
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property MangaId =
			new Property(1, String.class, "mangaId", false, "MANGA_ID");
		public final static Property ChapterIndex =
			new Property(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
		public final static Property ChapterName =
			new Property(3, String.class, "chapterName", false, "CHAPTER_NAME");
		public final static Property IsRead =
			new Property(4, Boolean.class, "isRead", false, "IS_READ");
		public final static Property DownloadState =
			new Property(5, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
	}

}

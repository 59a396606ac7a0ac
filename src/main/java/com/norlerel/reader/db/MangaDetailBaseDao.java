/*
 * Maps MangaDetailBase objects to the manga_detail_base table through greenDAO's AbstractDao. The
 * base class calls bindValues to fill insert and update statements and readEntity and readKey to
 * rebuild objects from cursor rows. It calls updateKeyAfterInsert to store the generated row id on
 * the entity. All of these depend on one column order, _id through SUCCESS_NUMBER at positions 0
 * to 13 and bind slots 1 to 14, which createTable and the Properties ordinals must match.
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
 * CREATE TABLE IF NOT EXISTS "manga_detail_base" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "MANGA_ID" TEXT,
 * "NAME" TEXT,
 * "AUTHOR" TEXT,
 * "COVER" TEXT,
 * "DESCRIPTION" TEXT,
 * "CATEGORY" TEXT,
 * "STATE" TEXT,
 * "FAVORITES" INTEGER,
 * "READ_SPEED" INTEGER,
 * "TASK_TIME" INTEGER,
 * "DOWNLOAD_STATE" INTEGER,
 * "TASK_DETAIL_NUMBER" INTEGER,
 * "SUCCESS_NUMBER" INTEGER);
 * <p/>
 * DROP TABLE "manga_detail_base"
 */
public class MangaDetailBaseDao extends AbstractDao<MangaDetailBase, Long>
{

	public static final String TABLENAME = "manga_detail_base";

	public MangaDetailBaseDao(DaoConfig config)
	{
		super(config);
	}

	/**
	 * This constructor takes a DaoSessionSD, not the DaoSession that the other DAOs here accept.
	 */
	public MangaDetailBaseDao(DaoConfig config, DaoSessionSD daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		// With ifNotExists false, SQLite raises an error if the table already exists. FAVORITES is
		// declared INTEGER because SQLite has no boolean type.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"manga_detail_base\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"MANGA_ID\" TEXT,"
				+ "\"NAME\" TEXT,"
				+ "\"AUTHOR\" TEXT,"
				+ "\"COVER\" TEXT,"
				+ "\"DESCRIPTION\" TEXT,"
				+ "\"CATEGORY\" TEXT,"
				+ "\"STATE\" TEXT,"
				+ "\"FAVORITES\" INTEGER,"
				+ "\"READ_SPEED\" INTEGER,"
				+ "\"TASK_TIME\" INTEGER,"
				+ "\"DOWNLOAD_STATE\" INTEGER,"
				+ "\"TASK_DETAIL_NUMBER\" INTEGER,"
				+ "\"SUCCESS_NUMBER\" INTEGER);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"manga_detail_base\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, MangaDetailBase entity)
	{
		// Cleared first because every null field below is skipped, so its slot must fall back to
		// NULL instead of keeping a value bound for an earlier entity.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id NULL so SQLite assigns the next autoincrement key.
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

		String author = entity.getAuthor();
		if (author != null)
		{
			stmt.bindString(4, author);
		}

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(5, cover);
		}

		String description = entity.getDescription();
		if (description != null)
		{
			stmt.bindString(6, description);
		}

		String category = entity.getCategory();
		if (category != null)
		{
			stmt.bindString(7, category);
		}

		String state = entity.getState();
		if (state != null)
		{
			stmt.bindString(8, state);
		}

		// Booleans are bound as 1 for true and 0 for false, and null leaves the column NULL, so
		// all three states survive a round trip.
		Boolean favorites = entity.getFavorites();
		if (favorites != null)
		{
			stmt.bindLong(9, favorites ? 1L : 0L);
		}

		Integer readSpeed = entity.getReadSpeed();
		if (readSpeed != null)
		{
			stmt.bindLong(10, readSpeed);
		}

		Long taskTime = entity.getTaskTime();
		if (taskTime != null)
		{
			stmt.bindLong(11, taskTime);
		}

		// The entity gives downloadState a default, so this slot is NULL only when a caller set
		// the field to null.
		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			stmt.bindLong(12, downloadState);
		}

		Integer taskDetailNumber = entity.getTaskDetailNumber();
		if (taskDetailNumber != null)
		{
			stmt.bindLong(13, taskDetailNumber);
		}

		Integer successNumber = entity.getSuccessNumber();
		if (successNumber != null)
		{
			stmt.bindLong(14, successNumber);
		}
	}

	/**
	 * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; slot numbers and
	 * null checks must stay identical in both.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, MangaDetailBase entity)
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

		String author = entity.getAuthor();
		if (author != null)
		{
			stmt.bindString(4, author);
		}

		String cover = entity.getCover();
		if (cover != null)
		{
			stmt.bindString(5, cover);
		}

		String description = entity.getDescription();
		if (description != null)
		{
			stmt.bindString(6, description);
		}

		String category = entity.getCategory();
		if (category != null)
		{
			stmt.bindString(7, category);
		}

		String state = entity.getState();
		if (state != null)
		{
			stmt.bindString(8, state);
		}

		Boolean favorites = entity.getFavorites();
		if (favorites != null)
		{
			stmt.bindLong(9, favorites ? 1L : 0L);
		}

		Integer readSpeed = entity.getReadSpeed();
		if (readSpeed != null)
		{
			stmt.bindLong(10, readSpeed);
		}

		Long taskTime = entity.getTaskTime();
		if (taskTime != null)
		{
			stmt.bindLong(11, taskTime);
		}

		Integer downloadState = entity.getDownloadState();
		if (downloadState != null)
		{
			stmt.bindLong(12, downloadState);
		}

		Integer taskDetailNumber = entity.getTaskDetailNumber();
		if (taskDetailNumber != null)
		{
			stmt.bindLong(13, taskDetailNumber);
		}

		Integer successNumber = entity.getSuccessNumber();
		if (successNumber != null)
		{
			stmt.bindLong(14, successNumber);
		}
	}

	/**
	 * Reads only the _id at the entity's first column, returning null for a NULL id.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * offset is the cursor column of this entity's _id, and each field sits at offset plus its
	 * Properties ordinal. With offset 0, DOWNLOAD_STATE is column 11.
	 */
	@Override
	public MangaDetailBase readEntity(Cursor cursor, int offset)
	{
		MangaDetailBase entity = new MangaDetailBase(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.isNull(offset + 8) ? null : (cursor.getShort(offset + 8) != 0),
				cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9),
				cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10),
				cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11),
				cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12),
				cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13)
		);
		return entity;
	}

	/**
	 * Refills an existing object in place with the same mapping as the constructor-based
	 * readEntity; storage is not touched and keeps whatever value the object held.
	 */
	@Override
	public void readEntity(Cursor cursor, MangaDetailBase entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setCategory(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		// Any non-zero FAVORITES value reads as true, so 1 and 2 both give true, 0 gives false and
		// NULL gives null.
		entity.setFavorites(cursor.isNull(offset + 8) ? null : (cursor.getShort(offset + 8) != 0));
		entity.setReadSpeed(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
		entity.setTaskTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
		// A NULL DOWNLOAD_STATE overwrites the entity's default with null here.
		entity.setDownloadState(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
		entity.setTaskDetailNumber(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setSuccessNumber(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
	}

	/**
	 * After inserting an entity with a null id that becomes row 12, its id is set to 12, so a
	 * later update or delete through this DAO targets that row.
	 */
	@Override
	protected final Long updateKeyAfterInsert(MangaDetailBase entity, long rowId)
	{
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * A null entity gives a null key instead of throwing.
	 */
	@Override
	public Long getKey(MangaDetailBase entity)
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
	 * These are column descriptors for building queries. Each holds the ordinal, Java type, field
	 * name, primary-key flag and column name. storage has no entry because it is not a column.
	 */
	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property MangaId =
			new Property(1, String.class, "mangaId", false, "MANGA_ID");
		public final static Property Name =
			new Property(2, String.class, "name", false, "NAME");
		public final static Property Author =
			new Property(3, String.class, "author", false, "AUTHOR");
		public final static Property Cover =
			new Property(4, String.class, "cover", false, "COVER");
		public final static Property Description =
			new Property(5, String.class, "description", false, "DESCRIPTION");
		public final static Property Category =
			new Property(6, String.class, "category", false, "CATEGORY");
		public final static Property State =
			new Property(7, String.class, "state", false, "STATE");
		public final static Property Favorites =
			new Property(8, Boolean.class, "favorites", false, "FAVORITES");
		public final static Property ReadSpeed =
			new Property(9, Integer.class, "readSpeed", false, "READ_SPEED");
		public final static Property TaskTime =
			new Property(10, Long.class, "taskTime", false, "TASK_TIME");
		public final static Property DownloadState =
			new Property(11, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
		public final static Property TaskDetailNumber =
			new Property(12, Integer.class, "taskDetailNumber", false, "TASK_DETAIL_NUMBER");
		public final static Property SuccessNumber =
			new Property(13, Integer.class, "successNumber", false, "SUCCESS_NUMBER");
	}

}

/*
 * Maps Issue objects to the issue table through greenDAO's AbstractDao. The static createTable and
 * dropTable run the schema SQL. The base class calls bindValues to fill statements, readEntity and
 * readKey to rebuild objects from cursor rows, and updateKeyAfterInsert to give the generated row
 * id back to the entity. All of them share one column order: 0 for _id, 1 for INDEX and 2 for
 * CONTENT, with bind slots one higher.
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
 * CREATE TABLE IF NOT EXISTS "issue" (
 * "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
 * "INDEX" INTEGER,
 * "CONTENT" TEXT);
 * <p/>
 * DROP TABLE "issue"
 */
public class IssueDao extends AbstractDao<Issue, Long>
{

	public static final String TABLENAME = "issue";

	public IssueDao(DaoConfig config)
	{
		super(config);
	}

	public IssueDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		// With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "issue" (...), so
		// running it on an existing database does nothing. INDEX must stay quoted because it is an
		// SQL keyword.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"issue\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\"INDEX\" INTEGER,"
				+ "\"CONTENT\" TEXT);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"issue\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Issue entity)
	{
		// Clearing first matters because null fields are skipped below. A skipped slot then binds
		// as NULL instead of keeping the previous entity's value on a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id NULL, so SQLite assigns the next autoincrement key.
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		Integer indexValue = entity.getIndex();
		if (indexValue != null)
		{
			stmt.bindLong(2, indexValue);
		}

		String content = entity.getContent();
		if (content != null)
		{
			stmt.bindString(3, content);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Issue entity)
	{
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}

		Integer indexValue = entity.getIndex();
		if (indexValue != null)
		{
			stmt.bindLong(2, indexValue);
		}

		String content = entity.getContent();
		if (content != null)
		{
			stmt.bindString(3, content);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Issue readEntity(Cursor cursor, int offset)
	{
		Issue entity = new Issue(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Issue entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	/**
	 * If an Issue with a null id is inserted as row 7, its id becomes 7, so later updates and
	 * deletes find that row.
	 */
	@Override
	protected final Long updateKeyAfterInsert(Issue entity, long rowId)
	{
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Issue entity)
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

	public static class Properties
	{
		public final static Property Id =
			new Property(0, Long.class, "id", true, "_id");
		public final static Property Index =
			new Property(1, Integer.class, "index", false, "INDEX");
		public final static Property Content =
			new Property(2, String.class, "content", false, "CONTENT");
	}

}

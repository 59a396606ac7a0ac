/*
 * Builds one database session that holds DAOs for three entity types. Each DAO is made from its
 * own copy of the caller's DaoConfig, with an identity scope of the requested type. Each is
 * registered under its entity class so the session's generic entity calls reach it. The getters
 * return these same instances for the whole life of the session.
 */
package com.norlerel.reader.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionSD extends AbstractDaoSession
{

	private final MangaDetailBaseDao mangaDetailBaseDao;
	private final ChapterDao chapterDao;
	private final ChapterDetailDao chapterDetailDao;

	public DaoSessionSD(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
	{
		super(db);

		// The map must hold a config for this DAO class, or get returns null and clone throws.
		// Cloning leaves the map's own entry and its identity scope untouched for any other
		// session built from the same map.
		DaoConfig mangaDetailBaseDaoConfig = daoConfigMap.get(MangaDetailBaseDao.class).clone();
		mangaDetailBaseDaoConfig.initIdentityScope(type);
		mangaDetailBaseDao = new MangaDetailBaseDao(mangaDetailBaseDaoConfig, this);
		registerDao(MangaDetailBase.class, mangaDetailBaseDao);

		DaoConfig chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
		chapterDaoConfig.initIdentityScope(type);
		chapterDao = new ChapterDao(chapterDaoConfig, this);
		registerDao(Chapter.class, chapterDao);

		DaoConfig chapterDetailDaoConfig = daoConfigMap.get(ChapterDetailDao.class).clone();
		chapterDetailDaoConfig.initIdentityScope(type);
		chapterDetailDao = new ChapterDetailDao(chapterDetailDaoConfig, this);
		registerDao(ChapterDetail.class, chapterDetailDao);
	}

	public MangaDetailBaseDao getMangaDetailBaseDao()
	{
		return mangaDetailBaseDao;
	}

	public ChapterDao getChapterDao()
	{
		return chapterDao;
	}

	public ChapterDetailDao getChapterDetailDao()
	{
		return chapterDetailDao;
	}

}

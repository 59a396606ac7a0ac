/*
 * Builds one DAO per table of DaoMaster's schema for a single session and hands them out through
 * getters. For each table, the constructor clones the registered DaoConfig, sets up the requested
 * identity scope, creates the DAO bound to this session and registers it under its entity class.
 * Because each session clones its configs, each has its own identity cache, and the same row
 * loaded in two sessions gives two separate objects.
 */
package com.norlerel.reader.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession
{

	/**
	 * Each DAO is final and set once in the constructor, so the getters return the same instance
	 * for the life of the session.
	 */
	private final HotsDao hotsDao;
	private final HistoryDao historyDao;
	private final FavoriteDao favoriteDao;
	private final LatestDao latestDao;
	private final SearchHistoryDao searchHistoryDao;
	private final TagsDao tagsDao;
	private final SourceDao sourceDao;
	private final CacheDao cacheDao;
	private final MangaFlagDao mangaFlagDao;
	private final HotSearchDao hotSearchDao;
	private final IssueDao issueDao;

	/**
	 * daoConfigMap must hold every DAO class used below, as DaoMaster's constructor registers
	 * them. A missing entry makes get return null, and the clone call then throws
	 * NullPointerException.
	 */
	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
	{
		super(db);

		// The config is cloned before initIdentityScope. Setting the scope on the shared config
		// would give every session one cache.
		DaoConfig hotsDaoConfig = daoConfigMap.get(HotsDao.class).clone();
		hotsDaoConfig.initIdentityScope(type);
		hotsDao = new HotsDao(hotsDaoConfig, this);
		// registerDao maps the entity class to its DAO, so the session's generic calls such as
		// insert(entity) or load(Class, key) reach the right DAO.
		registerDao(Hots.class, hotsDao);

		DaoConfig historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
		historyDaoConfig.initIdentityScope(type);
		historyDao = new HistoryDao(historyDaoConfig, this);
		registerDao(History.class, historyDao);

		DaoConfig favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
		favoriteDaoConfig.initIdentityScope(type);
		favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
		registerDao(Favorite.class, favoriteDao);

		DaoConfig latestDaoConfig = daoConfigMap.get(LatestDao.class).clone();
		latestDaoConfig.initIdentityScope(type);
		latestDao = new LatestDao(latestDaoConfig, this);
		registerDao(Latest.class, latestDao);

		DaoConfig searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
		searchHistoryDaoConfig.initIdentityScope(type);
		searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
		registerDao(SearchHistory.class, searchHistoryDao);

		DaoConfig tagsDaoConfig = daoConfigMap.get(TagsDao.class).clone();
		tagsDaoConfig.initIdentityScope(type);
		tagsDao = new TagsDao(tagsDaoConfig, this);
		registerDao(Tags.class, tagsDao);

		DaoConfig sourceDaoConfig = daoConfigMap.get(SourceDao.class).clone();
		sourceDaoConfig.initIdentityScope(type);
		sourceDao = new SourceDao(sourceDaoConfig, this);
		registerDao(Source.class, sourceDao);

		DaoConfig cacheDaoConfig = daoConfigMap.get(CacheDao.class).clone();
		cacheDaoConfig.initIdentityScope(type);
		cacheDao = new CacheDao(cacheDaoConfig, this);
		registerDao(Cache.class, cacheDao);

		DaoConfig mangaFlagDaoConfig = daoConfigMap.get(MangaFlagDao.class).clone();
		mangaFlagDaoConfig.initIdentityScope(type);
		mangaFlagDao = new MangaFlagDao(mangaFlagDaoConfig, this);
		registerDao(MangaFlag.class, mangaFlagDao);

		DaoConfig hotSearchDaoConfig = daoConfigMap.get(HotSearchDao.class).clone();
		hotSearchDaoConfig.initIdentityScope(type);
		hotSearchDao = new HotSearchDao(hotSearchDaoConfig, this);
		registerDao(HotSearch.class, hotSearchDao);

		DaoConfig issueDaoConfig = daoConfigMap.get(IssueDao.class).clone();
		issueDaoConfig.initIdentityScope(type);
		issueDao = new IssueDao(issueDaoConfig, this);
		registerDao(Issue.class, issueDao);
	}

	/**
	 * Each getter returns the DAO instance that the constructor registered for the matching entity
	 * class.
	 */
	public HotsDao getHotsDao()
	{
		return hotsDao;
	}

	public HistoryDao getHistoryDao()
	{
		return historyDao;
	}

	public FavoriteDao getFavoriteDao()
	{
		return favoriteDao;
	}

	public LatestDao getLatestDao()
	{
		return latestDao;
	}

	public SearchHistoryDao getSearchHistoryDao()
	{
		return searchHistoryDao;
	}

	public TagsDao getTagsDao()
	{
		return tagsDao;
	}

	public SourceDao getSourceDao()
	{
		return sourceDao;
	}

	public CacheDao getCacheDao()
	{
		return cacheDao;
	}

	public MangaFlagDao getMangaFlagDao()
	{
		return mangaFlagDao;
	}

	public HotSearchDao getHotSearchDao()
	{
		return hotSearchDao;
	}

	public IssueDao getIssueDao()
	{
		return issueDao;
	}

}

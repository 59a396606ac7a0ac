/*
 * Stores the reader's local data through greenDAO in two databases, behind one singleton that is
 * created on first use. The "offline" database holds hot and latest lists, reading history,
 * favorites, search history, tags, sources, hot searches, issues and a byte cache. The "d"
 * database is opened through DatabaseContext and holds manga download tasks, chapters and per-page
 * chapter details. getInstance opens both sessions once and caches every DAO, and most public
 * methods then catch any exception and fall back to an empty list, null, false, zero or doing
 * nothing. Every public method that touches the second database locks on its session, so chapter
 * and download-state changes run one at a time and can call each other through the reentrant
 * monitor.
 */
package com.norlerel.reader.utils.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norlerel.reader.db.Cache;
import com.norlerel.reader.db.CacheDao;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.ChapterDao;
import com.norlerel.reader.db.ChapterDetail;
import com.norlerel.reader.db.ChapterDetailDao;
import com.norlerel.reader.db.DaoMaster;
import com.norlerel.reader.db.DaoMasterSD;
import com.norlerel.reader.db.DaoSession;
import com.norlerel.reader.db.DaoSessionSD;
import com.norlerel.reader.db.DatabaseContext;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.FavoriteDao;
import com.norlerel.reader.db.History;
import com.norlerel.reader.db.HistoryDao;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.HotSearchDao;
import com.norlerel.reader.db.Hots;
import com.norlerel.reader.db.HotsDao;
import com.norlerel.reader.db.Issue;
import com.norlerel.reader.db.IssueDao;
import com.norlerel.reader.db.Latest;
import com.norlerel.reader.db.LatestDao;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.db.MangaDetailBaseDao;
import com.norlerel.reader.db.MangaFlagDao;
import com.norlerel.reader.db.SearchHistory;
import com.norlerel.reader.db.SearchHistoryDao;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.db.SourceDao;
import com.norlerel.reader.db.Tags;
import com.norlerel.reader.db.TagsDao;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelChapterUrl;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ReaderDatabase {
    /**
     * The getters below create the masters and sessions lazily and keep them for the life of the
     * singleton. daoSessionSd is also the monitor for all download-related methods, so it must be
     * non-null before any of them runs, and the constructor ensures this.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMasterSD daoMasterSd;
    private DaoSessionSD daoSessionSd;

    /**
     * All of these are fetched once in the constructor. MangaDetailBaseDao, ChapterDao and
     * ChapterDetailDao come from the second session. Every other DAO, including MangaFlagDao,
     * HotSearchDao and IssueDao, comes from the offline session.
     */
    private HotsDao hotsDao;
    private HistoryDao historyDao;
    private FavoriteDao favoriteDao;
    private LatestDao latestDao;
    private SearchHistoryDao searchHistoryDao;
    private TagsDao tagsDao;
    private SourceDao sourceDao;
    private CacheDao cacheDao;
    private MangaDetailBaseDao mangaDetailBaseDao;
    private ChapterDao chapterDao;
    private ChapterDetailDao chapterDetailDao;
    private MangaFlagDao mangaFlagDao;
    private HotSearchDao hotSearchDao;
    private IssueDao issueDao;
    /**
     * The field is volatile so that a thread that sees a non-null value in getInstance's unlocked
     * check also sees a fully constructed object.
     */
    private static volatile ReaderDatabase instance;

    /**
     * These are content URIs for change notifications. In this class, the favorite and history
     * writers pass favoriteUri and historyUri to ContentResolver.notifyChange so that registered
     * observers can reload.
     */
    public static final Uri favoriteUri = Uri.parse("content://com.mangabooks.provide/favorite");
    public static final Uri historyUri = Uri.parse("content://com.mangabooks.provide/history");
    public static final Uri sourceUri = Uri.parse("content://com.mangabooks.provide/source");
    public static final Uri invitationUri = Uri.parse("content://com.mangabooks.provide/invitation");
    public static final Uri changeGenderUri = Uri.parse("content://com.mangabooks.provide/changeGender");

    /**
     * Opens the "offline" database on the first call and returns the same master afterwards.
     * getReadableDatabase creates or upgrades the schema when the helper first opens it.
     */
    private DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "offline", null);
            daoMaster = new DaoMaster(helper.getReadableDatabase());
        }
        return daoMaster;
    }

    /**
     * Builds a single session on the offline master. The inner null check lets this run before
     * getDaoMaster has been called. The cached session is returned on every later call, so all
     * offline DAOs share one session and its entity cache.
     */
    private DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null)
                daoMaster = getDaoMaster(context);
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    private DaoMasterSD getDaoMasterSd(Context context) {
        if (daoMasterSd == null) {
            // The second database, named "d", is opened through a DatabaseContext that wraps the
            // given context, not through the context directly.
            DaoMasterSD.DevOpenHelper helper = new DaoMasterSD.DevOpenHelper(new DatabaseContext(context), "d", null);
            daoMasterSd = new DaoMasterSD(helper.getReadableDatabase());
        }
        return daoMasterSd;
    }

    /**
     * Builds the same kind of single, cached session for the second database. Its instance later
     * serves as the lock object.
     */
    private DaoSessionSD getDaoSessionSd(Context context) {
        if (daoSessionSd == null) {
            if (daoMasterSd == null)
                daoMasterSd = getDaoMasterSd(context);
            daoSessionSd = daoMasterSd.newSession();
        }
        return daoSessionSd;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance. Both sessions
     * and the stored context use the application context, so the singleton does not keep the
     * caller's own context alive.
     */
    private ReaderDatabase(Context context) {
        DaoSession session = getDaoSession(context.getApplicationContext());
        DaoSessionSD sessionSD = getDaoSessionSd(context.getApplicationContext());
        hotsDao = session.getHotsDao();
        historyDao = session.getHistoryDao();
        favoriteDao = session.getFavoriteDao();
        latestDao = session.getLatestDao();
        searchHistoryDao = session.getSearchHistoryDao();
        tagsDao = session.getTagsDao();
        sourceDao = session.getSourceDao();
        cacheDao = session.getCacheDao();
        mangaDetailBaseDao = sessionSD.getMangaDetailBaseDao();
        chapterDao = sessionSD.getChapterDao();
        chapterDetailDao = sessionSD.getChapterDetailDao();
        mangaFlagDao = session.getMangaFlagDao();
        hotSearchDao = session.getHotSearchDao();
        issueDao = session.getIssueDao();
        this.context = context.getApplicationContext();
    }

    /**
     * Uses double-checked locking. The unlocked check skips synchronization once the instance
     * exists, and the locked check stops two racing first callers from each opening the databases.
     * Only the first caller's context is used; context arguments on later calls have no effect.
     */
    public static ReaderDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderDatabase.class) {
                if (instance == null)
                    instance = new ReaderDatabase(context);
            }
        }
        return instance;
    }

    /**
     * Upserts a blob under a name. If getCache finds a row for the key, that row is reused so
     * insertOrReplace overwrites it by primary key. Otherwise a new row named after the key is
     * created. Null data returns early and leaves any earlier entry unchanged.
     */
    public void saveCache(byte[] data, String key) {
        try {
            if (data == null) {
                return;
            }
            Cache cache = getCache(key);
            if (cache == null) {
                cache = new Cache();
                cache.setName(key);
            }
            cache.setObject(data);
            cacheDao.insertOrReplace(cache);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first row whose Name equals the key. It returns null when there is no such row
     * or the query throws.
     */
    public Cache getCache(String key) {
        try {
            QueryBuilder<Cache> builder = cacheDao.queryBuilder();
            builder.where(CacheDao.Properties.Name.eq(key));
            List<Cache> list = builder.build().list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns every row in the order the database produces. If the query throws, it returns a new
     * empty list, not null.
     */
    public List<Hots> getHots() {
        try {
            QueryBuilder<Hots> builder = hotsDao.queryBuilder();
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<Hots>();
        }
    }

    /**
     * Same pattern as getHots: all rows in database order, or an empty list on failure.
     */
    public List<Latest> getLatest() {
        try {
            QueryBuilder<Latest> builder = latestDao.queryBuilder();
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<Latest>();
        }
    }

    /**
     * Newest first by Id, so the row with the highest Id comes first.
     */
    public List<History> getHistory() {
        try {
            QueryBuilder<History> builder = historyDao.queryBuilder();
            builder.orderDesc(HistoryDao.Properties.Id);
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<History>();
        }
    }

    /**
     * Empties the history table and then notifies historyUri observers. If deleteAll throws, no
     * notification is sent.
     */
    public void clearHistory() {
        try {
            historyDao.deleteAll();
            context.getContentResolver().notifyChange(historyUri, null);
        } catch (Exception e) {
        }
    }

    public void saveHistory(History history) {
        try {
            History historyRecord = getHistoryByMangaId(history.getMangaId());
            // 记录的数量只有60个，如果本次记录存在，就先删除本次的记录，然后新增，否则就删除最老的记录。
            if (historyRecord != null)
                historyDao.delete(historyRecord);
            else {
                // Example: 60 stored rows and a manga not yet in history. getOldestHistory returns
                // the lowest-Id row, which is deleted, and after the insert there are still 60
                // rows. With 59 rows nothing is deleted and the count reaches 60.
                historyRecord = getOldestHistory();
                if (historyRecord != null)
                    historyDao.delete(historyRecord);
            }
            // The insert runs after the deletion, so a manga already in history ends up with one
            // row, not two. Observers are notified only after the write succeeds.
            historyDao.insertOrReplace(history);
            context.getContentResolver().notifyChange(historyUri, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first history row for the manga id, or null when there is none or the query
     * fails.
     */
    public History getHistoryByMangaId(String mangaId) {
        try {
            QueryBuilder<History> builder = historyDao.queryBuilder();
            builder.where(HistoryDao.Properties.MangaId.eq(mangaId));
            List<History> list = builder.build().list();
            if (list != null && list.size() > 0)
                return list.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the lowest-Id row only when there are 60 or more rows. With 59 or fewer it returns
     * null, so saveHistory deletes nothing and the table grows by one. With 61 rows, only one row
     * is removed per save.
     */
    public History getOldestHistory() {
        try {
            QueryBuilder<History> builder = historyDao.queryBuilder();
            builder.orderAsc(HistoryDao.Properties.Id);
            List<History> list = builder.build().list();
            if (list != null && list.size() >= 60)
                return list.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Without a login token, every local favorite is returned. With a token, local favorites and
     * the favorites saved under that token (merged from the account) are returned.
     */
    public List<Favorite> getLocalFavorites() {
        try {
            QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
            // The token is read from preferences on every call, so the result follows the current
            // login state without needing a new instance.
            String token = PrefUtils.getToken(context);
            if (TextUtils.isEmpty(token))
                builder.where(FavoriteDao.Properties.IsLocal.eq(true));
            else
                builder.whereOr(FavoriteDao.Properties.IsLocal.eq(true),
                        FavoriteDao.Properties.Token.eq(token), new WhereCondition[0]);
            // Newest Timestamp first.
            builder.orderDesc(FavoriteDao.Properties.Timestamp);
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<Favorite>();
        }
    }

    /**
     * Same filter as getLocalFavorites, but capped at 10 rows. The SQL LIMIT applies after the
     * ORDER BY, so these are the 10 newest by Timestamp.
     */
    public List<Favorite> getRecentFavorites() {
        try {
            QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
            builder.limit(10);
            String token = PrefUtils.getToken(context);
            if (TextUtils.isEmpty(token))
                builder.where(FavoriteDao.Properties.IsLocal.eq(true));
            else
                builder.whereOr(FavoriteDao.Properties.IsLocal.eq(true),
                        FavoriteDao.Properties.Token.eq(token), new WhereCondition[0]);
            builder.orderDesc(FavoriteDao.Properties.Timestamp);
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<Favorite>();
        }
    }

    /**
     * Stamps the current token on every entry, replacing whatever token each carried. Then all
     * entries are written in one insertOrReplace transaction, so rows with a matching primary key
     * are replaced. No change notification is sent. A null list throws inside the try, so nothing
     * is written.
     */
    public void saveFavorites(List<Favorite> list) {
        try {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setToken(PrefUtils.getToken(context));
            }
            favoriteDao.insertOrReplaceInTx(list);
        } catch (Exception e) {
        }
    }

    /**
     * Selects local favorites whose Token differs from the current one, at most 300 rows. There is
     * no ORDER BY, so which rows fall under the limit depends on the database.
     */
    public List<Favorite> getLocalFavoritesToSync() {
        try {
            QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
            String token = PrefUtils.getToken(context);
            builder.where(FavoriteDao.Properties.IsLocal.eq(true),
                    new WhereCondition[]{FavoriteDao.Properties.Token.notEq(token)});
            // Caps one call at 300 rows. With 450 matching favorites, the remaining 150 come back
            // only on a later call.
            builder.limit(300);
            return builder.build().list();
        } catch (Exception e) {
            return new ArrayList<Favorite>();
        }
    }

    /**
     * Deletes any row with the same manga id before inserting. This keeps at most one row per
     * manga even when the new entity has a different primary key. Returns true after observers are
     * notified, and false if any step throws.
     */
    public boolean saveFavorite(Favorite favorite) {
        try {
            Favorite favoriteItem = getFavorite(favorite.getMangaId());
            if (favoriteItem != null)
                favoriteDao.delete(favoriteItem);
            favoriteDao.insertOrReplace(favorite);
            context.getContentResolver().notifyChange(favoriteUri, null);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Writes the entity by primary key without the manga-id lookup that saveFavorite does, then
     * notifies favoriteUri observers.
     */
    public void updateFavorite(Favorite favorite) {
        try {
            favoriteDao.insertOrReplace(favorite);
            context.getContentResolver().notifyChange(favoriteUri, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when no row has the manga id or when the delete throws. Returns true only
     * after the row is deleted and observers are notified.
     */
    public boolean deleteFavorite(String mangaId) {
        try {
            Favorite favoriteItem = getFavorite(mangaId);
            if (favoriteItem == null)
                return false;
            favoriteDao.delete(favoriteItem);
            context.getContentResolver().notifyChange(favoriteUri, null);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removes every row with IsLocal false in one SQL delete. Entities already loaded into the
     * session's cache are not detached, and no change notification is sent.
     */
    public void deleteRemoteFavorites() {
        try {
            QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
            builder.where(FavoriteDao.Properties.IsLocal.eq(false));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every Latest row. Failures are ignored.
     */
    public void clearLatest() {
        try {
            latestDao.deleteAll();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every Hots row. Failures are ignored.
     */
    public void clearHots() {
        try {
            hotsDao.deleteAll();
        } catch (Exception e) {
        }
    }

    /**
     * Merges incoming favorites by manga id, and every write happens in one final transaction. A
     * matched stored row keeps its own identity and other fields, but takes the incoming cover,
     * author, chapter counts and timestamp, plus the current token. Unmatched incoming entries are
     * stamped with the token and inserted as given. No change notification is sent.
     */
    public void mergeFavorites(List<Favorite> list) {
        try {
            int size = list.size();
            String token = PrefUtils.getToken(context);
            List<Favorite> newList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Favorite favorite = list.get(i);
                Favorite favoriteItem = getFavorite(favorite.getMangaId());
                if (favoriteItem != null) {
                    favoriteItem.setCover(favorite.getCover());
                    favoriteItem.setToken(token);
                    favoriteItem.setAuthor(favorite.getAuthor());
                    favoriteItem.setLastChapterCount(favorite.getLastChapterCount());
                    favoriteItem.setChapterCount(favorite.getChapterCount());
                    // Keeps the larger read speed. Stored 12 and incoming 8 stays 12; stored 5 and
                    // incoming 9 becomes 9; on a tie the stored value is kept.
                    favoriteItem.setReadSpeed(favoriteItem.getReadSpeed() >= favorite.getReadSpeed() ? favoriteItem.getReadSpeed() : favorite.getReadSpeed());
                    favoriteItem.setTimestamp(favorite.getTimestamp());
                    newList.add(favoriteItem);
                } else {
                    list.get(i).setToken(token);
                    newList.add(list.get(i));
                }
            }
            favoriteDao.insertOrReplaceInTx(newList);
        } catch (Exception e) {
        }
    }

    /**
     * Upserts all rows in one transaction. Rows missing from the list stay in the table, so
     * clearHots has to run first if the set should be replaced.
     */
    public void saveHots(List<Hots> list) {
        try {
            hotsDao.insertOrReplaceInTx(list);
        } catch (Exception e) {
        }
    }

    /**
     * Upserts one row at a time without a transaction. If one write fails, the rows before it stay
     * written and the rows after it are skipped.
     */
    public void saveLatest(List<Latest> list) {
        try {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                latestDao.insertOrReplace(list.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first favorite with this manga id, or null. saveFavorite, deleteFavorite and
     * mergeFavorites use it to match rows by manga id, not by primary key.
     */
    public Favorite getFavorite(String mangaId) {
        try {
            QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
            builder.where(FavoriteDao.Properties.MangaId.eq(mangaId));
            List<Favorite> list = builder.build().list();
            if (list != null && list.size() > 0)
                return list.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Newest first by Id. An empty result or a failed query returns a new empty list.
     */
    public List<SearchHistory> getSearchHistories() {
        try {
            QueryBuilder<SearchHistory> builder = searchHistoryDao.queryBuilder();
            builder.orderDesc(SearchHistoryDao.Properties.Id);
            List<SearchHistory> list = builder.build().list();
            if (list != null && !list.isEmpty())
                return list;
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    public void deleteSearchHistory(SearchHistory searchHistory) {
        try {
            searchHistoryDao.delete(searchHistory);
        } catch (Exception e) {
        }
    }

    /**
     * Always inserts a new row, so saving the same text twice gives two rows. The name is trimmed
     * first. A null name throws inside the try, so nothing is stored.
     */
    public void saveSearchHistory(String name) {
        try {
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setName(name.trim());
            searchHistoryDao.insert(searchHistory);
        } catch (Exception e) {
        }
    }

    public void clearSearchHistory() {
        try {
            searchHistoryDao.deleteAll();
        } catch (Exception e) {
        }
    }

    /**
     * Returns only the tags stamped with this source id by saveTags, in database order.
     */
    public List<Tags> getTags(int source) {
        try {
            QueryBuilder<Tags> builder = tagsDao.queryBuilder();
            builder.where(TagsDao.Properties.SourceId.eq(source));
            List<Tags> list = builder.build().list();
            if (list != null && !list.isEmpty())
                return list;
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Sources come back in ascending Index order, not Id order.
     */
    public List<Source> getSources() {
        try {
            QueryBuilder<Source> builder = sourceDao.queryBuilder();
            builder.orderAsc(SourceDao.Properties.Index);
            List<Source> list = builder.build().list();
            if (list != null && !list.isEmpty())
                return list;
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Returns the source whose Id matches, or null when there is none or the query fails.
     */
    public Source getSource(int id) {
        try {
            QueryBuilder<Source> builder = sourceDao.queryBuilder();
            builder.where(SourceDao.Properties.Id.eq(id));
            List<Source> list = builder.build().list();
            if (list != null && !list.isEmpty())
                return list.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Replaces one source's tags. Existing tags for that source are deleted, each new tag is
     * stamped with the source id, and then all are inserted. The delete and the insert are
     * separate transactions, so if the insert fails the old tags are already gone. Tags of other
     * sources are untouched.
     */
    public void saveTags(int source, List<Tags> list) {
        try {
            QueryBuilder<Tags> builder = tagsDao.queryBuilder();
            builder.where(TagsDao.Properties.SourceId.eq(source));
            List<Tags> tagsList = builder.build().list();
            if (tagsList != null && !tagsList.isEmpty())
                tagsDao.deleteInTx(tagsList);
            for (Tags tags : list) {
                tags.setSourceId(source);
            }
            tagsDao.insertInTx(list);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the whole table. deleteAll runs before the insert transaction, so if the insert
     * fails the table is left empty.
     */
    public void saveSources(List<Source> list) {
        try {
            sourceDao.deleteAll();
            sourceDao.insertInTx(list);
        } catch (Exception e) {
        }
    }

    /**
     * Ordered by ascending Id. A null result or a failure returns an empty list.
     */
    public List<HotSearch> getHotSearches() {
        try {
            QueryBuilder<HotSearch> builder = hotSearchDao.queryBuilder();
            builder.orderAsc(HotSearchDao.Properties.Id);
            List<HotSearch> list = builder.build().list();
            if (list != null)
                return list;
        } catch (Exception e) {
        }
        return new ArrayList<HotSearch>();
    }

    /**
     * Replaces every issue row. As in saveSources, the clear runs before the insert transaction.
     */
    public void saveIssues(List<Issue> list) {
        try {
            issueDao.deleteAll();
            issueDao.insertOrReplaceInTx(list);
        } catch (Exception e) {
        }
    }

    public List<Issue> getIssues() {
        try {
            QueryBuilder<Issue> builder = issueDao.queryBuilder();
            builder.orderAsc(IssueDao.Properties.Id);
            List<Issue> list = builder.build().list();
            if (list != null)
                return list;
        } catch (Exception e) {
        }
        return new ArrayList<Issue>();
    }

    /**
     * Queues chapters for download. updateMangaTask first creates or extends the manga's task by
     * the number of chapters. Then buildChapter loads or creates each chapter in WAIT state, and
     * all chapters are upserted in one transaction. The nested calls take the same monitor again,
     * which Java allows because monitors are reentrant.
     */
    public void saveChapters(ModelMangaDetail mangaDetail, List<ModelChapter> chapterList) {
        synchronized (daoSessionSd) {
            try {
                int size = chapterList.size();
                updateMangaTask(mangaDetail, size);
                List<Chapter> chapters = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ModelChapter modelChapter = chapterList.get(i);
                    chapters.add(buildChapter(mangaDetail.getMangaId(), modelChapter.getIndex(), modelChapter.getName()));
                }
                chapterDao.insertOrReplaceInTx(chapters);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds only chapters that have no row yet for this manga and index. New rows are unread and in
     * DEFAULT state; existing rows and the manga detail row are not touched. Example: with indexes
     * 0 to 9 stored and 0 to 11 incoming, only 10 and 11 are inserted.
     */
    public void saveNewChapters(ModelMangaDetail mangaDetail, List<ModelChapter> chapterList) {
        synchronized (daoSessionSd) {
            try {
                int size = chapterList.size();
                List<Chapter> chapters = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ModelChapter modelChapter = chapterList.get(i);
                    if (findChapter(mangaDetail.getMangaId(), modelChapter.getIndex()) == null) {
                        Chapter chapter = new Chapter();
                        chapter.setMangaId(mangaDetail.getMangaId());
                        chapter.setChapterIndex(modelChapter.getIndex());
                        chapter.setChapterName(modelChapter.getName());
                        chapter.setIsRead(false);
                        chapter.setDownloadState(Chapter.DOWNLOAD_STATE_DEFAULT);
                        chapters.add(chapter);
                    }
                }
                chapterDao.insertOrReplaceInTx(chapters);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records a single chapter outside the download queue. If the manga detail row is missing, it
     * is created from the model with TaskTime 0 and DEFAULT state. The chapter row is then created
     * if missing.
     */
    public void saveChapter(ModelMangaDetail mangaDetail, int chapterIndex, String chapterName) {
        synchronized (daoSessionSd) {
            try {
                MangaDetailBase mangaDetailBase = getMangaDetail(mangaDetail.getMangaId());
                if (mangaDetailBase == null) {
                    mangaDetailBase = new MangaDetailBase();
                    mangaDetailBase.setMangaId(mangaDetail.getMangaId());
                    mangaDetailBase.setName(mangaDetail.getName());
                    mangaDetailBase.setAuthor(mangaDetail.getAuthor());
                    mangaDetailBase.setCategory(mangaDetail.getCategory());
                    mangaDetailBase.setDescription(mangaDetail.getDescription());
                    mangaDetailBase.setFavorites(mangaDetail.isFavorites());
                    mangaDetailBase.setState(mangaDetail.getState());
                    mangaDetailBase.setCover(mangaDetail.getCover());
                    mangaDetailBase.setReadSpeed(mangaDetail.getReadSpeed());
                    mangaDetailBase.setTaskTime(0L);
                    mangaDetailBase.setDownloadState(Chapter.DOWNLOAD_STATE_DEFAULT);
                    mangaDetailBaseDao.insertOrReplace(mangaDetailBase);
                }
                Chapter chapter = findChapter(mangaDetail.getMangaId(), chapterIndex);
                if (chapter == null) {
                    chapter = new Chapter();
                    chapter.setMangaId(mangaDetail.getMangaId());
                    chapter.setChapterIndex(chapterIndex);
                    chapter.setChapterName(chapterName);
                    // Only a newly created row is marked read and not downloaded here. An existing
                    // row keeps its read flag and download state.
                    chapter.setIsRead(true);
                    chapter.setDownloadState(Chapter.DOWNLOAD_STATE_DEFAULT);
                }
                // An existing chapter is written back unchanged, and a new one is inserted. The
                // single entity is passed through the varargs form of the transaction call.
                chapterDao.insertOrReplaceInTx(chapter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns every chapter of the manga whose state is anything other than DEFAULT, in ascending
     * chapter index.
     */
    public List<Chapter> getChaptersInDownloads(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.DownloadState.notEq(Chapter.DOWNLOAD_STATE_DEFAULT),
                        new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaId)});
                builder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the page list of one chapter. Old detail rows for the manga and chapter are
     * deleted, then one row per url is inserted in DEFAULT state, with ContentIndex equal to its
     * position in the list. Example: three urls get ContentIndex 0, 1 and 2. A null or empty list
     * returns before the delete, so the old details survive.
     */
    public void saveChapterDetails(String mangaId, int chapterIndex, List<ModelChapterUrl> urlList) {
        synchronized (daoSessionSd) {
            try {
                if (urlList == null || urlList.isEmpty())
                    return;
                List<ChapterDetail> details = getChapterDetails(mangaId, chapterIndex);
                if (details != null && !details.isEmpty())
                    chapterDetailDao.deleteInTx(details);
                details = new ArrayList<>();
                int size = urlList.size();
                for (int i = 0; i < size; i++) {
                    ModelChapterUrl chapterUrl = urlList.get(i);
                    ChapterDetail chapterDetail = new ChapterDetail();
                    chapterDetail.setMangaId(mangaId);
                    chapterDetail.setChapterIndex(chapterIndex);
                    chapterDetail.setContentIndex(i);
                    chapterDetail.setDownloadState(ChapterDetail.DOWNLOAD_STATE_DEFAULT);
                    chapterDetail.setContentUrl(chapterUrl.getSrc());
                    details.add(chapterDetail);
                }
                chapterDetailDao.insertOrReplaceInTx(details);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the stored row or a new unread one, and sets WAIT in both cases. An existing row
     * keeps its name and read flag. It returns null only if one of these steps throws.
     */
    Chapter buildChapter(String mangaId, int index, String name) {
        try {
            Chapter chapter = findChapter(mangaId, index);
            if (chapter == null) {
                chapter = new Chapter();
                chapter.setMangaId(mangaId);
                chapter.setChapterIndex(index);
                chapter.setChapterName(name);
                chapter.setIsRead(false);
            }
            chapter.setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
            return chapter;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the first task row for the manga id, or null when there is none or the query fails.
     */
    public MangaDetailBase getMangaDetail(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
                builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
                List<MangaDetailBase> mangaDetailTasks = builder.build().list();
                if (mangaDetailTasks == null || mangaDetailTasks.isEmpty())
                    return null;
                return mangaDetailTasks.get(0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Creates the manga's task row from the detail model, with taskDetailNumber equal to the
     * chapter count and successNumber 0. If the row exists, the count is added to its
     * taskDetailNumber, and a null stored value counts as nothing. Example: stored 5 plus 3 queued
     * gives 8. This method has no lock of its own; here it is only called from saveChapters, which
     * holds the lock.
     */
    void updateMangaTask(ModelMangaDetail mangaDetail, int detailNumber) {
        try {
            MangaDetailBase taskDownload = getMangaDetail(mangaDetail.getMangaId());
            if (taskDownload == null) {
                taskDownload = new MangaDetailBase();
                taskDownload.setMangaId(mangaDetail.getMangaId());
                taskDownload.setName(mangaDetail.getName());
                taskDownload.setAuthor(mangaDetail.getAuthor());
                taskDownload.setCategory(mangaDetail.getCategory());
                taskDownload.setDescription(mangaDetail.getDescription());
                taskDownload.setFavorites(mangaDetail.isFavorites());
                taskDownload.setState(mangaDetail.getState());
                taskDownload.setCover(mangaDetail.getCover());
                taskDownload.setReadSpeed(mangaDetail.getReadSpeed());
                taskDownload.setTaskDetailNumber(detailNumber);
                taskDownload.setSuccessNumber(0);
            } else {
                taskDownload.setTaskDetailNumber(taskDownload.getTaskDetailNumber() != null ? detailNumber + taskDownload.getTaskDetailNumber() : detailNumber);
            }
            // TaskTime records when chapters were last queued. getFirstDownloadingMangaId orders
            // by it, and getDownloadingMangas orders by it in reverse.
            taskDownload.setTaskTime(System.currentTimeMillis());
            if (taskDownload.getDownloadState() != Chapter.DOWNLOAD_STATE_DOWNLOADING)
                taskDownload.setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
            mangaDetailBaseDao.insertOrReplace(taskDownload);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the task that has waited longest: among rows in DOWNLOADING or WAIT, the one with the
     * smallest TaskTime. Returns null when no task is pending or the query fails.
     */
    public String getFirstDownloadingMangaId() {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
                builder.whereOr(MangaDetailBaseDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                        MangaDetailBaseDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT), new WhereCondition[0]);
                builder.orderAsc(MangaDetailBaseDao.Properties.TaskTime);
                List<MangaDetailBase> mangas = builder.build().list();
                if (mangas == null || mangas.isEmpty())
                    return null;
                else
                    return mangas.get(0).getMangaId();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Reduces a manga's chapter states to one value. An empty id, or no chapter in DOWNLOADING,
     * WAIT, PAUSE or BREAK, gives SUCCESS. A thrown exception gives FAIL.
     */
    public int getMangaDownloadState(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                if (TextUtils.isEmpty(mangaId))
                    return Chapter.DOWNLOAD_STATE_SUCCESS;
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                WhereCondition stateCondition = builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                        ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT),
                        ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_PAUSE),
                        ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK));
                builder.where(stateCondition, new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaId)});
                builder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    // state 2 wins at once; otherwise 3 beats 0, and 0 beats 4
                    int result = Chapter.DOWNLOAD_STATE_SUCCESS;
                    // Example: states BREAK, PAUSE, BREAK. The result becomes BREAK, then PAUSE,
                    // and the last BREAK cannot override PAUSE, so PAUSE is returned. One WAIT
                    // anywhere would give WAIT, and the first DOWNLOADING returns at once.
                    for (int i = 0, size = list.size(); i < size; i++) {
                        if (list.get(i).getDownloadState() == Chapter.DOWNLOAD_STATE_DOWNLOADING) {
                            return Chapter.DOWNLOAD_STATE_DOWNLOADING;
                        } else if (list.get(i).getDownloadState() == Chapter.DOWNLOAD_STATE_WAIT) {
                            result = Chapter.DOWNLOAD_STATE_WAIT;
                        } else if (list.get(i).getDownloadState() == Chapter.DOWNLOAD_STATE_PAUSE) {
                            if (result != Chapter.DOWNLOAD_STATE_WAIT) {
                                result = Chapter.DOWNLOAD_STATE_PAUSE;
                            }
                        } else if (list.get(i).getDownloadState() == Chapter.DOWNLOAD_STATE_BREAK) {
                            if (result != Chapter.DOWNLOAD_STATE_WAIT && result != Chapter.DOWNLOAD_STATE_PAUSE) {
                                result = Chapter.DOWNLOAD_STATE_BREAK;
                            }
                        }
                    }
                    return result;
                } else
                    return Chapter.DOWNLOAD_STATE_SUCCESS;
            } catch (Exception e) {
                return Chapter.DOWNLOAD_STATE_FAIL;
            }
        }
    }

    /**
     * Returns every detail row of the chapter with no ORDER BY, so the caller cannot rely on
     * ContentIndex order. A failure returns an empty list.
     */
    public List<ChapterDetail> getChapterDetails(String mangaId, int chapterIndex) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
                builder.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex)});
                return builder.build().list();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Same match as getChapterDetails, but only pages whose state is SUCCESS.
     */
    public List<ChapterDetail> getDownloadedChapterDetails(String mangaId, int chapterIndex) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
                builder.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                        ChapterDetailDao.Properties.DownloadState.eq(ChapterDetail.DOWNLOAD_STATE_SUCCESS)});
                return builder.build().list();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Sets the state on the first chapter that matches the manga and index; with no match, nothing
     * is written. Only the chapter row changes, and the manga row keeps its own state.
     */
    public void updateChapterDownloadState(String mangaId, int chapterIndex, int downloadState) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.ChapterIndex.eq(chapterIndex)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    Chapter chapter = list.get(0);
                    chapter.setDownloadState(downloadState);
                    chapterDao.update(chapter);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the state on the first detail row that matches the manga, chapter and content index;
     * with no match, nothing changes.
     */
    public void updateChapterDetailState(String mangaId, int chapterIndex, int contentIndex, int downloadState) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
                builder.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                        ChapterDetailDao.Properties.ContentIndex.eq(contentIndex)});
                List<ChapterDetail> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    ChapterDetail detail = list.get(0);
                    detail.setDownloadState(downloadState);
                    chapterDetailDao.update(detail);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Changes only the state. An empty id is ignored, and a missing manga row is not created.
     */
    public void updateMangaDownloadState(String mangaId, int downloadState) {
        synchronized (daoSessionSd) {
            try {
                if (TextUtils.isEmpty(mangaId))
                    return;
                QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
                builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
                List<MangaDetailBase> mangaDetails = builder.build().list();
                if (mangaDetails != null && !mangaDetails.isEmpty()) {
                    MangaDetailBase detailBase = mangaDetails.get(0);
                    detailBase.setDownloadState(downloadState);
                    mangaDetailBaseDao.insertOrReplace(detailBase);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites state, successNumber and taskDetailNumber with the given values, unlike
     * updateMangaTask, which adds to the stored count. An empty id or a missing row means no
     * write.
     */
    public void updateMangaDownloadInfo(String mangaId, int downloadState, int successNumber, int taskDetailNumber) {
        synchronized (daoSessionSd) {
            try {
                if (TextUtils.isEmpty(mangaId))
                    return;
                QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
                builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
                List<MangaDetailBase> mangaDetails = builder.build().list();
                if (mangaDetails != null && !mangaDetails.isEmpty()) {
                    MangaDetailBase detailBase = mangaDetails.get(0);
                    detailBase.setDownloadState(downloadState);
                    detailBase.setSuccessNumber(successNumber);
                    detailBase.setTaskDetailNumber(taskDetailNumber);
                    mangaDetailBaseDao.insertOrReplace(detailBase);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts the manga's chapters in SUCCESS state, or returns 0 when there are none or the query
     * fails.
     */
    public int countDownloadedChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_SUCCESS),
                        new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaId)});
                builder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> list = builder.build().list();
                if (list == null || list.isEmpty())
                    return 0;
                return list.size();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Counts the manga's chapters in any state other than DEFAULT, the same set that
     * getChaptersInDownloads returns.
     */
    public int countChaptersInDownloads(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.notEq(Chapter.DOWNLOAD_STATE_DEFAULT)});
                builder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> list = builder.build().list();
                if (list == null || list.isEmpty())
                    return 0;
                return list.size();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Lists every manga whose state is not DEFAULT, most recently queued first. Each row's
     * successNumber and taskDetailNumber are refreshed from live chapter counts on the returned
     * objects only; nothing is written back here. Example: 4 SUCCESS and 2 WAIT chapters give
     * successNumber 4 and taskDetailNumber 6.
     */
    public List<MangaDetailBase> getDownloadingMangas() {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
                builder.where(MangaDetailBaseDao.Properties.DownloadState.notEq(Chapter.DOWNLOAD_STATE_DEFAULT));
                builder.orderDesc(MangaDetailBaseDao.Properties.TaskTime);
                List<MangaDetailBase> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        MangaDetailBase mangaDetailBase = list.get(i);
                        mangaDetailBase.setSuccessNumber(countDownloadedChapters(mangaDetailBase.getMangaId()));
                        mangaDetailBase.setTaskDetailNumber(countChaptersInDownloads(mangaDetailBase.getMangaId()));
                    }
                    return list;
                }
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Drops a manga's downloads but keeps its chapters. Each chapter row returns to DEFAULT and
     * keeps its read flag. Every detail row for the manga is deleted. The manga row's state
     * becomes DEFAULT, so getDownloadingMangas no longer lists it.
     */
    public void deleteMangaDownloads(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId));
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_DEFAULT);
                    }
                    chapterDao.updateInTx(list);
                }
                QueryBuilder<ChapterDetail> detailBuilder = chapterDetailDao.queryBuilder();
                detailBuilder.where(ChapterDetailDao.Properties.MangaId.eq(mangaId));
                List<ChapterDetail> details = detailBuilder.build().list();
                if (details != null && !details.isEmpty()) {
                    chapterDetailDao.deleteInTx(details);
                }
                updateMangaDownloadState(mangaId, Chapter.DOWNLOAD_STATE_DEFAULT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same reset for a single chapter: the chapter goes back to DEFAULT and its details are
     * deleted. The manga row and its counts are not changed.
     */
    public void deleteChapterDownloads(String mangaId, int chapterIndex) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.ChapterIndex.eq(chapterIndex)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_DEFAULT);
                    }
                    chapterDao.updateInTx(list);
                }
                QueryBuilder<ChapterDetail> detailBuilder = chapterDetailDao.queryBuilder();
                detailBuilder.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex)});
                List<ChapterDetail> details = detailBuilder.build().list();
                if (details != null && !details.isEmpty()) {
                    chapterDetailDao.deleteInTx(details);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks the manga PAUSE only when none of its chapters is DOWNLOADING or WAIT. While any
     * chapter still is, the manga row is left as it is.
     */
    public void resetMangaDownloadState(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> chapterDownloadQueryBuilder = chapterDao.queryBuilder();
                chapterDownloadQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{chapterDownloadQueryBuilder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT))}
                );
                List<Chapter> chapterDownloadList = chapterDownloadQueryBuilder.build().list();
                if (chapterDownloadList == null || chapterDownloadList.isEmpty()) {
                    QueryBuilder<MangaDetailBase> mangaDetailQueryBuilder = mangaDetailBaseDao.queryBuilder();
                    mangaDetailQueryBuilder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
                    List<MangaDetailBase> mangaDetailDownloadList = mangaDetailQueryBuilder.build().list();
                    if (mangaDetailDownloadList != null && !mangaDetailDownloadList.isEmpty()) {
                        mangaDetailDownloadList.get(0).setDownloadState(Chapter.DOWNLOAD_STATE_PAUSE);
                        mangaDetailBaseDao.update(mangaDetailDownloadList.get(0));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves the manga's chapters in DOWNLOADING, WAIT or BREAK to PAUSE in one transaction. Rows
     * in PAUSE, FAIL, SUCCESS or DEFAULT are not selected.
     */
    public void resetDownloadingChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK))}
                );
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        if (list.get(i).getDownloadState().intValue() != Chapter.DOWNLOAD_STATE_DEFAULT)
                            list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_PAUSE);
                    }
                    chapterDao.updateInTx(list);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requeues the manga's chapters in PAUSE, BREAK or FAIL by setting them to WAIT in one
     * transaction. The manga row is not changed, so getFirstDownloadingMangaId only sees the manga
     * if its own state is DOWNLOADING or WAIT.
     */
    public void resumeChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_PAUSE),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_FAIL))}
                );
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        if (list.get(i).getDownloadState().intValue() != Chapter.DOWNLOAD_STATE_DOWNLOADING)
                            list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
                    }
                    chapterDao.updateInTx(list);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves this manga's DOWNLOADING and WAIT chapters to BREAK. The manga row is left for the
     * caller to update.
     */
    public void pauseDownloadingChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT))}
                );
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_BREAK);
                    }
                    chapterDao.updateInTx(list);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Across every manga, moves chapter rows and then manga rows in DOWNLOADING or WAIT to BREAK,
     * each group in its own transaction. resumeAll reverses only BREAK rows, so rows in PAUSE are
     * left alone by both methods.
     */
    public void pauseAll() {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.whereOr(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                        ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT), new WhereCondition[0]);
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_BREAK);
                    }
                    chapterDao.updateInTx(list);
                }
                QueryBuilder<MangaDetailBase> mangaDetailDownloadQueryBuilder = mangaDetailBaseDao.queryBuilder();
                mangaDetailDownloadQueryBuilder.whereOr(MangaDetailBaseDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                        MangaDetailBaseDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT), new WhereCondition[0]);
                List<MangaDetailBase> mangaDetailDownloadList = mangaDetailDownloadQueryBuilder.build().list();
                if (mangaDetailDownloadList != null && !mangaDetailDownloadList.isEmpty()) {
                    for (int i = 0, size = mangaDetailDownloadList.size(); i < size; i++) {
                        mangaDetailDownloadList.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_BREAK);
                    }
                    mangaDetailBaseDao.updateInTx(mangaDetailDownloadList);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves every BREAK chapter and then every BREAK manga row to WAIT. This includes BREAK rows
     * set by pauseDownloadingChapters, not only those set by pauseAll.
     */
    public void resumeAll() {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK));
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
                    }
                    chapterDao.updateInTx(list);
                }
                QueryBuilder<MangaDetailBase> resetMangaDetailDownloadQueryBuilder = mangaDetailBaseDao.queryBuilder();
                resetMangaDetailDownloadQueryBuilder.where(MangaDetailBaseDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK));
                List<MangaDetailBase> resetMangaDetailDownloadList = resetMangaDetailDownloadQueryBuilder.build().list();
                if (resetMangaDetailDownloadList != null && !resetMangaDetailDownloadList.isEmpty()) {
                    for (int i = 0, size = resetMangaDetailDownloadList.size(); i < size; i++) {
                        resetMangaDetailDownloadList.get(i).setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
                    }
                    mangaDetailBaseDao.updateInTx(resetMangaDetailDownloadList);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts the manga's chapter rows to ModelChapter objects in ascending index, carrying only
     * the name and index. Read and download flags are dropped. No rows gives an empty list.
     */
    public List<ModelChapter> getModelChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> chapterQueryBuilder = chapterDao.queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaId));
                chapterQueryBuilder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> chapterList = chapterQueryBuilder.build().list();
                List<ModelChapter> modelChapters = new ArrayList<>();
                if (chapterList != null && !chapterList.isEmpty()) {
                    for (Chapter chapter : chapterList) {
                        ModelChapter modelChapter = new ModelChapter();
                        modelChapter.setName(chapter.getChapterName());
                        modelChapter.setIndex(chapter.getChapterIndex());
                        modelChapters.add(modelChapter);
                    }
                }
                return modelChapters;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Returns the first row for the manga and index, or null when it is missing or the query
     * fails. saveNewChapters, saveChapter and buildChapter rely on it to avoid inserting
     * duplicates.
     */
    public Chapter findChapter(String mangaId, int chapterIndex) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.ChapterIndex.eq(chapterIndex)});
                List<Chapter> chapters = builder.build().list();
                if (chapters == null || chapters.isEmpty())
                    return null;
                return chapters.get(0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Sets IsRead on every stored row with this manga and index, and existing rows keep their
     * download state. If there is none, saveChapter creates the manga detail row if needed and a
     * new chapter already marked read.
     */
    public void markChapterRead(ModelMangaDetail mangaDetail, int index, String name) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> chapterQueryBuilder = chapterDao.queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaDetail.getMangaId()),
                        new WhereCondition[]{ChapterDao.Properties.ChapterIndex.eq(index)});
                List<Chapter> chapterList = chapterQueryBuilder.build().list();
                if (chapterList != null && !chapterList.isEmpty()) {
                    for (int i = 0, size = chapterList.size(); i < size; i++) {
                        chapterList.get(i).setIsRead(true);
                    }
                    chapterDao.updateInTx(chapterList);
                } else
                    saveChapter(mangaDetail, index, name);
            } catch (Exception e) {
            }
        }
    }

    /**
     * IsRead is compared with 1, the integer greenDAO stores for true. Indexes come back in
     * ascending order.
     */
    public List<Integer> getReadChapterIndexes(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                List<Integer> indexList = new ArrayList<>();
                QueryBuilder<Chapter> chapterQueryBuilder = chapterDao.queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.IsRead.eq(1)});
                chapterQueryBuilder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> chapterList = chapterQueryBuilder.build().list();
                if (chapterList != null && !chapterList.isEmpty()) {
                    for (Chapter chapter : chapterList) {
                        indexList.add(chapter.getChapterIndex());
                    }
                }
                return indexList;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Indexes of SUCCESS chapters. There is no ORDER BY, so the order is whatever the database
     * returns.
     */
    public List<Integer> getDownloadedChapterIndexes(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                List<Integer> indexList = new ArrayList<>();
                QueryBuilder<Chapter> chapterQueryBuilder = chapterDao.queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_SUCCESS)});
                List<Chapter> chapterList = chapterQueryBuilder.build().list();
                if (chapterList != null && !chapterList.isEmpty()) {
                    for (Chapter chapter : chapterList) {
                        indexList.add(chapter.getChapterIndex());
                    }
                }
                return indexList;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Full SUCCESS chapter rows, in database order, or an empty list.
     */
    public List<Chapter> getDownloadedChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_SUCCESS)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Counts the manga's chapters in DOWNLOADING or WAIT.
     */
    public int countActiveChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT))});
                List<Chapter> list = builder.build().list();
                if (list == null || list.isEmpty())
                    return 0;
                return list.size();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Counts the chapters in PAUSE, BREAK or FAIL, the same set resumeChapters moves to WAIT. A
     * nonzero count means resumeChapters will change something.
     */
    public int countResumableChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_PAUSE),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_FAIL))});
                List<Chapter> list = builder.build().list();
                if (list == null || list.isEmpty())
                    return 0;
                return list.size();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * The manga's DOWNLOADING and WAIT chapters in ascending index order.
     */
    public List<Chapter> getActiveChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{builder.or(ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_DOWNLOADING),
                                ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_WAIT))});
                builder.orderAsc(ChapterDao.Properties.ChapterIndex);
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Returns the manga's chapters in PAUSE state, unordered.
     */
    public List<Chapter> getWaitingChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_PAUSE)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Returns the manga's chapters in BREAK state, unordered.
     */
    public List<Chapter> getStoppedChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_BREAK)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Returns the manga's chapters in FAIL state, unordered.
     */
    public List<Chapter> getFailedChapters(String mangaId) {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
                builder.where(ChapterDao.Properties.MangaId.eq(mangaId),
                        new WhereCondition[]{ChapterDao.Properties.DownloadState.eq(Chapter.DOWNLOAD_STATE_FAIL)});
                List<Chapter> list = builder.build().list();
                if (list != null && !list.isEmpty())
                    return list;
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }
    }

    /**
     * Goes through every manga row. Each one in WAIT, DOWNLOADING or BREAK is saved as PAUSE, and
     * its matching chapters are moved to PAUSE through resetDownloadingChapters, which re-enters
     * the lock. Each manga is written separately, so a failure stops the loop with earlier mangas
     * already changed.
     */
    public void resetDownloadingMangas() {
        synchronized (daoSessionSd) {
            try {
                QueryBuilder<MangaDetailBase> mangaDetailBuilder = mangaDetailBaseDao.queryBuilder();
                List<MangaDetailBase> mangaDetailBaseList = mangaDetailBuilder.build().list();
                if (mangaDetailBaseList != null && !mangaDetailBaseList.isEmpty()) {
                    for (MangaDetailBase mangaDetailBase : mangaDetailBaseList) {
                        if (mangaDetailBase.getDownloadState() == Chapter.DOWNLOAD_STATE_WAIT
                                || mangaDetailBase.getDownloadState() == Chapter.DOWNLOAD_STATE_DOWNLOADING
                                || mangaDetailBase.getDownloadState() == Chapter.DOWNLOAD_STATE_BREAK) {
                            mangaDetailBase.setDownloadState(Chapter.DOWNLOAD_STATE_PAUSE);
                            mangaDetailBaseDao.insertOrReplace(mangaDetailBase);
                            resetDownloadingChapters(mangaDetailBase.getMangaId());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Application context, set at the end of the constructor. It is used to read the login token
     * from preferences and to reach the ContentResolver for change notifications.
     */
    private Context context;

}

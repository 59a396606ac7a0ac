/*
 * Exercises ReaderDatabase through the calls the rest of the app makes. It covers favourites with
 * their local and account copies, the capped reading history, the per-manga and per-chapter
 * download queue, page records and the byte cache. setUp reopens the database on the current
 * application, so each test starts from an empty store. The helpers at the end build favourites,
 * history rows and manga details with only the fields these tests read, and reduce results to id
 * and index lists that are easy to compare.
 */
package com.norlerel.reader.utils.database;

import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.History;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelChapterUrl;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store as the presenters and the download code use it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDatabaseTest {

    private Context context;
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test has fresh app directories, so the process-wide instance is dropped.
        resetSingleton(ReaderDatabase.class);
        db = ReaderDatabase.getInstance(context);
    }

    // ---- favourites ----

    @Test
    public void guestFavoritesAreSavedNewestFirstAndDeleted() {
        db.saveFavorite(favorite("a", true, 100L, 3));
        db.saveFavorite(favorite("b", true, 200L, 0));
        // Saving a manga again replaces its row.
        db.saveFavorite(favorite("a", true, 300L, 5));

        // Timestamps decide the order: after the resave, a at 300 comes before b at 200.
        assertEquals(Arrays.asList("a", "b"), ids(db.getLocalFavorites()));
        // Read speed 5 from the second save shows the row was replaced, not kept from the first
        // save.
        assertEquals(5, db.getFavorite("a").getReadSpeed());

        assertTrue(db.deleteFavorite("a"));
        // deleteFavorite reports whether a row went: true the first time, false once it is gone.
        assertFalse(db.deleteFavorite("a"));
        assertNull(db.getFavorite("a"));
        assertEquals(Arrays.asList("b"), ids(db.getLocalFavorites()));
    }

    @Test
    public void recentFavoritesAreCappedAtTen() {
        for (int i = 0; i < 12; i++) {
            db.saveFavorite(favorite("m" + i, true, (long) i, 0));
        }
        // Timestamps 0..11 make m11 the newest, so it heads the ten kept, and m0 and m1 fall
        // outside the list.
        List<Favorite> recent = db.getRecentFavorites();
        assertEquals(10, recent.size());
        assertEquals("m11", recent.get(0).getMangaId());
    }

    @Test
    public void accountFavoritesAreMergedAndDroppedAtLogout() {
        db.saveFavorite(favorite("local", true, 100L, 7));
        // The token set after the local save is the one mergeFavorites stamps onto both rows it
        // touches.
        PrefUtils.setUserToken(context, "t1");

        // The account list holds the local manga (read less far) and one only on the server.
        db.mergeFavorites(new ArrayList<>(Arrays.asList(
                favorite("local", false, 150L, 2), favorite("remote", false, 200L, 4))));

        Favorite merged = db.getFavorite("local");
        assertEquals("t1", merged.getToken());
        assertTrue(merged.getIsLocal());
        // The merged row keeps the local read speed 7 over the server's 2, and keeps the local
        // flag, but takes the server timestamp 150 over the local 100.
        assertEquals(7, merged.getReadSpeed());
        assertEquals(Long.valueOf(150L), merged.getTimestamp());
        assertEquals("t1", db.getFavorite("remote").getToken());
        // remote at 200 now sorts before local at 150. Both are returned, even though remote was
        // saved with the local flag false.
        assertEquals(Arrays.asList("remote", "local"), ids(db.getLocalFavorites()));

        // Logout: the server-only favourites go, the local one stays.
        db.deleteRemoteFavorites();
        PrefUtils.setUserToken(context, "");
        // Only the row flagged local survives deleteRemoteFavorites.
        assertEquals(Arrays.asList("local"), ids(db.getLocalFavorites()));
    }

    // ---- history ----

    @Test
    public void historyKeepsSixtyNewestFirst() {
        // i runs from 0 to 60, which is 61 saves, so one row must go to keep sixty; the oldest,
        // m0, is the one dropped.
        for (int i = 0; i <= 60; i++) {
            db.saveHistory(history("m" + i, i));
        }
        List<History> list = db.getHistory();
        assertEquals(60, list.size());
        assertEquals("m60", list.get(0).getMangaId());
        assertNull(db.getHistoryByMangaId("m0"));

        // Reading a manga again moves it to the top without growing the list.
        db.saveHistory(history("m5", 9));
        list = db.getHistory();
        assertEquals(60, list.size());
        assertEquals("m5", list.get(0).getMangaId());
        // The repeated save updates the existing row's read speed to 9, not just its position.
        assertEquals(9, db.getHistoryByMangaId("m5").getReadSpeed().intValue());
    }

    // ---- downloads ----

    @Test
    public void queuedChaptersAreSelectedByTheirState() {
        ModelMangaDetail manga = manga("m1", 1, 2, 3, 4);
        db.saveNewChapters(manga, manga.getChapters());
        // saveNewChapters stores the chapters without queueing any of them, so the download list
        // is still empty.
        assertTrue(db.getChaptersInDownloads("m1").isEmpty());

        // Queueing chapters 1-3 puts the new manga task in state 3 (waiting).
        db.saveChapters(manga, manga.getChapters().subList(0, 3));
        assertEquals(3, db.getMangaDetail("m1").getDownloadState().intValue());
        assertEquals(Arrays.asList(1, 2, 3), indexes(db.getChaptersInDownloads("m1")));

        db.updateChapterDownloadState("m1", 1, 1);
        db.updateChapterDownloadState("m1", 2, 2);
        assertEquals(Arrays.asList(1), indexes(db.getDownloadedChapters("m1")));
        assertEquals(Arrays.asList(1), db.getDownloadedChapterIndexes("m1"));
        assertEquals(Arrays.asList(2, 3), indexes(db.getActiveChapters("m1")));
        // With chapter 1 at state 1, chapter 2 at state 2 and chapter 3 left as queued, the manga
        // state follows to 2. One chapter counts as downloaded and all three count as in
        // downloads.
        assertEquals(2, db.getMangaDownloadState("m1"));
        assertEquals(1, db.countDownloadedChapters("m1"));
        assertEquals(3, db.countChaptersInDownloads("m1"));

        db.updateChapterDownloadState("m1", 2, 4);
        db.updateChapterDownloadState("m1", 3, -2);
        assertEquals(Arrays.asList(2), indexes(db.getStoppedChapters("m1")));
        assertEquals(Arrays.asList(3), indexes(db.getFailedChapters("m1")));
        assertTrue(db.getWaitingChapters("m1").isEmpty());
        // After chapter 2 goes to 4 and chapter 3 to -2, no chapter is waiting or active. The
        // stopped and failed pair make 2 resumable, and the manga state becomes 4.
        assertEquals(2, db.countResumableChapters("m1"));
        assertEquals(0, db.countActiveChapters("m1"));
        assertEquals(4, db.getMangaDownloadState("m1"));

        List<MangaDetailBase> downloads = db.getDownloadingMangas();
        assertEquals(1, downloads.size());
        // The list's summary counts agree with the chapter rows: 1 success out of 3 task chapters.
        assertEquals(1, downloads.get(0).getSuccessNumber().intValue());
        assertEquals(3, downloads.get(0).getTaskDetailNumber().intValue());

        db.deleteMangaDownloads("m1");
        assertTrue(db.getChaptersInDownloads("m1").isEmpty());
        // Deleting the downloads removes the chapter rows and resets the manga to -1, but keeps
        // its detail row.
        assertEquals(-1, db.getMangaDetail("m1").getDownloadState().intValue());
        assertTrue(db.getDownloadingMangas().isEmpty());
    }

    @Test
    public void finishedPagesAreCountedPerChapter() {
        db.saveChapterDetails("m1", 1, Arrays.asList(new ModelChapterUrl("u0"), new ModelChapterUrl("u1")));
        db.updateChapterDetailState("m1", 1, 0, 1);

        assertEquals(2, db.getChapterDetails("m1", 1).size());
        // Pages are kept per manga and chapter index. Chapter 1 has two pages, the one update
        // makes one of them count as downloaded, and chapter 2 has none.
        assertEquals(1, db.getDownloadedChapterDetails("m1", 1).size());
        assertTrue(db.getChapterDetails("m1", 2).isEmpty());
    }

    // ---- cache ----

    @Test
    public void cacheEntryIsSavedAndOverwritten() {
        db.saveCache(new byte[]{1, 2}, "rank_title");
        db.saveCache(new byte[]{3}, "rank_title");
        db.saveCache(null, "rank_title");

        // The last non-null save wins: saving null leaves {3} in place. A key that was never saved
        // returns null.
        assertArrayEquals(new byte[]{3}, db.getCache("rank_title").getObject());
        assertNull(db.getCache("rank_content"));
    }

    // ---- helpers ----

    private static Favorite favorite(String mangaId, boolean local, Long timestamp, int readSpeed) {
        Favorite favorite = new Favorite();
        favorite.setMangaId(mangaId);
        favorite.setIsLocal(local);
        favorite.setTimestamp(timestamp);
        favorite.setReadSpeed(readSpeed);
        return favorite;
    }

    private static History history(String mangaId, int readSpeed) {
        History history = new History();
        history.setMangaId(mangaId);
        history.setReadSpeed(readSpeed);
        return history;
    }

    /**
     * Each chapter gets only an index and a name built from it; manga("m1", 1, 2) gives chapters
     * c1 and c2.
     */
    private static ModelMangaDetail manga(String mangaId, int... indexes) {
        ModelMangaDetail manga = new ModelMangaDetail();
        manga.setMangaId(mangaId);
        List<ModelChapter> chapters = new ArrayList<>();
        for (int index : indexes) {
            ModelChapter chapter = new ModelChapter();
            chapter.setIndex(index);
            chapter.setName("c" + index);
            chapters.add(chapter);
        }
        manga.setChapters(chapters);
        return manga;
    }

    private static List<String> ids(List<Favorite> favorites) {
        List<String> ids = new ArrayList<>();
        for (Favorite favorite : favorites) {
            ids.add(favorite.getMangaId());
        }
        return ids;
    }

    /**
     * Lists the chapter indexes in the order the query returned them, so the assertions check
     * order as well as content.
     */
    private static List<Integer> indexes(List<Chapter> chapters) {
        List<Integer> indexes = new ArrayList<>();
        for (Chapter chapter : chapters) {
            indexes.add(chapter.getChapterIndex());
        }
        return indexes;
    }
}

/*
 * Tests choosing chapters to download, the DownLoadService that fetches their pages, and the
 * per-manga download screen, against a StubServer. setUp resets the ReaderDatabase, MangaApi and
 * NotificationHelper singletons, clears the page cache and starts the server. It also reports 1024
 * MB of free space through ShadowStatFs. Tests that need the service register a created
 * DownLoadService with the application, so the screens bind to that instance. Results are checked
 * in the database's download states and counts, in the page files under
 * StoragePaths.CACHE_DIR/manga/chapter, and in the notification and toasts.
 */
package com.norlerel.reader.activities.download;

import static com.norlerel.reader.ServerTestSupport.deleteTree;
import static com.norlerel.reader.ServerTestSupport.detail;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.reader.ReaderActivity;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.service.DownLoadService;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 17 and 18: picking chapters, the download service, and one manga's downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Bytes in one mebibyte, used to state free space.
     */
    private static final long MB = 1024 * 1024;

    private StubServer server;
    private Context context;
    private ReaderDatabase db;
    private DownLoadService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetSingleton(ReaderDatabase.class);
        resetSingleton(MangaApi.class);
        resetSingleton(NotificationHelper.class);
        db = ReaderDatabase.getInstance(context);
        // The cache is emptied so page counts reflect only this test's downloads.
        deleteTree(new File(StoragePaths.CACHE_DIR));
        server = serve(new StubServer());
        // Plenty of space by default; the low-space test lowers it.
        freeSpace(1024 * MB);
    }

    @After
    public void tearDown() {
        idle();
        server.stop();
    }

    @Test
    public void pickedChaptersAreDownloadedIntoThePageCache() throws Exception {
        // The service is registered before the picker opens, so the picker's bind reaches this
        // instance.
        bindService();
        DownLoadActivity picker = Robolectric.buildActivity(DownLoadActivity.class, pickerIntent("m1")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_chapters);
        // The chapter list fills in only after the details load, so the adapter starts out null.
        waitFor("chapters listed", () -> list.getAdapter() != null);

        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Two rows picked, and the button label counts them: 2.
        assertEquals(context.getString(R.string.download_add_download, 2), text(picker, R.id.tv_download));
        picker.findViewById(R.id.tv_download).performClick();

        // Holds the last progress text seen while polling, because the notification is gone by the
        // end.
        String[] notified = new String[1];
        waitFor("both chapters downloaded", () -> {
            String progress = notificationProgress();
            if (progress != null) {
                notified[0] = progress;
            }
            return db.countDownloadedChapters("m1") == 2;
        });
        assertTrue(picker.isFinishing());
        assertEquals(context.getString(R.string.download_start_download), ShadowToast.getTextOfLatestToast());
        // Each picked chapter has three page files in the cache and three page rows in the
        // database.
        assertEquals(3, pages("m1", 1));
        assertEquals(3, pages("m1", 2));
        assertEquals(3, db.getDownloadedChapterDetails("m1", 2).size());
        assertEquals(0, pages("m1", 3));
        // Chapter 3 was not picked, so it has no pages and keeps state -1, the same value a
        // deleted chapter gets below.
        assertEquals(-1, db.findChapter("m1", 3).getDownloadState().intValue());
        // The manga's own download state reaches 1 once the whole task has ended.
        waitFor("task done", () -> db.getMangaDetail("m1").getDownloadState() == 1);
        // The notification showed the first chapter of two done, and went away at the end.
        assertEquals("50%", notified[0]);
        assertNull(notificationProgress());
    }

    @Test
    public void tooLittleFreeSpaceStopsTheDownload() throws Exception {
        // 150 MB is set low enough that both the picker and the service refuse.
        freeSpace(150 * MB);
        bindService();
        DownLoadActivity picker = Robolectric.buildActivity(DownLoadActivity.class, pickerIntent("m1")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_chapters);
        waitFor("chapters listed", () -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);

        picker.findViewById(R.id.tv_download).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(context.getString(R.string.low_sd_free_storage), ShadowToast.getTextOfLatestToast());
        // The refused picker stored nothing, so there is no manga detail row.
        assertNull(db.getMangaDetail("m1"));

        // A task queued earlier stops at the service the same way.
        queue("m1", 1);
        ShadowToast.reset();
        // onStartCommand is called directly with start id 1, as the system would call it for a
        // start request.
        service.onStartCommand(new Intent(context, DownLoadService.class), 0, 1);
        waitFor("service stopped", () -> ShadowToast.shownToastCount() > 0);
        // The sleep and idle() let the service's remaining work settle before the chapter state is
        // read.
        Thread.sleep(200);
        idle();
        assertEquals(context.getString(R.string.low_sd_free_storage), ShadowToast.getTextOfLatestToast());
        // The queued chapter is left at state 4 and has no pages.
        assertEquals(4, db.findChapter("m1", 1).getDownloadState().intValue());
        assertEquals(0, pages("m1", 1));
    }

    @Test
    public void aChapterPausesAndStartsAgain() throws Exception {
        // Four chapters are queued before the service is created, so it has work as soon as it is
        // bound.
        queue("m4", 1, 2, 3, 4);
        bindService();
        DownLoadDetailActivity screen = openDetail("m4", "Laugh Club");
        ListView list = (ListView) screen.findViewById(R.id.lv_chapters);

        // The service takes one chapter at a time, so the last one is still waiting.
        action(list, 3).performClick();
        // Pausing sets the waiting chapter to 0, and the row offers start again.
        assertEquals(0, db.findChapter("m4", 4).getDownloadState().intValue());
        assertEquals(context.getString(R.string.download_action_start), action(list, 3).getText().toString());

        // The three others are done and the manga's state is back to 0, while chapter 4 stays
        // paused with no pages.
        waitFor("the others downloaded", () -> db.countDownloadedChapters("m4") == 3
                && db.getMangaDetail("m4").getDownloadState() == 0);
        assertEquals(0, db.findChapter("m4", 4).getDownloadState().intValue());
        assertEquals(0, pages("m4", 4));

        action(list, 3).performClick();
        waitFor("chapter 4 downloaded", () -> db.countDownloadedChapters("m4") == 4);
        // m4's chapter 4 has two pages.
        assertEquals(2, pages("m4", 4));
        // The service's progress reaches the row.
        waitFor("row done", () -> state(list, 3).equals(context.getString(R.string.download_state_success)));
        assertEquals(context.getString(R.string.download_action_read), action(list, 3).getText().toString());
    }

    @Test
    public void aFinishedChapterReadsOfflineAndDeleteRemovesIt() throws Exception {
        queue("m1", 1, 2);
        bindService();
        // Downloaded before the screen opens: the screen reads its rows once, and a chapter that
        // ends while they are read keeps the state read then.
        waitFor("downloaded", () -> db.countDownloadedChapters("m1") == 2);
        DownLoadDetailActivity first = openDetail("m1", "Star Runner");
        ListView firstList = (ListView) first.findViewById(R.id.lv_chapters);
        // The reader from the first reading is closed, then the screen is reopened to see the row
        // after a read.
        readFirstChapter(first, firstList).finish();

        // Read, it is still listed as downloaded, and opens with the network off.
        DownLoadDetailActivity screen = openDetail("m1", "Star Runner");
        ListView list = (ListView) screen.findViewById(R.id.lv_chapters);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.download_state_success), state(list, 0));
        // With the server stopped and no active network, the reader can only get its pages from
        // the cache.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        readFirstChapter(screen, list);

        // In manage mode the tap on the first row selects it for deletion.
        screen.findViewById(R.id.tv_manage).performClick();
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor("chapter 1 deleted", () -> list.getAdapter().getCount() == 1);
        // The delete clears the chapter's directory, its page rows and its state, and leaves
        // chapter 2's three pages and its row in place.
        assertFalse(new File(StoragePaths.CACHE_DIR + "/m1/1").exists());
        assertTrue(db.getChapterDetails("m1", 1).isEmpty());
        assertEquals(-1, db.findChapter("m1", 1).getDownloadState().intValue());
        assertEquals(3, pages("m1", 2));
        assertEquals(2, ((DownloadDetailChapterAdapter.ChapterItem) list.getAdapter().getItem(0)).getChapterIndex());
    }

    @Test
    public void aCrashOnAnyThreadStillReachesTheCrashHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new CopyOnWriteArrayList<>();
        // A recording handler replaces the default for this test and is restored in finally, so
        // later tests keep the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try {
            // The service is created after the recording handler is set, and the worker's
            // exception must still reach that handler.
            bindService();
            IllegalStateException failure = new IllegalStateException("worker failed");
            Thread worker = new Thread(() -> {
                throw failure;
            });
            worker.start();
            // join returns only after the thread has terminated, and an uncaught exception's
            // handler runs before that, so the list is already filled.
            worker.join();
            assertTrue(reported.contains(failure));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the first row, as a finished chapter reads, and waits for the reader's first page. */
    private ReaderActivity readFirstChapter(DownLoadDetailActivity screen, ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        // The first row is chapter 1.
        assertEquals(1, read.getIntExtra("manga_chapter", 0));
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, read).setup().get();
        RecyclerView pager = (RecyclerView) reader.findViewById(R.id.vp_content);
        // Waits until the pager item at position 1 shows a decoded bitmap.
        waitFor("first page shown", () -> pageShown(pager, 1));
        return reader;
    }

    /** The app's own service, bound as the screens bind it; created before any screen binds. */
    private void bindService() {
        // Robolectric builds and creates the service, and its binder is then registered, so every
        // bindService for this component gets that instance.
        service = Robolectric.buildService(DownLoadService.class).create().get();
        ComponentName name = new ComponentName(context, DownLoadService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(context, DownLoadService.class)));
    }

    /** The picker as the details screen's Download button opens it. */
    private Intent pickerIntent(String mangaId) throws Exception {
        Intent intent = new Intent(context, DetailsActivity.class).putExtra("manga_id", mangaId).putExtra("event_source", 5);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        waitFor("details shown", () -> details.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_download).performClick();
        // The Download button's intent is captured unsent, so the picker gets exactly the extras
        // the app puts in it.
        Intent picker = shadowOf(details).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** Stores chapters as a download task, as DownLoadActivity does. */
    private void queue(String mangaId, int... chapters) throws Exception {
        ModelMangaDetail detail = detail(server, mangaId);
        java.util.List<com.norlerel.reader.model.ModelChapter> picked = new java.util.ArrayList<>();
        for (int chapter : chapters) {
            // Chapter numbers start at 1, while the list index starts at 0.
            picked.add(detail.getChapters().get(chapter - 1));
        }
        // Every chapter is stored first, and then the picked subset is saved as the task.
        db.saveNewChapters(detail, detail.getChapters());
        db.saveChapters(detail, picked);
    }

    private DownLoadDetailActivity openDetail(String mangaId, String name) throws Exception {
        Intent intent = new Intent(context, DownLoadDetailActivity.class)
                .putExtra("manga_id", mangaId).putExtra("manga_name", name);
        DownLoadDetailActivity screen = Robolectric.buildActivity(DownLoadDetailActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_chapters);
        // getChildCount counts the rows laid out, so this waits until at least one row exists to
        // be read.
        waitFor("chapters listed", () -> list.getChildCount() > 0);
        return screen;
    }

    private static TextView action(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.tv_chapter_action);
    }

    private static String state(ListView list, int row) {
        View child = list.getChildAt(row);
        // A row that is not laid out yet reads as empty, so waitFor keeps polling instead of
        // failing.
        return child == null ? "" : ((TextView) child.findViewById(R.id.tv_chapter_state)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int pages(String mangaId, int chapter) {
        // list() returns null when the directory does not exist, which counts as zero pages.
        String[] files = new File(StoragePaths.CACHE_DIR + "/" + mangaId + "/" + chapter).list();
        return files == null ? 0 : files.length;
    }

    private static void freeSpace(long bytes) {
        // Counts are in 4096-byte blocks, the same number for free and available: 150 MB gives
        // 38400 blocks and 1024 MB gives 262144, both well within an int.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, (int) (bytes / 4096),
                (int) (bytes / 4096));
    }

    /** The percentage the download notification shows, or null when there is none. */
    private String notificationProgress() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification is looked up by its id, 16.
        Notification notification = shadowOf(manager).getNotification(16);
        if (notification == null) {
            return null;
        }
        // The RemoteViews are inflated into a throwaway parent so the progress text can be read
        // from the real layout.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.tv_notify_progress)).getText().toString();
    }

    private static boolean pageShown(RecyclerView pager, int position) {
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(position);
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable;
    }
}

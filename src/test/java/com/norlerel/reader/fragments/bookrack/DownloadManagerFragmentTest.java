/*
 * Exercises the downloads page of the bookrack inside MainActivity while DownLoadService fetches
 * chapters from a local server. Tasks are written straight into ReaderDatabase by queue. In the
 * tests that bind the service, a Robolectric-built instance is registered as the binder returned
 * for any bind to DownLoadService, so the activity's bind reaches that instance. The tests follow
 * a task from listing through progress to select-all delete, check that a hand-checked row
 * survives a redraw, and that the service keeps downloading after the activity is destroyed.
 */
package com.norlerel.reader.fragments.bookrack;

import static com.norlerel.reader.ServerTestSupport.deleteTree;
import static com.norlerel.reader.ServerTestSupport.detail;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.service.DownLoadService;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshGridView;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 20: the bookrack's downloads page in the main screen, with the download service running. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {
    private StubServer server;
    private Context context;
    /**
     * Fetched after the singleton reset, so it belongs to this test's application.
     */
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetSingleton(ReaderDatabase.class);
        resetSingleton(MangaApi.class);
        resetSingleton(NotificationHelper.class);
        db = ReaderDatabase.getInstance(context);
        // Chapter files from an earlier test would break the file count and existence checks, so
        // the cache directory is emptied first.
        deleteTree(new File(StoragePaths.CACHE_DIR));
        server = serve(new StubServer());
        // External storage reports 1000000 blocks with 500000 free and available, giving
        // free-space checks room to download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    @After
    public void tearDown() {
        // Runs work still posted to the main looper before the server goes away.
        idle();
        server.stop();
    }

    @Test
    public void theTaskShowsItsProgressAndSelectAllDeleteRemovesIt() throws Exception {
        // Queues chapters 1 and 2 of m1, so the finished row reads the success text with "(2)".
        queue("m1", 1, 2);
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // Any bindService to DownLoadService is answered with this service's binder, tying the
        // activity to the running instance.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownLoadService.class), service.onBind(new Intent(context, DownLoadService.class)));

        // Opened on the bookrack, as the downloads notification opens it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("skip_type", 3)).setup().get();
        ((ViewPager) main.findViewById(R.id.vpBook)).setCurrentItem(1);
        // Runs the page switch and the first database load before the grid is read.
        idle();
        // The pull-to-refresh wrapper holds the real GridView, whose children are the visible
        // rows.
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_download)).getRefreshableView();
        waitFor("task listed", () -> grid.getChildCount() == 1);
        assertEquals("Star Runner", ((TextView) grid.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // The service's progress reaches the row.
        String done = context.getString(R.string.download_state_success) + " (2)";
        // The row text moves with the service's progress, so it is polled until it reads the
        // success label with the two-chapter count.
        waitFor("task done", () -> done.equals(state(grid)));
        // Chapter 2's folder under m1 holds three files once done.
        assertEquals(3, new File(StoragePaths.CACHE_DIR + "/m1/2").list().length);

        // The manage button brings up the edit bar with select-all and delete.
        main.findViewById(R.id.ivManage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_manga_edit).getVisibility());
        // ButterKnife takes one click per frame.
        idle();
        main.findViewById(R.id.tv_manga_select_all_toggle).performClick();
        idle();
        // The delete label carries the number of selected tasks, here 1.
        assertEquals(context.getString(R.string.download_select_delete, 1), text(main, R.id.tv_manga_delete));
        assertEquals(context.getString(R.string.download_select_all_cancel), text(main, R.id.tv_manga_select_all_toggle));
        main.findViewById(R.id.tv_manga_delete).performClick();
        // Deleting asks for confirmation; the confirm click starts the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();

        waitFor("list emptied", () -> main.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_manga_edit).getVisibility());
        // Delete removes the manga's files, the downloading record and resets the chapter's state
        // to -1.
        assertFalse(new File(StoragePaths.CACHE_DIR + "/m1").exists());
        assertTrue(db.getDownloadingMangas().isEmpty());
        assertEquals(-1, db.findChapter("m1", 1).getDownloadState().intValue());
        // For good: read again from the database, the list stays empty.
        ((BookrackFragment) main.getSupportFragmentManager().findFragmentByTag("BookrackFragment")).refreshDownloads();
        // The reload runs off the main thread, so a short sleep and an idle come before the count
        // is read.
        Thread.sleep(200);
        idle();
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aRowCheckedAfterSelectNoneStaysCheckedWhenTheListRedraws() throws Exception {
        // Two tasks and no bound service, so the rows stay unchanged while they are selected.
        queue("m1", 1);
        queue("m2", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("skip_type", 3)).setup().get();
        ((ViewPager) main.findViewById(R.id.vpBook)).setCurrentItem(1);
        idle();
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_download)).getRefreshableView();
        waitFor("tasks listed", () -> grid.getChildCount() == 2);
        // The second row's name is kept to prove later that this task was deleted.
        String second = ((TextView) grid.getChildAt(1).findViewById(R.id.tvName)).getText().toString();

        // Select all, select none, then pick the second row by hand.
        main.findViewById(R.id.ivManage).performClick();
        idle();
        main.findViewById(R.id.tv_manga_select_all_toggle).performClick();
        idle();
        // The second toggle undoes select-all, leaving zero selected as the label shows.
        main.findViewById(R.id.tv_manga_select_all_toggle).performClick();
        idle();
        assertEquals(context.getString(R.string.download_select_delete, 0), text(main, R.id.tv_manga_delete));
        // Clicks row 1 with its view, position 1 and id 1, the way the grid reports a tap in edit
        // mode.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The list redraws, as every download progress redraws it.
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        idle();
        // A redraw rebinds every row, so the check must come from the kept selection and not the
        // old view.
        assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_manga)).isChecked());
        assertEquals(context.getString(R.string.download_select_delete, 1), text(main, R.id.tv_manga_delete));

        // Delete takes the picked manga and leaves the other.
        main.findViewById(R.id.tv_manga_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The grid drops to one row once the delete finishes.
        waitFor("one task left", () -> grid.getChildCount() == 1);
        assertEquals(1, db.getDownloadingMangas().size());
        // The remaining row is not the one picked, so delete took exactly the checked task.
        assertFalse(second.equals(((TextView) grid.getChildAt(0).findViewById(R.id.tvName)).getText().toString()));
    }

    @Test
    public void downloadsGoOnQuietlyAfterTheMainScreenCloses() throws Exception {
        queue("m1", 1);
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownLoadService.class), service.onBind(new Intent(context, DownLoadService.class)));
        // The controller is kept so the activity's pause, stop and destroy can be driven later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("skip_type", 3)).setup();
        ((ViewPager) controller.get().findViewById(R.id.vpBook)).setCurrentItem(1);
        idle();
        GridView grid = ((PullToRefreshGridView) controller.get().findViewById(R.id.gv_download)).getRefreshableView();
        // One queued chapter, so the success text ends in "(1)".
        String done = context.getString(R.string.download_state_success) + " (1)";
        waitFor("task done", () -> done.equals(state(grid)));

        // The user leaves the app; a task queued later still downloads, with no screen to tell.
        controller.pause().stop().destroy();
        queue("m2", 1);
        // Calls onStartCommand on the service directly with start id 1, since no screen is left to
        // start it.
        service.onStartCommand(new Intent(context, DownLoadService.class), 0, 1);
        // State 1 on m2's detail marks it downloaded, showing the service worked with no activity
        // bound.
        waitFor("m2 downloaded", () -> db.getMangaDetail("m2").getDownloadState() == 1);
    }

    /** Stores chapters as a download task, as DownLoadActivity does. */
    private void queue(String mangaId, int... chapters) throws Exception {
        // Loads the manga's detail from the server, chapters included.
        ModelMangaDetail detail = detail(server, mangaId);
        List<ModelChapter> picked = new ArrayList<>();
        // Chapter numbers are 1-based: chapter 2 picks index 1.
        for (int chapter : chapters) {
            picked.add(detail.getChapters().get(chapter - 1));
        }
        // All chapters are saved first, then the picked ones are saved again as the download task.
        db.saveNewChapters(detail, detail.getChapters());
        db.saveChapters(detail, picked);
    }

    private static String state(GridView grid) {
        // Returns "" while the grid has no rows, so waitFor can poll before the first row appears.
        View row = grid.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_download_state)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

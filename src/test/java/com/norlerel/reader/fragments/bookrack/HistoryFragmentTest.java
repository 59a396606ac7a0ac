/*
 * Robolectric tests of the reading history. An older file holding one JSON entry per line is
 * imported into the database once and listed newest first in HistoryActivity. The bookrack's
 * manage button then clears that history. setUp starts the stub server and creates the file's
 * folder, and tearDown deletes the file and stops the server, so a later test cannot import a
 * leftover file.
 */
package com.norlerel.reader.fragments.bookrack;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.HistoryActivity;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.db.History;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The reading history, in HistoryActivity and on the bookrack. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Entries in the older file's JSON form, which the test writes as lines of that file. Each has
     * its own mangaId, so each line counts as one book in the history.
     */
    private static final String CHERRY = "{\"mangaId\":\"m3\",\"name\":\"Cherry Letters\",\"cover\":\"\",\"author\":\"Mia Chen\",\"chapterCount\":2,\"readSpeed\":1,\"readSpeedPosition\":0,\"sourceId\":1}";
    private static final String LAUGH = "{\"mangaId\":\"m4\",\"name\":\"Laugh Club\",\"cover\":\"\",\"author\":\"Jo Park\",\"chapterCount\":4,\"readSpeed\":2,\"readSpeedPosition\":0,\"sourceId\":1}";
    private static final String CAFE = "{\"mangaId\":\"m6\",\"name\":\"Moonlit Cafe\",\"cover\":\"\",\"author\":\"Ana Lee\",\"chapterCount\":2,\"readSpeed\":1,\"readSpeedPosition\":0,\"sourceId\":1}";
    private StubServer server;
    private File oldFile;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Only the path of the older app's history file is fixed here; each test writes its own
        // contents.
        oldFile = new File(StoragePaths.BASE_DIR, "manga_history");
        // The base folder may not exist in a fresh sandbox, and Files.write fails if the file's
        // parent is missing.
        oldFile.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        // Deleting the file keeps it from being imported by the next test that opens the history.
        oldFile.delete();
        server.stop();
    }

    @Test
    public void theOlderAppsHistoryIsImportedOnceAndListedNewestFirst() throws Exception {
        // Two entries with an empty line between them. The wait below expects exactly two rows, so
        // the blank line must produce no entry.
        Files.write(oldFile.toPath(), (CHERRY + "\n\n" + LAUGH + "\n").getBytes(StandardCharsets.UTF_8));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The fragment is found by its tag in the activity's own fragment manager.
        HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        // The list loads asynchronously, so the test polls until both names are shown before it
        // checks their order.
        waitUntil(() -> texts(history.gvHistory, R.id.tvName).size() == 2);
        // Laugh Club is the last line in the file but is listed first, which is the newest-first
        // order.
        assertEquals(Arrays.asList("Laugh Club", "Cherry Letters"), texts(history.gvHistory, R.id.tvName));
        // This stored flag is what keeps the file from being read again on the next start.
        assertTrue(PrefUtils.isHistoryImported(context()));

        // A chapter read now comes first.
        History read = new History(null, "m1", "Star Runner", "", "Aki Sato", 3, 1, 0, 1);
        // The entry is saved straight into the database, with no action on the screen, and the
        // wait below polls until a third row appears.
        ReaderDatabase.getInstance(context()).saveHistory(read);
        waitUntil(() -> texts(history.gvHistory, R.id.tvName).size() == 3);
        assertEquals(Arrays.asList("Star Runner", "Laugh Club", "Cherry Letters"), texts(history.gvHistory, R.id.tvName));
        // Finishing the activity lets the next build start from scratch with the flag still set.
        activity.finish();

        // The file is not read a second time.
        Files.write(oldFile.toPath(), (CHERRY + "\n" + LAUGH + "\n" + CAFE + "\n").getBytes(StandardCharsets.UTF_8));
        // The rewritten file now holds a third book, Moonlit Cafe. Because the flag is set, the
        // file is ignored and the database keeps its three entries.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        HistoryFragment again = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        waitUntil(() -> texts(again.gvHistory, R.id.tvName).size() == 3);
        // Counting the database entries, and not just the rows, shows that the new line in the
        // file was not imported.
        assertEquals(3, ReaderDatabase.getInstance(context()).getHistory().size());
    }

    @Test
    public void theBookracksHistoryTabClearsTheHistory() {
        ReaderDatabase.getInstance(context()).saveHistory(new History(null, "m1", "Star Runner", "", "Aki Sato", 3, 1, 0, 1));
        // The main screen starts with skip_type 3 in its intent, and the bookrack fragment is then
        // looked up by its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("skip_type", 3)).setup().get();
        BookrackFragment bookrack = (BookrackFragment) main.getSupportFragmentManager().findFragmentByTag("BookrackFragment");
        // The pager and its adapter are set up after creation, so the test waits for both before
        // switching pages.
        waitUntil(() -> bookrack.vpBook != null && bookrack.vpBook.getAdapter() != null);
        // The test moves to page index 2. The HistoryFragment is then found among the bookrack's
        // child fragments by its type, not by its position.
        bookrack.vpBook.setCurrentItem(2);
        HistoryFragment history = (HistoryFragment) bookrack.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get();
        // The one saved entry must be shown first, so the empty view checked later can only be a
        // result of clearing.
        waitUntil(() -> texts(history.gvHistory, R.id.tvName).equals(Arrays.asList("Star Runner")));

        // The manage button opens a confirm dialog, and idle runs the queued main-looper work so
        // the dialog exists before it is fetched.
        bookrack.ivManage.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Idling again lets the clear and its screen updates run before the checks.
        idle();

        // The clear is checked in three places: the database is empty, the empty view is visible,
        // and the success text is the latest toast.
        assertTrue(ReaderDatabase.getInstance(context()).getHistory().isEmpty());
        assertEquals(View.VISIBLE, history.vEmptyView.getVisibility());
        assertEquals(context().getString(R.string.history_clear_success), ShadowToast.getTextOfLatestToast());
        main.finish();
    }
}

/*
 * Runs ReaderActivity and ReaderFeedbackActivity under Robolectric against a StubServer, resetting
 * the database, API client and storage directory before each test. The pager's adapter holds a
 * header at 0, each loaded chapter's pages, and a footer last, so m1's chapter 1 with 3 pages
 * gives 5 items. Reaching a chapter's first or last page makes the presenter's worker load the
 * neighbouring chapter and splice it in. The tests wait on item counts and on the "page/total"
 * progress text to see it land. Reflection reaches readerPresenter to read page models and
 * workerHandler to stall loading, so a page turn can overlap a chapter arriving.
 */
package com.norlerel.reader.activities.reader;

import static com.norlerel.reader.ServerTestSupport.deleteTree;
import static com.norlerel.reader.ServerTestSupport.detail;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.idleFor;
import static com.norlerel.reader.ServerTestSupport.post;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norlerel.reader.R;
import com.norlerel.reader.db.History;
import com.norlerel.reader.db.Issue;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapterDetail;
import com.norlerel.reader.model.ModelChapterUrl;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The reader as DetailsPresenter opens it, against the server stand-in (jobs 15 and 16). */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    /**
     * Server path under which submitted chapter feedback is recorded; the feedback tests read or
     * count its records.
     */
    private static final String FEEDBACK_PATH = "api/feedback/chapterImg/index";

    private StubServer server;
    private Context context;
    /**
     * Reopened in setUp after the singleton is dropped, so it belongs to the current test's
     * application.
     */
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test has a fresh app, so the process-wide database and client are dropped.
        resetSingleton(ReaderDatabase.class);
        resetSingleton(MangaApi.class);
        db = ReaderDatabase.getInstance(context);
        // Deletes the tree under StoragePaths.BASE_DIR so files written by an earlier test are not
        // read back in this one.
        deleteTree(new File(StoragePaths.BASE_DIR));
        server = serve(new StubServer());
    }

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncing (a posted runnable) finish before the next test.
        idle();
        server.stop();
    }

    @Test
    public void chapterPagesLoadAndShow() throws Exception {
        // Position 1 is the first page, right after the header at 0.
        ReaderActivity reader = open("m1", 1).get();

        waitFor("first page shown", () -> pageShown(reader.vpContent, 1));
        ChapterPage first = presenter(reader).getPageModel(1);
        assertEquals(1, first.getChapterIndex());
        assertEquals(0, first.getPageIndex());
        // Chapter and page indexes start differently: chapter 1 has index 1 while its first page
        // has index 0, and the progress text shows that page as 1 of 3.
        assertEquals(3, first.getTotalPages());
        assertTrue(first.getUrl().endsWith("img/page/m1/1/1.png"));
        assertEquals("1/3", reader.tvChapterProgress.getText().toString());
    }

    @Test
    public void reachingTheEndLoadsTheNextChapterUntilTheEndPage() throws Exception {
        ReaderActivity reader = open("m1", 1).get();
        waitFor("chapter 1 shown", () -> presenter(reader).getItemCount() == 5);
        // Header, 3 pages, footer: the last page of chapter 1 brings chapter 2 (3 pages).
        reader.vpContent.scrollToItem(3, false);
        // 5 items plus chapter 2's 3 pages gives 8, with chapter 2 at positions 4, 5 and 6 before
        // the footer.
        waitFor("chapter 2 loaded", () -> presenter(reader).getItemCount() == 8);
        assertEquals(2, presenter(reader).getPageModel(6).getChapterIndex());
        // The first page asks for the chapter before the first one: the start of the book.
        reader.vpContent.scrollToItem(1, false);
        waitFor("start of the book seen", () -> presenter(reader).isBookStartReached());
        idleFor(600);

        // Position 6 is chapter 2's last page, which brings chapter 3 with 2 pages: 8 + 2 = 10,
        // with its pages at 7 and 8.
        reader.vpContent.scrollToItem(6, false);
        waitFor("chapter 3 loaded", () -> presenter(reader).getItemCount() == 10);
        assertEquals(3, presenter(reader).getPageModel(8).getChapterIndex());

        reader.vpContent.scrollToItem(8, false);
        // Chapter 3's last page is the book's last, so one end page is added instead of a chapter:
        // 10 + 1 = 11.
        waitFor("end page added", () -> presenter(reader).getItemCount() == 11);
        // The end page sits at 9, right after chapter 3's pages, and has type 1.
        assertEquals(1, presenter(reader).getPageModel(9).getType());
        assertTrue(presenter(reader).isBookEndReached());
    }

    @Test
    public void leftTapsGoBackIntoThePreviousChapter() throws Exception {
        // Opened at chapter 2, so chapter 1 is not loaded and must come in front when the first
        // page is reached.
        ReaderActivity reader = open("m1", 2).get();
        waitFor("chapter 2 shown", () -> pageShown(reader.vpContent, 1));
        // Turning to page 2 brings chapter 3 after it; back on page 1, chapter 1 comes in front.
        reader.vpContent.scrollToItem(2, false);
        waitFor("chapter 3 loaded", () -> presenter(reader).getItemCount() == 7);
        reader.vpContent.scrollToItem(1, false);
        // Chapter 1's 3 pages go in front, giving 7 + 3 = 10 items. The progress text must still
        // read 1/3 because the pager stays on chapter 2's first page.
        waitFor("chapter 1 loaded", () -> presenter(reader).getItemCount() == 10);
        assertEquals("1/3", reader.tvChapterProgress.getText().toString());

        // A left tap from chapter 2's first page crosses into chapter 1 and lands on its last
        // page, page index 2 of 3.
        tapSide(reader, true);
        waitFor("chapter 1's last page", () -> "3/3".equals(reader.tvChapterProgress.getText().toString()));
        ChapterPage shown = presenter(reader).getPageModel(reader.vpContent.getCurrentItem());
        assertEquals(1, shown.getChapterIndex());
        assertEquals(2, shown.getPageIndex());

        // 600 ms clears the 300 ms double-tap window, so the next tap counts as a new single tap.
        idleFor(600);
        tapSide(reader, true);
        waitFor("one page further back", () -> "2/3".equals(reader.tvChapterProgress.getText().toString()));
        assertEquals(1, presenter(reader).getPageModel(reader.vpContent.getCurrentItem()).getPageIndex());
    }

    @Test
    public void aTurnUnderWayWhenThePreviousChapterComesInEndsOnItsPage() throws Exception {
        ReaderActivity reader = open("m1", 2).get();
        waitFor("chapter 2 shown", () -> pageShown(reader.vpContent, 1));
        // Page 2 asks for chapter 3; back on page 1 before it comes in, nothing more is asked for.
        CountDownLatch gate = holdWorker(reader);
        reader.vpContent.scrollToItem(2, false);
        reader.vpContent.scrollToItem(1, false);
        // Releasing the gate lets the queued request run, and only chapter 3 arrives: 5 + 2 = 7
        // items.
        gate.countDown();
        waitFor("chapter 3 loaded", () -> presenter(reader).getItemCount() == 7);
        idleFor(600);
        // The turn on to page 2 asks for chapter 1, held on the worker until the turn is over.
        CountDownLatch chapterOne = holdWorker(reader);
        tapSide(reader, false);
        waitFor("on page 2", () -> "2/3".equals(reader.tvChapterProgress.getText().toString()));
        // Clears the double-tap window before the worker is let go.
        idleFor(600);
        chapterOne.countDown();
        // Polls for up to 15 s until the main looper has pending work, the chapter 1 pages posted
        // by the worker, without running it. The next tap then starts while those pages are still
        // queued.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        // Chapter 1's pages wait on the main thread while the turn to page 3 starts.
        tapSide(reader, false);
        // Chapter 1 has landed once position 1 holds one of its pages.
        waitFor("chapter 1 loaded", () -> presenter(reader).getPageModel(1).getChapterIndex() == 1);
        idleFor(1000);
        // The turn still ends on chapter 2's third page, page index 2, although chapter 1's three
        // pages were inserted before it during the turn.
        assertEquals("3/3", reader.tvChapterProgress.getText().toString());
        ChapterPage shown = presenter(reader).getPageModel(reader.vpContent.getCurrentItem());
        assertEquals(2, shown.getChapterIndex());
        assertEquals(2, shown.getPageIndex());
    }

    @Test
    public void theNextChapterComingInOnTheFooterShowsItsFirstPage() throws Exception {
        ReaderActivity reader = open("m1", 1).get();
        waitFor("chapter 1 shown", () -> presenter(reader).getItemCount() == 5);
        // Moving straight onto the footer asks for chapter 2, whose pages come in while it shows.
        reader.vpContent.scrollToItem(4, false);
        waitFor("chapter 2's first page", () -> "1/3".equals(reader.tvChapterProgress.getText().toString()));
        // The pager keeps position 4, which now holds chapter 2's first page instead of the
        // footer.
        assertEquals(4, reader.vpContent.getCurrentItem());
        assertEquals(2, presenter(reader).getPageModel(4).getChapterIndex());

        tapSide(reader, false);
        waitFor("chapter 2's second page", () -> "2/3".equals(reader.tvChapterProgress.getText().toString()));
    }

    @Test
    public void leavingSavesHistoryAndReturnsTheChapter() throws Exception {
        ActivityController<ReaderActivity> controller = open("m1", 1);
        ReaderActivity reader = controller.get();
        // Leaves the pager on chapter 1's last page with chapter 2 loaded, 8 items in all.
        nextChapter(reader);
        // Item 5 is the second page of chapter 2.
        reader.vpContent.scrollToItem(5, false);

        // The back click finishes the reader, and the lifecycle calls after it run the activity's
        // leaving steps before the result and history are checked.
        reader.findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // For item 5 the returned speed is the chapter index 2, and the history also stores the
        // page index 1 within it.
        assertEquals(2, shadowOf(reader).getResultIntent().getIntExtra("speed", 0));
        History history = db.getHistoryByMangaId("m1");
        assertEquals(2, history.getReadSpeed().intValue());
        assertEquals(1, history.getReadSpeedPosition());
    }

    @Test
    public void collectAddsTheMangaToFavourites() throws Exception {
        // m7 has a single chapter, so its end page follows that chapter's last page.
        ReaderActivity reader = open("m7", 1).get();
        View endPage = showEndPage(reader);

        endPage.findViewById(R.id.tv_ad_collection).performClick();
        // The row is saved on the network thread before the toast is posted to the main thread.
        waitFor("favourite saved", () -> context.getString(R.string.label_add_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(db.getFavorite("m7"));
        // Fetches the server's liked list and expects m7's id in it, so the add reached the server
        // as well as the database.
        assertTrue(post(server, null, "api/likeBook/list").contains("\"mangaId\":\"m7\""));
        // endPage is looked up on each poll rather than reusing the view found earlier.
        waitFor("Collect hidden", () -> endPage(reader).findViewById(R.id.ll_ad_collection).getVisibility() == View.GONE);
    }

    @Test
    public void readModesShowTheSamePage() throws Exception {
        ReaderActivity reader = open("m1", 1).get();
        nextChapter(reader);
        // Item 5 is chapter 2's second page.
        reader.vpContent.scrollToItem(5, false);
        // Being there loads chapter 3 (2 pages) after chapter 2.
        waitFor("chapter 3 loaded", () -> presenter(reader).getItemCount() == 10);
        // Each mode switch below must land on this same page object, not merely an equal one.
        ChapterPage page = presenter(reader).getPageModel(reader.getCurrentPosition());

        pickReadMode(reader, R.id.read_mode_vertical);
        // Going by the picks and values checked here, read modes are stored as 0 horizontal, 1
        // vertical and 2 right to left.
        assertEquals(1, PrefUtils.getReadMode(context));
        assertEquals(View.VISIBLE, reader.lvContent.getVisibility());
        assertEquals(View.GONE, reader.vpContent.getVisibility());
        waitFor("list at the same page", () -> presenter(reader).getPageModel(reader.getCurrentPosition()) == page);

        pickReadMode(reader, R.id.read_mode_rtl_horizontal);
        assertEquals(2, PrefUtils.getReadMode(context));
        assertEquals(View.VISIBLE, reader.vpRtlContent.getVisibility());
        assertEquals(View.GONE, reader.lvContent.getVisibility());
        // Right to left holds the pages in reverse order.
        assertEquals(10 - 5 - 1, reader.vpRtlContent.getCurrentItem());
        assertSame(page, presenter(reader).getPageModel(reader.getCurrentPosition()));

        pickReadMode(reader, R.id.read_mode_horizontal);
        assertEquals(0, PrefUtils.getReadMode(context));
        assertEquals(View.VISIBLE, reader.vpContent.getVisibility());
        assertSame(page, presenter(reader).getPageModel(reader.getCurrentPosition()));
    }

    @Test
    public void chapterDrawerOpensTheChosenChapter() throws Exception {
        ReaderActivity reader = open("m1", 1).get();
        // Picked from chapter 1's last page.
        nextChapter(reader);

        // Clicks drawer row 2, chapter 3, while chapter 1's last page is shown.
        pickChapter3(reader);

        // The item-count guard keeps getPageModel from being read before the list holds pages.
        waitFor("chapter 3 shown", () -> presenter(reader).getItemCount() > 2
                && presenter(reader).getPageModel(reader.getCurrentPosition()).getChapterIndex() == 3);
        waitFor("its first page shown", () -> pageShown(reader.vpContent, 1));
        // m1's chapter 3 has 2 pages, so its first reads 1/2.
        assertEquals("1/2", reader.tvChapterProgress.getText().toString());
    }

    @Test
    public void aChapterPickedAfterAPreloadedOneIsFetched() throws Exception {
        // Chapter 1 is handed over already built, with its three page URLs, as the
        // manga_chapter_detail extra.
        ModelChapterDetail chapterOne = new ModelChapterDetail();
        chapterOne.setName("Chapter 1");
        chapterOne.setMangaId("m1");
        List<ModelChapterUrl> urls = new ArrayList<>();
        for (int page = 1; page <= 3; page++) {
            urls.add(new ModelChapterUrl(server.getBaseUrl() + "img/page/m1/1/" + page + ".png"));
        }
        chapterOne.setPages(urls);
        Intent intent = intent(detail(server, "m1"), 1);
        intent.putExtra("manga_chapter_detail", chapterOne);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        waitFor("chapter 1 shown", () -> pageShown(reader.vpContent, 1));

        // Chapter 3 has no detail handed over, so picking it must fetch its pages from the server.
        pickChapter3(reader);

        waitFor("chapter 3 shown", () -> presenter(reader).getItemCount() > 2
                && presenter(reader).getPageModel(1).getChapterIndex() == 3);
        ChapterPage first = presenter(reader).getPageModel(1);
        assertEquals(2, first.getTotalPages());
        assertTrue(first.getUrl().endsWith("img/page/m1/3/1.png"));
        // The fetched chapter is also saved in the database, with its name.
        assertEquals("Chapter 3", db.findChapter("m1", 3).getChapterName());
    }

    @Test
    public void aReaderOpenedWithoutTheBookStartsWithAnEmptyDrawer() {
        // Only a chapter number is passed, without manga_detail, so the reader has no chapter
        // list.
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("manga_chapter", 1);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();

        reader.findViewById(R.id.ll_chapters).performClick();
        idle();
        // Opening the drawer sets no adapter when there are no chapters to list.
        assertNull(reader.rvMenuChapters.getAdapter());
    }

    @Test
    public void errorsOnAnyThreadStillReachTheHandlerInPlaceBeforeTheReader() throws Exception {
        // The handler in place before the test, put back in finally so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> caught = new CopyOnWriteArrayList<>();
        // Records every uncaught error; the list is filled on the failing thread and read on this
        // one.
        Thread.UncaughtExceptionHandler app = (thread, e) -> caught.add(e);
        Thread.setDefaultUncaughtExceptionHandler(app);
        try {
            // The reader is opened only after the recording handler is installed.
            ActivityController<ReaderActivity> controller = open("m1", 1);
            IllegalStateException error = new IllegalStateException("broken");
            Thread thread = new Thread(() -> {
                throw error;
            });
            thread.start();
            thread.join();
            // The error thrown on a plain thread while the reader is open must reach the recording
            // handler exactly once.
            assertEquals(Arrays.asList(error), caught);

            controller.pause().stop().destroy();
            // Once the reader is destroyed, the default handler must again be the one installed
            // before it opened.
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void downloadedChapterReadsWithTheNetworkOff() throws Exception {
        ModelMangaDetail detail = detail(server, "m1");
        List<ModelChapterUrl> urls = new ArrayList<>();
        for (int page = 1; page <= 3; page++) {
            String url = server.getBaseUrl() + "img/page/m1/1/" + page + ".png";
            urls.add(new ModelChapterUrl(url));
            // Each page is written under CACHE_DIR/m1/1/, named by the MD5 of its URL, the path
            // the reader loads downloaded pages from.
            File file = new File(StoragePaths.CACHE_DIR + "/m1/1/" + Md5Utils.md5(url));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png());
            }
        }
        // The chapter and its page URLs are saved so the reader can list and load it without the
        // server.
        db.saveChapter(detail, 1, "Chapter 1");
        db.saveChapterDetails("m1", 1, urls);
        // The server is stopped and the active network removed, so every page must come from the
        // files written above.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ReaderActivity reader = open(detail, 1).get();

        waitFor("first page shown", () -> pageShown(reader.vpContent, 1));
        // Scrolls again on each poll until page 3's image is shown.
        waitFor("last page shown", () -> {
            reader.vpContent.scrollToItem(3, false);
            return pageShown(reader.vpContent, 3);
        });
        // The model keeps the page's URL even though the image came from the file.
        assertEquals(urls.get(2).getSrc(), presenter(reader).getPageModel(3).getUrl());
        assertEquals(context.getString(R.string.label_status_no_internet), reader.tvStatusNet.getText().toString());
    }

    @Test
    public void feedbackWithATagReachesTheServer() throws Exception {
        // Two issues are saved, and tag 1 in the layout is the second, "Pages in the wrong order".
        db.saveIssues(Arrays.asList(new Issue(null, 1, "Images do not load"), new Issue(null, 2, "Pages in the wrong order")));
        ReaderActivity reader = open("m7", 1).get();
        // The feedback button sits on the end page, and its click starts ReaderFeedbackActivity,
        // which is then built from that intent.
        showEndPage(reader).findViewById(R.id.tv_ad_feedback).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderFeedbackActivity.class.getName(), intent.getComponent().getClassName());

        ReaderFeedbackActivity feedback = Robolectric.buildActivity(ReaderFeedbackActivity.class, intent).setup().get();
        // Lets the issue tags be laid out before tap reads their positions.
        idle();
        tap(feedback.tflIssue, 1);
        feedback.findViewById(R.id.tvSubmit).performClick();

        assertTrue(feedback.isFinishing());
        String record = waitForRecord();
        // The record must carry the picked issue's text and the manga and chapter handed over from
        // the reader.
        assertTrue(record, record.contains("\"content\":\"Pages in the wrong order\""));
        assertTrue(record, record.contains("\"mangaId\":\"m7\""));
        assertTrue(record, record.contains("\"chapterName\":\"Chapter 1\""));
        assertTrue(record, record.contains("\"chapterIndex\":1"));
    }

    @Test
    public void refusedFeedbackIsKeptInAFile() throws Exception {
        // Sends API calls under the "refused/" prefix of the same server, where nothing lands in
        // the feedback records, so the activity must keep the feedback locally.
        ApiConfig.baseUrl = server.getBaseUrl() + "refused/";
        ReaderFeedbackActivity feedback = Robolectric.buildActivity(ReaderFeedbackActivity.class, feedbackIntent()).setup().get();
        feedback.etInput.setText("Page 3 is blank");
        feedback.findViewById(R.id.tvSubmit).performClick();

        File dir = new File(StoragePaths.READER_FEEDBACK_DIR);
        // Waits until the directory holds exactly one non-empty file.
        waitFor("feedback kept", () -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        String saved = new String(java.nio.file.Files.readAllBytes(new File(dir, dir.list()[0]).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("Page 3 is blank"));
        // Nothing reached the path where accepted feedback is recorded.
        assertTrue(server.getRecords(FEEDBACK_PATH).isEmpty());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        ReaderFeedbackActivity feedback = Robolectric.buildActivity(ReaderFeedbackActivity.class, feedbackIntent()).setup().get();
        ((EditText) feedback.findViewById(R.id.et_input)).setText("   ");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("reader@example.com");
        feedback.findViewById(R.id.tvSubmit).performClick();

        assertFalse(feedback.isFinishing());
        assertEquals(context.getString(R.string.account_feedback_empty_suggestion), ShadowToast.getTextOfLatestToast());
        // Gives any request the click might have started time to reach the server before checking
        // that none did.
        Thread.sleep(300);
        assertTrue(server.getRecords(FEEDBACK_PATH).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** The reader started as DetailsPresenter.openReader starts it. */
    private ActivityController<ReaderActivity> open(String mangaId, int chapter) throws Exception {
        return open(detail(server, mangaId), chapter);
    }

    private ActivityController<ReaderActivity> open(ModelMangaDetail detail, int chapter) {
        // setup() takes the reader through create, start and resume before the test touches it.
        return Robolectric.buildActivity(ReaderActivity.class, intent(detail, chapter)).setup();
    }

    private Intent intent(ModelMangaDetail detail, int chapter) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("manga_detail", detail);
        intent.putExtra("manga_chapter", chapter);
        return intent;
    }

    /**
     * Lets the feedback tests open ReaderFeedbackActivity directly, without going through the
     * reader's end page.
     */
    private Intent feedbackIntent() {
        Intent intent = new Intent(context, ReaderFeedbackActivity.class);
        intent.putExtra("manga_id", "m1");
        intent.putExtra("manga_name", "Star Runner");
        intent.putExtra("chapter_index", 1);
        intent.putExtra("model_chapter", "Chapter 1");
        intent.putExtra("type", 1);
        return intent;
    }

    /** m1: turns to the last page of chapter 1, which loads chapter 2 after it. */
    private static void nextChapter(ReaderActivity reader) throws Exception {
        // Position 3 is chapter 1's last page, and chapter 2's 3 pages bring the 5 items to 8.
        waitFor("chapter 1 shown", () -> presenter(reader).getItemCount() == 5);
        reader.vpContent.scrollToItem(3, false);
        waitFor("chapter 2 loaded", () -> presenter(reader).getItemCount() == 8);
    }

    /** m1: picks its chapter 3 in the drawer. */
    private static void pickChapter3(ReaderActivity reader) {
        reader.findViewById(R.id.ll_chapters).performClick();
        // Row 2 is the third chapter; the list must hold exactly m1's 3 chapters.
        waitFor("drawer listed", () -> reader.rvMenuChapters.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, reader.rvMenuChapters.getAdapter().getItemCount());
        reader.rvMenuChapters.findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    /** m7 has one chapter: its last page brings the end page after it; the pager is moved onto it. */
    private View showEndPage(final ReaderActivity reader) throws Exception {
        // m7's one chapter gives 4 items: header, 2 pages and footer, so position 2 is its last
        // page.
        waitFor("chapter shown", () -> presenter(reader).getItemCount() == 4);
        reader.vpContent.scrollToItem(2, false);
        // The end page is inserted at 3, before the footer, giving 5 items.
        waitFor("end page added", () -> presenter(reader).isBookEndReached() && presenter(reader).getItemCount() == 5);
        reader.vpContent.scrollToItem(3, false);
        // Moving there asks for the chapter before the first, which marks the start of the book.
        waitFor("start of the book seen", () -> presenter(reader).isBookStartReached());
        waitFor("end page bound", () -> endPage(reader) != null);
        idleFor(600);
        return endPage(reader);
    }

    private static View endPage(ReaderActivity reader) {
        // Returns null while position 3 has no bound holder, which the waits in showEndPage rely
        // on.
        RecyclerView.ViewHolder holder = reader.vpContent.findViewHolderForAdapterPosition(3);
        return holder == null ? null : holder.itemView;
    }

    private void pickReadMode(ReaderActivity reader, int mode) {
        // Lets 600 ms of main-looper time pass before the settings click, as the tests do between
        // taps.
        idleFor(600);
        reader.findViewById(R.id.ll_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking a mode must also dismiss the popup.
        popup.getContentView().findViewById(mode).performClick();
        assertFalse(popup.isShowing());
        idle();
    }

    /** A tap on the left or right third of the page, which turns a page back or on (two within 300 ms are a double tap). */
    private static void tapSide(ReaderActivity reader, boolean left) {
        View layer = reader.mControllerView;
        // Left taps land at one sixth of the width and right taps at five sixths, both at half
        // height; on a 600 px wide layer, x is 100 or 500.
        float x = layer.getWidth() * (left ? 1 : 5) / 6f, y = layer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms at the same point, a short single tap rather than a drag or
        // long press.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(TagFlowLayout layout, int tag) {
        View view = layout.getChildAt(tag);
        // The centre of the child at index tag, in the layout's own coordinates, since getLeft and
        // getTop are relative to it.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The tapped tag must turn selected.
        assertTrue(view.isSelected());
    }

    private String waitForRecord() throws Exception {
        waitFor("feedback on the server", () -> !server.getRecords(FEEDBACK_PATH).isEmpty());
        // Returns the first recorded request body, since each test submits once.
        return server.getRecords(FEEDBACK_PATH).get(0);
    }

    private static boolean pageShown(RecyclerView pager, int position) {
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(position);
        // A BitmapDrawable means the page's image has been loaded and set, not just its holder
        // bound.
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable;
    }

    /** Holds the presenter's worker until the returned latch is counted down. */
    private static CountDownLatch holdWorker(ReaderActivity reader) throws Exception {
        Field field = ReaderPresenter.class.getDeclaredField("workerHandler");
        field.setAccessible(true);
        CountDownLatch gate = new CountDownLatch(1);
        ((Handler) field.get(presenter(reader))).post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns, which also frees the worker.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    static ReaderControl presenter(ReaderActivity reader) throws Exception {
        Field field = ReaderActivity.class.getDeclaredField("readerPresenter");
        field.setAccessible(true);
        // Cast to ReaderControl, the type the tests read item counts and page models through.
        return (ReaderControl) field.get(reader);
    }

    /** A 1x1 PNG, the kind of file the download service stores for a page. */
    static byte[] png() {
        // Each call decodes afresh and returns a new array.
        return android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC",
                android.util.Base64.DEFAULT);
    }
}

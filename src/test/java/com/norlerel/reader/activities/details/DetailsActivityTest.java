/*
 * Tests the details screen, opened with the extras the lists use, against a StubServer whose
 * bundled data gains a 120-chapter manga, m11. It covers chapter groups of fifty and reversing the
 * sort, and favourites for a guest and for a signed-in user in both the database and the server.
 * It also covers continuing from stored history, the share dialog, and picking another source
 * grouped by country, including a bare HttpServer that answers without a list. setUp resets the
 * ReaderDatabase and MangaApi singletons before getting a fresh database and server. The helpers
 * read text, the chapter grid and the tag list straight from the views.
 */
package com.norlerel.reader.activities.details;

import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.post;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.reader.ReaderActivity;
import com.norlerel.reader.db.History;
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 14: the details screen as a list opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private StubServer server;
    private Context context;
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Both singletons are dropped so that this test's database and API client are created
        // against the new application and server.
        resetSingleton(ReaderDatabase.class);
        resetSingleton(MangaApi.class);
        db = ReaderDatabase.getInstance(context);
        // dataWithLongManga returns the path of a temp file holding the merged data, and the
        // StubServer is built from that path.
        server = serve(new StubServer(dataWithLongManga()));
    }

    @After
    public void tearDown() {
        idle();
        server.stop();
    }

    @Test
    public void introductionAndChaptersShowInGroupsOfFiftyAndSortReverses() throws Exception {
        DetailsActivity details = open("m11");

        assertEquals("Long Voyage", text(details, R.id.tv_name));
        assertEquals("A voyage that never ends.", text(details, R.id.tv_description));
        // 120 comes from the chapter list generated for m11.
        assertEquals("Ongoing · 120 chapters", text(details, R.id.tv_chapters_info));
        // 120 chapters fall into three groups of up to fifty. The last group's label still reads
        // 101-150, although only 101 to 120 exist.
        assertEquals("[1-50, 51-100, 101-150]", tags(details));
        // The grid shows only the selected first group: 50 chapters, starting at chapter 1.
        assertEquals(50, grid(details).getCount());
        assertEquals(1, chapterAt(details, 0));

        details.findViewById(R.id.iv_sort).performClick();
        // Reversing flips both the group labels and the order inside a group, so the first group
        // now runs from 50 down to 1.
        assertEquals("[150-101, 100-51, 50-1]", tags(details));
        assertEquals(50, chapterAt(details, 0));
        assertEquals(1, chapterAt(details, 49));

        // Tag 1 is the second group, 100-51, shown newest first.
        tapTag(details, 1);
        assertEquals(100, chapterAt(details, 0));
        assertEquals(51, chapterAt(details, 49));
    }

    @Test
    public void favouriteOnAndOffReachesTheServerAndTheDatabase() throws Exception {
        DetailsActivity details = open("m1");

        // A guest uses the offline endpoints.
        details.findViewById(R.id.tv_favorite).performClick();
        // The button text flips to the remove label only after the add has completed.
        waitFor("favourite added", () -> text(details, R.id.tv_favorite).equals(context.getString(R.string.detail_favorite_remove)));
        assertNotNull(db.getFavorite("m1"));
        // The guest's liked list is asked for with no token, and it must contain m1's JSON entry.
        assertTrue(post(server, null, "api/likeBook/list").contains("\"mangaId\":\"m1\""));

        details.findViewById(R.id.tv_favorite).performClick();
        waitFor("favourite removed", () -> text(details, R.id.tv_favorite).equals(context.getString(R.string.detail_favorite_add)));
        assertNull(db.getFavorite("m1"));
        assertFalse(post(server, null, "api/likeBook/list").contains("\"mangaId\":\"m1\""));
        // Removing also shows a toast confirming the removal.
        assertEquals(context.getString(R.string.detail_favorite_removed), ShadowToast.getTextOfLatestToast());

        // Signed in, the account's list gets it.
        PrefUtils.setUserToken(context, "t1");
        details.findViewById(R.id.tv_favorite).performClick();
        waitFor("favourite added", () -> db.getFavorite("m1") != null);
        // The stored favourite carries the token it was added under, which ties it to the account.
        assertEquals("t1", db.getFavorite("m1").getToken());
        assertTrue(post(server, "t1", "api/likeBook/list").contains("\"mangaId\":\"m1\""));
    }

    @Test
    public void continueReadingOpensTheHistoryChapterAndTakesTheSpeedBack() throws Exception {
        // History saved at chapter 2 makes the continue button offer chapter 2.
        db.saveHistory(history("m1", 2));
        DetailsActivity details = open("m1");
        assertEquals(context.getString(R.string.detail_continue_reading, 2), text(details, R.id.tv_continue));

        details.findViewById(R.id.tv_continue).performClick();
        ShadowActivity.IntentForResult reader = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ReaderActivity.class.getName(), reader.intent.getComponent().getClassName());
        // The reader is started for a result with request code 0; the result handled below comes
        // back on it.
        assertEquals(0, reader.requestCode);
        assertEquals(2, reader.intent.getIntExtra("manga_chapter", 0));

        // The reader stores the history as it leaves and returns the chapter it was on.
        db.saveHistory(history("m1", 3));
        // The history and the returned speed both say chapter 3, and both the button text and the
        // next launch follow.
        shadowOf(details).receiveResult(reader.intent, Activity.RESULT_OK, new Intent().putExtra("speed", 3));
        assertEquals(context.getString(R.string.detail_continue_reading, 3), text(details, R.id.tv_continue));
        details.findViewById(R.id.tv_continue).performClick();
        assertEquals(3, shadowOf(details).getNextStartedActivityForResult().intent.getIntExtra("manga_chapter", 0));
    }

    @Test
    public void shareListsTheTargets() throws Exception {
        // An extra activity is registered with Robolectric's package manager as a text/plain
        // ACTION_SEND handler, so the share list has exactly one app target.
        ComponentName messenger = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        DetailsActivity details = open("m1");

        // The targets are gathered on the presenter's worker once the detail is shown.
        Field targetsReady = DetailsActivity.class.getDeclaredField("shareAdapter");
        // shareAdapter is private, so reflection reads it; the wait ends once it is no longer
        // null.
        targetsReady.setAccessible(true);
        waitFor("share targets", () -> targetsReady.get(details) != null);
        details.findViewById(R.id.tv_share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView targets = dialog.getListView();
        // The app's targets, then "more" and "copy link".
        assertEquals(3, targets.getAdapter().getCount());
        // Row 0 is the registered app. Tapping it sends ACTION_SEND straight to that component,
        // with text naming the manga.
        targets.performItemClick(null, 0, 0);

        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Star Runner"));
    }

    @Test
    public void otherSourcesByCountryReloadTheDetailsWithThePick() throws Exception {
        DetailsActivity details = open("m1");
        // The chapters are reversed first, to check that the reloaded details keep the order the
        // user picked.
        details.findViewById(R.id.iv_sort).performClick();

        details.findViewById(R.id.tv_other_source).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        // Request code 1 marks the source-picker request, apart from the reader's 0.
        assertEquals(1, request.requestCode);
        // The picker is built from the very intent the details screen sent, so it gets the real
        // extras.
        DetailsSelectSourceActivity select = Robolectric.buildActivity(DetailsSelectSourceActivity.class, request.intent)
                .setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) select.findViewById(R.id.lv_source);
        waitFor("sources listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Reading countries off the items gives the header order without drawing the sticky
        // headers.
        SourceHeaders headers = new SourceHeaders(list);
        assertEquals("[US, FR]", headers.countries());

        // The other country's copy.
        list.getWrappedList().performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        assertEquals("m9", shadowOf(select).getResultIntent().getStringExtra("manga_id"));
        // The picker's result code and intent are handed back to the details screen by hand,
        // because the two built activities are not linked.
        shadowOf(details).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // Both conditions are needed: the source text shows the new copy, and a visible ll_content
        // means the reload has finished.
        waitFor("m9 shown", () -> text(details, R.id.tv_source).contains("BD Planet")
                && details.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("Star Runner", text(details, R.id.tv_name));
        assertEquals("Un coursier file entre les étoiles.", text(details, R.id.tv_description));
        // Newest first, as the user sorted them.
        assertEquals(2, grid(details).getCount());
        // Two chapters, newest first, so position 0 is chapter 2.
        assertEquals(2, chapterAt(details, 0));
    }

    @Test
    public void otherSourcesShowTheEmptyViewAndTheErrorWhenTheAnswerHoldsNoList() throws Exception {
        // A server that answers every request with success and data without a list.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            // A success answer whose data object holds no source list.
            byte[] body = "{\"code\":1000,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        // Requests from here on go to this bare server.
        ApiConfig.baseUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        try {
            Intent intent = new Intent(context, DetailsSelectSourceActivity.class)
                    .putExtra("mangaName", "Star Runner").putExtra("mangaID", "m1").putExtra("sourceId", 1);
            DetailsSelectSourceActivity select = Robolectric.buildActivity(DetailsSelectSourceActivity.class, intent)
                    .setup().get();
            // The loading dialog hides once the answer has been handled; only then are the empty
            // view, the hidden list and the error toast checked.
            waitFor("answer taken", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, select.findViewById(R.id.ll_empty).getVisibility());
            assertEquals(View.GONE, select.findViewById(R.id.lv_source).getVisibility());
            assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            bare.stop(0);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Opened as the lists open it: manga_id and event_source. */
    private DetailsActivity open(String mangaId) throws Exception {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("event_source", 5);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Waiting for the grid to hold items, not only for ll_content, ensures the chapters are
        // bound before a test reads them.
        waitFor("details shown", () -> details.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE
                && details.findViewById(R.id.gv_chapters_container) != null && grid(details).getCount() > 0);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gv_chapters_container);
    }

    private static int chapterAt(Activity activity, int position) {
        // The chapter number is read from the adapter's data, not from the row's view.
        return ((ChapterAdapter) grid(activity).getAdapter()).getChapter(position).getIndex();
    }

    private static String tags(Activity activity) {
        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.rv_chapters_tag_container);
        return ((TagAdapter) tags.getAdapter()).getGroups().toString();
    }

    private static void tapTag(Activity activity, int position) {
        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.rv_chapters_tag_container);
        // RecyclerView makes view holders only after layout, so the tag row is measured at 1080
        // wide by at most 200 high and laid out before a holder is looked up.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        tags.layout(0, 0, 1080, tags.getMeasuredHeight());
        tags.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.fl_details_chapters_tag_bckground).performClick();
    }

    /**
     * readSpeed is set to the chapter the history points at, and readSpeedPosition to 0.
     */
    private static History history(String mangaId, int chapter) {
        History history = new History();
        history.setMangaId(mangaId);
        history.setName("Star Runner");
        history.setReadSpeed(chapter);
        history.setReadSpeedPosition(0);
        return history;
    }

    /** The country of each header row, in list order. */
    private static class SourceHeaders {
        private final StickyListHeadersListView list;

        SourceHeaders(StickyListHeadersListView list) {
            this.list = list;
        }

        /**
         * Keeps each country the first time it is seen. This matches the headers only while the
         * rows of one country sit next to each other.
         */
        String countries() {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String country = ((com.norlerel.reader.model.ModelDetailSourceItem) list.getAdapter().getItem(i)).getCountry();
                if (!out.contains(country)) {
                    out.add(country);
                }
            }
            return out.toString();
        }
    }

    /** The bundled data plus m11, a manga of 120 chapters in the first source. */
    private static String dataWithLongManga() throws Exception {
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject manga = new JsonObject();
        manga.addProperty("mangaId", "m11");
        manga.addProperty("sourceId", 1);
        manga.addProperty("name", "Long Voyage");
        manga.addProperty("author", "Ren Ito");
        JsonArray category = new JsonArray();
        category.add("Adventure");
        manga.add("category", category);
        manga.addProperty("state", "Ongoing");
        manga.addProperty("description", "A voyage that never ends.");
        manga.addProperty("hot", 10);
        manga.addProperty("sex", 1);
        manga.addProperty("updateTime", 1600000000000L);
        JsonArray chapters = new JsonArray();
        // 120 chapters of one page each, named Chapter 1 to Chapter 120, which is enough for three
        // groups.
        for (int i = 1; i <= 120; i++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("name", "Chapter " + i);
            chapter.addProperty("pages", 1);
            chapters.add(chapter);
        }
        manga.add("chapters", chapters);
        // m11 is appended to the mangas array, so every bundled manga stays as it was.
        data.getAsJsonArray("mangas").add(manga);
        // The temp file is deleted when the JVM exits; its path is what the StubServer constructor
        // receives.
        File file = File.createTempFile("stubdata", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}

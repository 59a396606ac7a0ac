/*
 * Drives RankActivity under Robolectric against a StubServer started by the test, and checks what
 * its RankFragment lists. Each test finds the fragment by tag, takes the RankAdapter from its
 * list, and polls with waitUntil until the data count and refresh state settle, because loading
 * runs off the test thread. The second test swaps the client inside the MangaApi singleton for one
 * that stalls next-page requests, so that a type switch lands while an older page is still in
 * flight. The server is stopped in finally, so a failed assertion does not leave it running.
 */
package com.norlerel.reader.fragments.mall.rank;

import static com.norlerel.reader.ServerTestSupport.allTexts;
import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.RankActivity;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The rank lists in RankActivity. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Test
    public void listsTheFirstTypePagesOnAndSwitchesType() throws Exception {
        // Started before the activity is built, because setup() alone starts the first load; the
        // test waits for six items without doing anything else.
        StubServer server = startServer();
        try {
            RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
            // A different tag would give null here, and every later line would fail on it.
            RankFragment rank = (RankFragment) activity.getSupportFragmentManager().findFragmentByTag("RankFragment");
            RecyclerView list = rank.lvRank.getRefreshableView();
            RankAdapter adapter = (RankAdapter) list.getAdapter();

            // "Top rated" has seven books: a page of six, then one more.
            waitUntil(() -> adapter.getDataCount() == 6 && !rank.lvRank.isRefreshing());
            // rvTitle holds one row per rank type in this order, so clicking child 1 later picks
            // "Rising".
            assertEquals(Arrays.asList("Top rated", "Rising"), texts(rank.rvTitle, R.id.tv_title));
            assertEquals(Arrays.asList("The readers' favourites."), allTexts(list, R.id.tv_description));
            // Reaching the end asks for the next page; the count rising from 6 to 7 shows the
            // remaining book was appended and the list was not reloaded.
            scrollToEnd(list);
            waitUntil(() -> adapter.getDataCount() == 7);

            // The new type replaces the list rather than extending it: the count goes to 3, not to
            // 7 + 3.
            rank.rvTitle.getChildAt(1).performClick();
            waitUntil(() -> adapter.getDataCount() == 3 && !rank.lvRank.isRefreshing());
            assertEquals(Arrays.asList("Iron Chef Boy", "Moonlit Cafe", "Le Petit Chef"), allTexts(list, R.id.tv_title));
            assertEquals(Arrays.asList("Climbing fast this week."), allTexts(list, R.id.tv_description));
            activity.finish();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNextPageAskedForBeforeAnotherTypeIsPickedStaysOutOfItsList() throws Exception {
        StubServer server = startServer();
        // The gate stays shut until the new type's list is on screen; finally counts it down too,
        // so a failed assertion never leaves an OkHttp thread blocked in gate.await().
        CountDownLatch gate = new CountDownLatch(1);
        try {
            RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
            RankFragment rank = (RankFragment) activity.getSupportFragmentManager().findFragmentByTag("RankFragment");
            RecyclerView list = rank.lvRank.getRefreshableView();
            RankAdapter adapter = (RankAdapter) list.getAdapter();
            waitUntil(() -> adapter.getDataCount() == 6 && !rank.lvRank.isRefreshing());

            // The next page of "Top rated" is on its way back when "Rising" is picked.
            AtomicBoolean held = new AtomicBoolean();
            // Installed only after the first page has loaded, so only later requests pass through
            // the holding interceptor.
            OkHttpClient client = holdNextPages(gate, held);
            scrollToEnd(list);
            // Waiting on held makes sure the next-page request is already stalled before the
            // click, which forces the order this test is about.
            waitUntil(held::get);
            rank.rvTitle.getChildAt(1).performClick();
            waitUntil(() -> adapter.getDataCount() == 3 && !rank.lvRank.isRefreshing());
            // Opening the gate lets the stale "Top rated" page come back. Waiting for zero running
            // calls and then idling lets any callback it posts run before the final check.
            gate.countDown();
            waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
            idle();
            assertEquals(Arrays.asList("Iron Chef Boy", "Moonlit Cafe", "Le Petit Chef"), allTexts(list, R.id.tv_title));
            activity.finish();
        } finally {
            gate.countDown();
            server.stop();
        }
    }

    /** Holds the answers to requests for a next rank page (a cursor other than "0") until the gate opens. */
    private static OkHttpClient holdNextPages(CountDownLatch gate, AtomicBoolean held) throws Exception {
        // The field is declared on HttpClient and read from the MangaApi instance, so the
        // replacement affects that singleton's requests.
        Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        MangaApi api = MangaApi.getInstance(context());
        // newBuilder starts from the existing client's settings and adds one interceptor in front
        // of them.
        OkHttpClient client = ((OkHttpClient) field.get(api)).newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            if (request.url().encodedPath().endsWith("api/v4/book/recommend/list")) {
                FormBody form = (FormBody) request.body();
                for (int i = 0; i < form.size(); i++) {
                    // Only recommend/list requests with a non-zero timestamp wait. A type switch
                    // sends "0" and passes straight through, while the scroll for the second "Top
                    // rated" page carries a non-zero cursor and blocks on the gate.
                    if (form.name(i).equals("timestamp") && !form.value(i).equals("0")) {
                        held.set(true);
                        try {
                            gate.await();
                        } catch (InterruptedException e) {
                            // An interceptor may only throw IOException, so the interrupt is
                            // rethrown as InterruptedIOException, which OkHttp treats as a failed
                            // call.
                            throw new InterruptedIOException();
                        }
                    }
                }
            }
            return chain.proceed(request);
        }).build();
        // Written back into the singleton, so every later MangaApi call goes through the holding
        // client.
        field.set(api, client);
        return client;
    }
}

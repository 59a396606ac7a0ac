/*
 * Drives the feedback screen under Robolectric against a StubServer. Filled-in fields are sent
 * when submit is tapped, and the screen closes. Whitespace-only content raises a toast, keeps the
 * screen open and sends nothing. Each test starts a fresh server and resets the MangaApi singleton
 * before building the activity, so the activity's API client is created anew against that test's
 * application and server.
 */
package com.norlerel.reader.activities.account;

import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norlerel.reader.R;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback from the account tab goes to the server; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The StubServer keys its records by request path; both tests read what arrived on this one.
     */
    private static final String PATH = "api/feedback/indexs";
    private StubServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = serve(new StubServer());
        // Each test has a fresh application, so the process-wide instance is dropped.
        resetSingleton(MangaApi.class);
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsContentAndEmail() throws Exception {
        ((EditText) activity.findViewById(R.id.etFeedbackContent)).setText("Pages load slowly");
        ((EditText) activity.findViewById(R.id.etFeedbackEmail)).setText("reader@example.com");
        activity.findViewById(R.id.tvFeedbackSubmit).performClick();

        // The screen finishes as soon as submit is tapped, but the request reaches the server
        // later, so its record is polled with waitFor instead of being read at once.
        assertTrue(activity.isFinishing());
        waitFor("feedback on the server", () -> !server.getRecords(PATH).isEmpty());
        List<String> records = server.getRecords(PATH);
        // Both the content and the email must appear in the first record the server kept.
        assertTrue(records.get(0).contains("Pages load slowly"));
        assertTrue(records.get(0).contains("reader@example.com"));
    }

    @Test
    public void refusesEmptyFeedback() throws Exception {
        ((EditText) activity.findViewById(R.id.etFeedbackContent)).setText("   ");
        activity.findViewById(R.id.tvFeedbackSubmit).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.account_feedback_empty_suggestion), ShadowToast.getTextOfLatestToast());
        // The pause gives a request that ought not to have been sent time to arrive, so the
        // empty-records check below means something.
        Thread.sleep(300);
        assertTrue(server.getRecords(PATH).isEmpty());
    }
}

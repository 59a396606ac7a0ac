/*
 * Checks that the application Robolectric starts is a ReaderApplication whose start-up has set up
 * Fresco. It then inflates a real app layout and gives its cover drawee a URI on a StubServer that
 * runs only for the test. The cover must end up with a controller.
 */
package com.norlerel.reader;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {
    private StubServer server;

    /**
     * A new StubServer is started for each test and stopped in stopServer, so the cover URI always
     * points at a running server.
     */
    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void applicationStartsFrescoAndADraweeInALayoutTakesACoverUri() {
        // This holds for TestReaderApplication, which extends ReaderApplication; Fresco must
        // already be initialized before the layout's drawee is inflated below.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        assertTrue(Fresco.hasBeenInitialized());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View item = View.inflate(activity, R.layout.item_detail_select_source, null);
        activity.setContentView(item);
        SimpleDraweeView cover = (SimpleDraweeView) item.findViewById(R.id.iv_cover);

        cover.setImageURI(Uri.parse(server.getBaseUrl() + "img/cover/1.png"));
        // Runs whatever the URI set posted to the main looper before the controller is checked.
        shadowOf(activity.getMainLooper()).idle();

        // The check ends at the controller being attached and does not wait for the image bytes.
        assertTrue(cover.hasController());
    }
}

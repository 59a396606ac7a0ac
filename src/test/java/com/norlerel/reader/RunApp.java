package com.norlerel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app the way Android starts it, against the server stand-in, and prints the screen it
 * arrives at: mvn -q test -Dtest=RunApp. Robolectric has already created the Application; this
 * plays the host: it opens the launcher activity, runs the main looper, starts each activity and
 * service the app asks for, and prints the visible texts of the activity in front. Not a test:
 * its name keeps surefire from running it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        // Set before any activity opens, so every request the app makes goes to this server.
        ApiConfig.baseUrl = server.getBaseUrl();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = open(launcher);
            // Past the launch countdown, following every screen the app opens, until its texts settle.
            List<String> shown = null;
            // At most 20 s of wall time. Each pass sleeps 500 ms for server and worker threads,
            // then moves the looper's clock on 1 s so timers, like the launch countdown, fire.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Robolectric only records started services, so each is built and started here.
                startServices(app);
                Intent next = shadowOf(front).getNextStartedActivity();
                if (next != null) {
                    front = open(next);
                    // A new screen resets the comparison. It must then show equal texts on two
                    // passes in a row before the loop ends.
                    shown = null;
                } else {
                    List<String> texts = texts(front.getWindow().getDecorView(), new ArrayList<String>());
                    // On timeout the loop just ends and the screen in front is printed as it
                    // stands.
                    if (texts.equals(shown)) {
                        break;
                    }
                    shown = texts;
                }
            }
            System.out.println("==== " + front.getClass().getSimpleName() + " (server stand-in at " + server.getBaseUrl() + ")");
            for (String text : texts(front.getWindow().getDecorView(), new ArrayList<String>())) {
                System.out.println(text);
            }
            System.out.println("====");
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // Needs an explicit intent: its component class is loaded and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static void startServices(Context app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // No flags, start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The texts of the TextViews (and Buttons) that are on screen, in view-tree order. */
    private static List<String> texts(View view, List<String> out) {
        // Hidden views and views with no part on screen are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}

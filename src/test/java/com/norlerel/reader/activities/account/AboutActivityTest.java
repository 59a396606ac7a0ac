/*
 * Starts the about screen under Robolectric and checks that its title and version texts equal the
 * app's string resources, with the version filled in as 1.0.
 */
package com.norlerel.reader.activities.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norlerel.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppVersion() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and bound before the views are read.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(activity.getString(R.string.account_about),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.account_about_version, "1.0"),
                ((TextView) activity.findViewById(R.id.tvAboutVersion)).getText().toString());
    }
}

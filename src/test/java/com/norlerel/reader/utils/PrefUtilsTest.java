package com.norlerel.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings written under one name are read back under the other name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // plain preferences; the app's start-up is not needed
public class PrefUtilsTest {

    @Test
    public void writersAndReadersShareTheirKeys() {
        Context context = RuntimeEnvironment.getApplication();

        // The account token written by login/logout is the one requests send.
        PrefUtils.setUserToken(context, "abc");
        assertEquals("abc", PrefUtils.getToken(context));
        PrefUtils.setUserToken(context, "");
        // An empty token reads back as empty, which is how logout clears it.
        assertEquals("", PrefUtils.getToken(context));

        // The recall time stamped when the reminder is shown is the one MangaService checks.
        long before = System.currentTimeMillis();
        PrefUtils.markRecallShown(context);
        // The stamp is taken after "before", so it is at least that value.
        assertTrue(PrefUtils.getLastRecallTime(context) >= before);
    }
}

/*
 * Three checks, each building one small activity through setup() with the extras its callers pass,
 * then reading its views or state. Nothing here starts a server, so the full-screen ad check
 * covers what happens when no ad arrives.
 */
package com.norlerel.reader.activities;

import static com.norlerel.reader.ServerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlerel.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web page, FAQ and full-screen ad screens open with what their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void webPageLoadsTheUrlUnderTheTitle() {
        // The activity reads the page from the "url" extra and the heading from the "title" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://example.com/saq").putExtra("title", "Questions");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Questions", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The shadow WebView records the URL handed to it without fetching anything, so the check
        // needs no network.
        assertEquals("https://example.com/saq", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void faqShowsTitleAndContent() {
        // The title carries HTML bold tags, while the assertion below expects the bare words, so
        // the title must come out without tags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
                .putExtra("title", "<b>How do I download?</b>").putExtra("content", "Open a manga and tap Download.");
        FAQDetailActivity activity = Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();

        assertEquals("How do I download?", ((TextView) activity.findViewById(R.id.tv_faq_title)).getText().toString());
        assertEquals("Open a manga and tap Download.", ((TextView) activity.findViewById(R.id.tv_faq_content)).getText().toString());
    }

    @Test
    public void fullScreenAdClosesWhenNoAdIsServed() {
        // No extras are passed here. idle() then runs the callbacks queued on the main looper,
        // which let the failed load close the screen before the checks.
        FullScreenADActivity activity = Robolectric.buildActivity(FullScreenADActivity.class).setup().get();
        idle();

        assertTrue(activity.isFinishing());
        // ShadowToast keeps the text of the last toast shown, which is the app's error_load_data
        // string.
        assertEquals(activity.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
    }
}

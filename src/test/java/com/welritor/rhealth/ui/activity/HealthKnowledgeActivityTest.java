/*
 * Checks that, with the debug flag on, the home drawer's row at position 3 starts the knowledge
 * page. The page loads its document into a WebView, and its ProgressBar follows the page's load
 * progress. The test calls the WebChromeClient itself, so the progress values arrive exactly in
 * the order the test gives them.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthKnowledgeActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void theDebugMenuRowOpensThePageWithItsProgressBar() throws Exception {
        // The menu offers the row only in a debug build (a logo row then comes first).
        LibApplication.debug = true;
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = find(find(main, NavigationView.class), ListView.class);
        // A null view is passed with position and id both set to 3, so the drawer's click handling
        // reads only the position.
        menu.performItemClick(null, 3, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthKnowledgeActivity.class.getName(), intent.getComponent().getClassName());

        HealthKnowledgeActivity knowledge = Robolectric.buildActivity(HealthKnowledgeActivity.class, intent).setup().get();
        WebView web = find(knowledge, WebView.class);
        // The shadow WebView records the last URL the activity asked it to load, and nothing is
        // fetched over the network.
        assertEquals("http://docs.health.example/doc/v1/user?p=0", shadowOf(web).getLastLoadedUrl());
        ProgressBar bar = find(knowledge, ProgressBar.class);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // At 40 the bar must be shown and hold 40. At 100 it must be gone. A later 10 must show it
        // again, so reaching 100 once does not hide the bar for good.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}

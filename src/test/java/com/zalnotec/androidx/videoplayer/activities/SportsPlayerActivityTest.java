/*
 * Tests the sports guide reached from the live TV header. The header is awaited until it shows,
 * and its click opens a web page that loads the server's sports path with JavaScript on. A link
 * under that path is handled by the page's own client, which reports the override and loads the
 * link in the same view.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportsPlayerActivityTest extends StandInTest {

    @Test
    public void sportsGuideLoadsTheConfigsPageAndKeepsLinksInside() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        AppRun.waitUntil(() -> live.findViewById(R.id.header_sports) != null
                && live.findViewById(R.id.header_sports).getVisibility() == View.VISIBLE);
        SportsPlayerActivity sports = AppRun.openFrom(live, R.id.header_sports);
        WebView page = sports.findViewById(R.id.wv);
        assertEquals(server.getBaseUrl() + "/sports", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        String link = server.getBaseUrl() + "/sports/201";
        // A true result means the client took the link itself, and the last loaded URL shows it
        // stayed in this WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }
}

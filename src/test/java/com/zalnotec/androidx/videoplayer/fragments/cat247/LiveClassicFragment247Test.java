/*
 * Tests the 24/7 channel list opened from the home tile under dashboard theme L11. The first test
 * covers playing a channel, the full-screen round trip, and the row menu's report, favourite and
 * external-player options. The second checks that the channel filter still lists a category's
 * channels. The third checks that a favourited, played channel shows in the favourites and recent
 * lists and opens in full screen. clickRow and playing come from the full-screen test.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import static com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test.clickRow;
import static com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;


import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelListAdapter;

@RunWith(RobolectricTestRunner.class)
public class LiveClassicFragment247Test extends StandInTest {

    /**
     * Long-clicks the Action Movies row and picks a menu option by its text. The popup is a static
     * field on ChannelListAdapter, so the helper waits until it exists and shows.
     */
    private static void menu(LiveClassicFragment247 list, String option) {
        clickRow(list.channelGrid, "Action Movies 24/7", true);
        AppRun.waitUntil(() -> ChannelListAdapter.popupWindow != null && ChannelListAdapter.popupWindow.isShowing());
        clickRow(ChannelListAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup), option, false);
    }

    @Test
    public void homesListShowsChannelsAndProgrammesPlaysAndItsMenuReportsAndFavourites() {
        // The theme is written before login so that home opens in the layout that has the 24/7
        // tile.
        MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("dashboard_theme", "L11").apply();
        // Every source is reported as 60000 ms long with no preparation delay, so playback starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // home's preview plays
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity247 live = AppRun.openFrom(home, R.id.ll_24_7channel);
        LiveClassicFragment247 list = (LiveClassicFragment247) live.currentFragment;
        // The category holds two channels, and the first one, 601, plays as soon as the list
        // opens.
        AppRun.waitUntil(() -> list.channelGrid.getAdapter() != null && list.channelGrid.getAdapter().getItemCount() == 2);
        assertEquals("24/7 Movies", list.categoryNameText.getText().toString());
        assertTrue(playing(live).endsWith("/live/demo/demo123/601.ts"));
        AppRun.waitUntil(() -> list.currentEpgNameText.getText().length() > 0);

        // A first click on the row switches playback to channel 602 and loads its programme name.
        clickRow(list.channelGrid, "Action Movies 24/7", false);
        assertTrue(playing(live).endsWith("/602.ts"));
        AppRun.waitUntil(() -> "Road Fury".equals(list.currentEpgNameText.getText().toString()));
        assertEquals("Action Movies 24/7", list.channelNameText.getText().toString());
        // A second click on the row that is already playing opens the full-screen fragment.
        clickRow(list.channelGrid, "Action Movies 24/7", false);
        AppRun.waitUntil(() -> live.currentFragment instanceof LiveFullScreenFragment247);
        AppRun.waitUntil(() -> { // back closes the full screen's overlay, then returns to the list
            if (live.currentFragment instanceof LiveFullScreenFragment247) {
                // Back is pressed again on each check while full screen remains, because the first
                // press only hides the overlay.
                live.onBackPressedCompat();
            }
            return live.currentFragment instanceof LiveClassicFragment247 && live.currentFragment.getView() != null;
        });
        // Returning to the list must neither close the activity nor change the playing channel.
        assertTrue(!live.isFinishing() && playing(live).endsWith("/602.ts"));

        // A new list fragment is shown after returning, so its grid is awaited again before the
        // menu is used.
        LiveClassicFragment247 again = (LiveClassicFragment247) live.currentFragment;
        AppRun.waitUntil(() -> again.channelGrid.getAdapter() != null && again.channelGrid.getAdapter().getItemCount() == 2);
        menu(again, "Report channel");
        AppRun.waitUntil(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        menu(again, "Add to favourites");
        // Index 1 is the Action Movies channel, and its stored model must now be marked favourite.
        AppRun.waitUntil(() -> AppDatabase.getInstance(live).getChannels(live.connectionInfo.getUid(), "24/7 Movies").get(1).getLiveTVModel().isFavourite());

        ExternalPlayerModel player = new ExternalPlayerModel(); // a player app opens the channel's live stream
        player.setPlayer_package_name("org.example.player");
        // A player row in the database makes the menu offer its package name as an option.
        AppDatabase.getInstance(live).insertPlayer(player);
        menu(again, "org.example.player");
        // Choosing that option starts an activity whose data is the channel's .ts live address.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/602.ts", shadowOf(live).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheChannelFilterOnACategoryStillListsItsChannels() {
        MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("dashboard_theme", "L11").putBoolean("channel_filter", true).apply();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LiveTVActivity247 live = AppRun.openFrom(AppRun.open(AppRun.loginDemo(server)), R.id.ll_24_7channel);
        LiveClassicFragment247 list = (LiveClassicFragment247) live.currentFragment;
        AppRun.waitUntil(() -> list.channelGrid.getAdapter() != null && list.channelGrid.getAdapter().getItemCount() == 2);
        assertEquals("24/7 Movies", list.categoryNameText.getText().toString());
    }

    @Test
    public void aFavouritedAndPlayedChannelIsListedInFavouritesAndRecentAndOpensFullScreen() {
        MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("dashboard_theme", "L11").apply();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity247 live = AppRun.openFrom(home, R.id.ll_24_7channel);
        LiveClassicFragment247 list = (LiveClassicFragment247) live.currentFragment;
        AppRun.waitUntil(() -> list.channelGrid.getAdapter() != null && list.channelGrid.getAdapter().getItemCount() == 2);
        clickRow(list.channelGrid, "Action Movies 24/7", false);
        // The channel is played first, then favourited, so it appears in both the favourites list
        // and the recent list.
        menu(list, "Add to favourites");
        long uid = live.connectionInfo.getUid();
        AppRun.waitUntil(() -> AppDatabase.getInstance(live).getChannels(uid, "24/7 Movies").get(1).getLiveTVModel().isFavourite());

        // The favourites tile and the recent tile go through the same checks.
        for (int tile : new int[]{R.id.ll_favourite, R.id.ll_recent}) {
            UniversalSearchHistoryLiveActivity listed = AppRun.openFrom(home, tile);
            // The first page's fragment creates its view after the pager exists, so both are
            // awaited before looking up the rows.
            AppRun.waitUntil(() -> listed.pagerAdapter != null && listed.pagerAdapter.getFragment(0).getView() != null);
            RecyclerView rows = listed.pagerAdapter.getFragment(0).getView().findViewById(R.id.recycler_items);
            assertEquals("24/7 Channels", listed.pagerAdapter.getPageTitle(0));
            clickRow(rows, "Action Movies 24/7", false);
            // Only the one channel is listed, under the "24/7 Channels" page.
            assertEquals(1, rows.getChildCount());
            // Tapping the row starts LiveTVActivity247 directly in full screen.
            LiveTVActivity247 full = AppRun.open(shadowOf(listed).getNextStartedActivity());
            assertTrue(full.currentFragment instanceof LiveFullScreenFragment247);
            // The player only has a media item after it starts, so the test waits before checking
            // that it plays 602.
            AppRun.waitUntil(() -> full.exoPlayer != null && full.exoPlayer.getCurrentMediaItem() != null);
            assertTrue(playing(full).endsWith("/602.ts"));
        }
    }
}

/*
 * Tests the theme stored as "L17", which previews a live channel in an inline player. A MediaInfo
 * provider lets ShadowMediaPlayer prepare any source. The test waits until the fragment's player
 * has started, then clicks the player to open the full-screen view. It checks that the preview
 * plays the same channel's live stream address, then checks the tiles and logout.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DashboardSevenTeenFragmentTest extends StandInTest {

    @Test
    public void seventeenHomePreviewsTheFirstChannelAndOpensEachTile() {
        // Every data source is given a 1000 ms duration and a preparation delay of 0, so the
        // preview player can prepare and reach STARTED without a real stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent opensHome = AppRun.loginDemo(server);
        // Stored after the login intent is built and before home opens, so the dashboard picks the
        // seventeen-theme fragment.
        MyApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putString("dashboard_theme", "L17").commit();
        DashBoardActivity home = AppRun.open(opensHome);
        assertTrue(home.currentFragment instanceof DashboardSevenTeenFragment);
        TextView expiry = home.findViewById(R.id.tv_expire_date);
        AppRun.waitUntil(() -> expiry.getText().length() > 0);
        assertTrue(expiry.getText().toString().endsWith("Jun 2030"));
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) home.findViewById(R.id.txttickertext)).getText().toString());

        DashboardSevenTeenFragment theme = (DashboardSevenTeenFragment) home.currentFragment;
        // The fragment creates mediaPlayer later, so the null check must come first; polling stops
        // once the shadow reports STARTED.
        AppRun.waitUntil(() -> theme.mediaPlayer != null && shadowOf(theme.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        home.findViewById(R.id.fl_player).performClick();
        Intent fullScreen = shadowOf(home).getNextStartedActivity();
        // Clicking the inline player starts full screen with media type "live_fullscreen" and the
        // channel being previewed.
        assertEquals("live_fullscreen", fullScreen.getStringExtra("media_type"));
        LiveChannelModel channel = ((LiveChannelWithEpgModel) fullScreen.getParcelableExtra("currentPlayingChannel")).getLiveTVModel();
        // Rebuilds the expected address as domain + "/live/demo/demo123/" + stream id + ".ts"; for
        // stream id 7 it ends in "/7.ts".
        String url = DashBoardActivity.connectionInfo.getDomain_url() + "/live/demo/demo123/" + channel.getStream_id() + ".ts";
        // toDataSource wraps the string the same way the shadow records setDataSource, so equal
        // URLs compare equal.
        assertEquals(DataSource.toDataSource(url), shadowOf(theme.mediaPlayer).getDataSource());

        // This list has no live TV or movies tile; it starts with series.
        HomeThemes.checkTiles(home, R.id.ll_series, CategoryListActivity.class, R.id.ll_epg, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class, R.id.ll_recording, SettingsFragmentActivity.class,
                R.id.ll_vpn, SettingsFragmentActivity.class, R.id.ll_account, SettingsFragmentActivity.class, R.id.iv_reminder_list, RemainderListActivity.class, R.id.ivNotification, AnnouncementActivity.class);

        // Logout goes through the latest dialog's positive button and must lead to the login
        // options screen.
        home.findViewById(R.id.iv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewTVLoginOptionActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
    }
}

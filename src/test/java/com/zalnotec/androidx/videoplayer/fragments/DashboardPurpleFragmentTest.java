/*
 * Tests the theme stored as "LPurple" and the account refresh behind it. Before home opens, the
 * stored connection's expiry is set to 0. The test then waits until the database holds the expiry
 * the server reports, which shows home refreshed the account. It then checks that the upgrade tile
 * opens the purchase page in its unbought state, that home keeps its fragment, and that the
 * header, tiles and logout work.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardPurpleFragmentTest extends StandInTest {

    @Test
    public void purpleHomeRefreshesTheAccountFromTheServerAndOpensEachTile() {
        Intent opensHome = AppRun.loginDemo(server);
        MyApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putString("dashboard_theme", "LPurple").commit();
        // The connection in the opening intent is changed and then stored with updateConnection,
        // so the database record home reads starts with an expiry of 0.
        ConnectionInfoModel connection = opensHome.getParcelableExtra("connectionInfoModel");
        connection.setExpire_date(0);
        AppDatabase.getInstance(MyApplication.getInstance()).updateConnection(connection);
        DashBoardActivity home = AppRun.open(opensHome);
        // The expiry started at 0, so reaching the server's value in the database can only come
        // from home's refresh; polling waits for that background write.
        AppRun.waitUntil(() -> AppDatabase.getInstance(home).getConnectionById(connection.getUid()).getExpire_date() == 1909008000L);
        // The config offers in-app subscription: the upgrade tile opens the premium page, which the billing stand-in answers unpaid.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_upgrade_to_premium).getVisibility());
        // The screen opened from the upgrade tile is a SettingsFragmentActivity whose current
        // fragment is a PurchaseFragment.
        SettingsFragmentActivity premium = AppRun.openFrom(home, R.id.ll_upgrade_to_premium);
        assertEquals("Premium not bought", ((PurchaseFragment) premium.currentFragment).statusText.getText().toString());
        // Opening the premium page must not replace home's theme fragment.
        assertTrue(home.currentFragment instanceof DashboardPurpleFragment);
        TextView expiry = home.findViewById(R.id.tv_expire_date);
        // The refreshed expiry reaches the header asynchronously, so the test waits for non-empty
        // text.
        AppRun.waitUntil(() -> expiry.getText().length() > 0);
        assertTrue(expiry.getText().toString().endsWith("Jun 2030"));
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) home.findViewById(R.id.txttickertext)).getText().toString());

        // This theme's list includes series, recent and search but has no movies or favourite
        // tile.
        HomeThemes.checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_series, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_recent, UniversalSearchHistoryLiveActivity.class, R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_vpn, SettingsFragmentActivity.class, R.id.iv_reminder_list, RemainderListActivity.class, R.id.ivNotification, AnnouncementActivity.class);

        // Logout goes through the confirmation dialog's positive button.
        home.findViewById(R.id.iv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewTVLoginOptionActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
    }
}

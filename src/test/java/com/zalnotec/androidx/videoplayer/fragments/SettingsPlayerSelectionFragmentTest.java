/*
 * Drives one external player app from first sight to removal, across the settings and movie
 * screens. A ResolveInfo is registered for a video ACTION_VIEW intent so the add-player list can
 * show that app. The test adds it, picks it as the movie player, checks that the play button of a
 * movie starts an intent for that package, and then deletes it. It expects the movie-player
 * preference to fall back to RequestNames.NONE. clickItem does all four list clicks.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MoviesTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.RequestNames;

@RunWith(RobolectricTestRunner.class)
public class SettingsPlayerSelectionFragmentTest extends StandInTest {
    /**
     * One package name serves as the resolved activity's package and as the value expected in the
     * database, the stored preference and the label.
     */
    private static final String PLAYER = "org.example.videoplayer";

    /** Clicks an item of a list once it shows (measured, when it is a popup's). */
    private static void clickItem(RecyclerView list, int position, boolean longClick) {
        // The wait ensures the adapter is bound and holds the row before the list is laid out, so
        // the position checked later exists.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // A RecyclerView only creates view holders for children it has laid out, and a popup's
        // list is not laid out on its own here. The exact width of 600 and a height of at most
        // 2000 make it lay out its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        // A row that did not fit in the 2000-pixel layout has no holder, so this lookup would
        // return null and the call would fail.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (longClick) item.performLongClick(); else item.performClick();
    }

    @Test
    public void addsAnInstalledPlayerPicksItForMoviesAMovieOpensInItAndRemovesIt() {
        // The activity's package, class name and label are what the package manager returns when
        // it is queried with the same view intent for video, which is how the add list finds the
        // player.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = PLAYER;
        app.activityInfo.name = PLAYER + ".Play";
        app.nonLocalizedLabel = "Example Player";
        shadowOf(MyApplication.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://"), "video/*"), app);
        // Logs into the demo account, opens the home screen, and opens settings from it, so the
        // movie screens later come from the same home.
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        SettingListActivity settings = SettingListActivityTest.openSettings(home);

        SettingsFragmentActivity selection = AppRun.open(SettingListActivityTest.clickTile(settings, "Player selection"));
        SettingsFragmentActivity add = AppRun.openFrom(selection, R.id.btn_add_player);
        // Row 0 is the registered player. Picking it is expected to store it and close the add
        // screen.
        clickItem(add.findViewById(R.id.recycler_external_player), 0, false);
        AppRun.waitUntil(add::isFinishing);
        assertEquals(PLAYER, AppDatabase.getInstance(add).getExternalPlayers().get(0).getPlayer_package_name());

        selection.findViewById(R.id.ps_tv_movie).performClick();
        // The popup is only created by the click above, so the test waits for the field to be set
        // before reading its content.
        AppRun.waitUntil(() -> ((SettingsPlayerSelectionFragment) selection.currentFragment).popupWindow != null);
        View popup = ((SettingsPlayerSelectionFragment) selection.currentFragment).popupWindow.getContentView();
        // The test expects the added player at position 3, after the entries that precede it in
        // the popup.
        clickItem(popup.findViewById(R.id.recycler_popup), 3, false);
        assertEquals(PLAYER, MyApplication.getInstance().getPrefManager().getVodPlayerPackage());
        // Both the stored preference and the label show the package name, not the label "Example
        // Player".
        assertEquals(PLAYER, ((TextView) selection.findViewById(R.id.ps_tv_movie)).getText().toString());

        // Opens movie category 1 from home and taps its first poster, which leads to the details
        // screen below.
        MovieSeriesActivity movies = MoviesTest.openCategory(home, R.id.ll_movies, 1);
        ((RecyclerView) movies.findViewById(R.id.recycler_vod)).getChildAt(0).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(movies).getNextStartedActivity());
        // The play button is only tapped once the details layout has become visible.
        AppRun.waitUntil(() -> details.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_btn_play).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PLAYER, play.getPackage());
        // The stream address is the served base URL plus the account path and stream id 403 with
        // an .mp4 extension.
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/403.mp4", play.getDataString());

        SettingsFragmentActivity players = AppRun.open(SettingListActivityTest.clickTile(settings, "External players"));
        // A long click on the only row opens its popup menu, and item 0 of that menu removes the
        // player.
        clickItem(players.findViewById(R.id.recycler_external_player), 0, true);
        View menu = ((SettingAddExternalPlayerFragment) players.currentFragment).popupWindow.getContentView();
        clickItem(menu.findViewById(R.id.recycler_popup), 0, false);
        // The wait needs both conditions: the row gone from the database and the empty-list view
        // shown.
        AppRun.waitUntil(() -> AppDatabase.getInstance(players).getExternalPlayers().isEmpty()
                && players.findViewById(R.id.linear_no_external_player_added).getVisibility() == View.VISIBLE);
        // Removing the player that was chosen for movies resets that choice.
        assertEquals(RequestNames.NONE, MyApplication.getInstance().getPrefManager().getVodPlayerPackage());
    }
}

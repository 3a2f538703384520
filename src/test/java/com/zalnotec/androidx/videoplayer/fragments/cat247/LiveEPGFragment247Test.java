/*
 * Robolectric test that signs in a demo account, opens the guide for the "24/7 Movies" category
 * and checks what it shows and does. The programme helper finds a cell by exact title in one
 * channel row. The option helper waits for the guide's popup menu and clicks an entry through
 * clickRow. The single test is one ordered script: later steps rely on state left by earlier ones,
 * such as which channel is playing.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import static com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test.clickRow;
import static com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveEPGFragment247Test extends StandInTest {

    /** The programme cell with this title in the channel's row. */
    private static View programme(LiveEPGFragment247 guide, int row, String title) {
        LinearLayout programmes = guide.epgView.programmeRow(row);
        for (int i = 0; i < programmes.getChildCount(); i++) {
            // Only TextView children are compared, and the whole text must equal the title; the
            // first match in the row wins.
            if (programmes.getChildAt(i) instanceof TextView && title.equals(((TextView) programmes.getChildAt(i)).getText().toString())) {
                return programmes.getChildAt(i);
            }
        }
        // Failing here instead of returning null lets callers chain performClick directly.
        throw new AssertionError("no programme " + title);
    }

    private static void option(LiveEPGFragment247 guide, String choice) {
        // The menu appears only after the click has been handled, so the popupWindow field is
        // polled until it exists and is showing.
        AppRun.waitUntil(() -> guide.popupWindow != null && guide.popupWindow.isShowing());
        clickRow(guide.popupWindow.getContentView().findViewById(R.id.recycler_popup), choice, false);
    }

    @Test
    public void guideOfA247CategoryShowsChannelsWithProgrammesPlaysAndItsMenuFavouritesAndReminds() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        android.app.Activity categories = AppRun.openFrom(home, R.id.ll_epg);
        ListView list = categories.findViewById(R.id.list_categories);
        // The category list fills asynchronously, and getPosition would return -1 on an empty
        // adapter.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int position = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("24/7 Movies");
        list.performItemClick(null, position, 0);
        // Under Robolectric the click only records the intent, so it is taken from the shadow and
        // launched explicitly.
        LiveTVActivity247 live = AppRun.open(shadowOf(categories).getNextStartedActivity());
        LiveEPGFragment247 guide = (LiveEPGFragment247) live.currentFragment;
        // Two children match the two channels used below as rows 0 and 1; checking earlier would
        // race the guide's loading.
        AppRun.waitUntil(() -> guide.epgView.getVisibility() == View.VISIBLE && ((LinearLayout) guide.epgView.getChildAt(0)).getChildCount() == 2);
        assertEquals("24/7 Movies", guide.groupNameText.getText().toString());
        // The lookup is itself the assertion, because programme throws when the title is absent.
        programme(guide, 0, "Midnight Express Train");

        programme(guide, 1, "Road Fury").performClick();
        assertTrue(playing(live).endsWith("/live/demo/demo123/602.ts"));
        assertEquals("Road Fury", guide.programmeTitleText.getText().toString());

        programme(guide, 1, "Road Fury").performLongClick();
        option(guide, live.getString(R.string.str_add_to_favourite));
        // Favourites are written in the background, so the database is polled; index 1 is the
        // category's second channel, shown in row 1.
        AppRun.waitUntil(() -> AppDatabase.getInstance(live).getChannels(live.connectionInfo.getUid(), "24/7 Movies").get(1).getLiveTVModel().isFavourite());

        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        programme(guide, 0, "The Long Goodbye Waltz").performLongClick();
        option(guide, live.getString(R.string.add_to_remainder));
        AppRun.waitUntil(() -> !AppDatabase.getInstance(live).getAll().isEmpty());
        // The reminder stores its channel's name, which shows that row 0 is Classic Movies 24/7.
        assertEquals("Classic Movies 24/7", AppDatabase.getInstance(live).getAll().get(0).getName());

        programme(guide, 1, "Road Fury").performClick(); // the playing channel's programme: its menu
        // Choosing play swaps the guide for the full-screen fragment on the channel already
        // playing.
        option(guide, live.getString(R.string.longpressed_popup_play));
        AppRun.waitUntil(() -> live.currentFragment instanceof LiveFullScreenFragment247);
        assertTrue(playing(live).endsWith("/602.ts"));
    }
}

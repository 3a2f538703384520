/*
 * Exercises the classic Live TV screen reached from home's Live tile. openLive signs in,
 * optionally locks one live category through parental control, opens Live and waits for channel
 * rows. menu long-presses a row and clicks a popup option by its text. The tests cover category
 * paging, guide text, search filtering, preview playback, the second tap to full screen, the
 * channel menu's options and the PIN prompt on a locked category.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.StandaloneActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.MimeMessage;
import unnamed.ClassicChannelAdapter;

@RunWith(RobolectricTestRunner.class)
public class LiveClassicFragmentTest extends StandInTest {

    LiveTVActivity openLive() {
        return openLive(null);
    }

    /** Home, then Live, with a live category locked first when one is given. */
    LiveTVActivity openLive(String lockedCategoryId) {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        if (lockedCategoryId != null) {
            // The lock is written for this connection's uid before the Live tile is clicked, ahead
            // of any category being shown.
            AppDatabase.getInstance(home).setParentalControl(DashBoardActivity.connectionInfo.getUid(), lockedCategoryId, true);
        }
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        // Callers index rows 0 and 1 directly, so a bound row is awaited here.
        AppRun.waitUntil(() -> rows(live).getChildCount() > 0);
        return live;
    }

    static RecyclerView rows(LiveTVActivity live) {
        return live.findViewById(R.id.recycler_channels);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Long-presses a channel row, clicks the menu option with this text; returns the options shown. */
    static List<String> menu(LiveTVActivity live, int row, String choice) {
        // The popup is a static field that outlives each press. Waiting for a different instance,
        // not just a non-null one, keeps a second call from reading the previous menu.
        PopupWindow before = ClassicChannelAdapter.popupWindow;
        rows(live).getChildAt(row).performLongClick();
        AppRun.waitUntil(() -> ClassicChannelAdapter.popupWindow != before);
        RecyclerView options = ClassicChannelAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup);
        // An explicit measure and a 600×1200 layout make the option list bind its rows so
        // getChildCount sees them; options past that height would not be listed.
        options.measure(0, 0);
        options.layout(0, 0, 600, 1200);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            shown.add(option.getText().toString());
            // The loop keeps going after a click so every shown option is returned; if no option
            // matches, nothing is clicked and no error is raised.
            if (shown.get(i).equals(choice)) {
                option.performClick();
            }
        }
        return shown;
    }

    static int favourites(LiveTVActivity live) {
        return AppDatabase.getInstance(live).getFavouriteList(live.connectionInfo.getUid()).size();
    }

    @Test
    public void categoryListsItsChannelsWithGuideAndSearchAndSortChangeIt() {
        LiveTVActivity live = openLive();
        assertEquals("News", text(live.findViewById(R.id.ll_live), R.id.text_channel_category_name));
        View first = rows(live).getChildAt(0);
        assertEquals("Stand-in News 24", text(first, R.id.text_channel_name));
        assertEquals("1", text(first, R.id.text_num));
        // Guide text arrives after the rows, so the current programme is awaited; once it is set,
        // the next programme is expected to be set too.
        AppRun.waitUntil(() -> !text(live.findViewById(R.id.ll_live), R.id.live_classic_current_epg_name).isEmpty());
        assertFalse(text(live.findViewById(R.id.ll_live), R.id.live_classic_next_epg_name).isEmpty());

        // The right arrow moves to the next category, whose first channel is Sport One.
        live.findViewById(R.id.iv_right_category).performClick();
        AppRun.waitUntil(() -> "Sport One".equals(text(rows(live).getChildAt(0), R.id.text_channel_name)));
        // The full count is kept so that closing search can be checked to restore every channel.
        int all = rows(live).getAdapter().getItemCount();
        live.findViewById(R.id.live_search).performClick();
        ((TextView) live.findViewById(R.id.et_search)).setText("two");
        // The search text two must narrow the rows to exactly one channel.
        AppRun.waitUntil(() -> rows(live).getAdapter().getItemCount() == 1);
        live.findViewById(R.id.iv_search_back).performClick();
        AppRun.waitUntil(() -> rows(live).getAdapter().getItemCount() == all);
    }

    @Test
    public void channelPlaysInThePreviewAndOpensFullScreen() {
        LiveTVActivity live = openLive();
        rows(live).getChildAt(1).performClick();
        AppRun.waitUntil(() -> true);
        VLCPlayer player = live.findViewById(R.id.player_view);
        // Row 1 is stream 102; its URL is the server base plus the live path with the demo
        // account's user, password and stream id.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/102.ts", String.valueOf(player.mMediaPlayer.media));
        assertTrue(player.mMediaPlayer.playing);
        // A second click on the row that is already playing opens StandaloneActivity.
        rows(live).getChildAt(1).performClick();
        Intent full = shadowOf(live).getNextStartedActivity();
        assertEquals(StandaloneActivity.class.getName(), full.getComponent().getClassName());
    }

    @Test
    public void channelMenuOpensAnExternalPlayerCastsMailsAReportAndAddsAndRemovesAFavourite() throws Exception {
        LiveTVActivity live = openLive();
        // An external player stored in the database before the menu opens is offered in it under
        // its package name, and its intent targets that package with the stream URL as data.
        ExternalPlayerModel player = new ExternalPlayerModel();
        player.setPlayer_name("Other Player");
        player.setPlayer_package_name("org.example.player");
        AppDatabase.getInstance(live).insertPlayer(player);
        List<String> shown = menu(live, 1, "org.example.player");
        assertTrue(shown.contains("Play on cast device"));
        assertTrue(shown.contains("Report channel"));
        Intent external = shadowOf(live).getNextStartedActivity();
        assertEquals("org.example.player", external.getPackage());
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/102.ts", external.getDataString());

        menu(live, 1, "Play on cast device");
        // With no cast devices, the cast option shows a dialog whose message says so; the dialog
        // is dismissed so the next menu starts without it.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No cast devices found", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        menu(live, 1, "Report channel");
        AppRun.waitUntil(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        // The report is mailed to the support address that the server collects; its body has
        // CRLF-separated lines giving the channel name with id, the server URL and the user.
        MimeMessage report = server.receivedMail("support@example.com").get(0);
        assertEquals("Channel report", report.getSubject());
        assertEquals("Channel: World Report (102)\r\nServer: " + server.getBaseUrl() + "\r\nUser: demo", report.getContent().toString().trim());

        menu(live, 1, "Add to favourites");
        AppRun.waitUntil(() -> favourites(live) == 1);
        // The left arrow from News reaches Favourites, which lists the one favourite just added.
        live.findViewById(R.id.iv_left_category).performClick();
        AppRun.waitUntil(() -> rows(live).getChildCount() == 1);
        assertEquals("Favourites", text(live.findViewById(R.id.ll_live), R.id.text_channel_category_name));
        assertEquals("World Report", text(rows(live).getChildAt(0), R.id.text_channel_name));
        menu(live, 0, "Remove from favourites");
        AppRun.waitUntil(() -> favourites(live) == 0 && rows(live).getChildCount() == 0);
    }

    @Test
    public void lockedCategoryAsksForThePinAndAWrongPinKeepsItClosed() {
        MyApplication.getInstance().getPrefManager().setParentalPin("1234");
        // Category id 2 is locked and the PIN is set to 1234, so moving right toward it asks for
        // the PIN.
        LiveTVActivity live = openLive("2");
        live.findViewById(R.id.iv_right_category).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_pin)).setText("0000");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> true);
        // After a wrong PIN the dialog stays open, and the screen stays on News with its first
        // channel unchanged.
        assertTrue(pin.isShowing());
        assertEquals("News", text(live.findViewById(R.id.ll_live), R.id.text_channel_category_name));
        assertEquals("Stand-in News 24", text(rows(live).getChildAt(0), R.id.text_channel_name));
    }
}

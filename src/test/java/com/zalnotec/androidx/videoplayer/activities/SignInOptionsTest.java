/*
 * Tests the sign-in option screens on a phone and on a television. The helpers option and labels
 * poll until the RecyclerView has an adapter with enough rows, then read a view holder or the
 * labels from the adapter's current list. The phone test opens the playlist options, checks that
 * each of the first three starts playlist login with its login type, and checks that back shows an
 * exit dialog. The TV tests check which options are offered before and after a playlist is stored,
 * and that back asks for the parental PIN while one is set.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.NewLoginOptionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.NewTvLoginOptionAdapter;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SignInOptionsTest extends StandInTest {

    private static RecyclerView.ViewHolder option(RecyclerView list, int position) {
        // Both the item count and a bound view holder are awaited, since a row can exist in the
        // adapter before it has a view.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static List<String> labels(RecyclerView list) {
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> labels = new ArrayList<>();
        // The labels are read from the adapter's list, so rows that are not laid out still count.
        for (NewLoginOptionModel option : ((NewTvLoginOptionAdapter) list.getAdapter()).getCurrentList()) {
            labels.add(option.getLabel());
        }
        return labels;
    }

    @Test
    public void phoneOptionsOpenEachPlaylistLoginAndBackAsksBeforeExit() {
        NewTVLoginOptionActivity signIn = AppRun.startToSignIn(server);
        option(signIn.findViewById(R.id.rvChooseOption), 0).itemView.performClick();
        PlaylistLoginOptionActivity playlists = AppRun.open(shadowOf(signIn).getNextStartedActivity());
        RecyclerView list = playlists.findViewById(R.id.rvChooseOption);
        // Options are checked in order: position 0 must start M3U login, 1 Xstream and 2 One
        // Stream.
        int[] types = {SessionManager.LOGIN_M3U, SessionManager.LOGIN_XSTREAM, SessionManager.LOGIN_ONE_STREAM};
        for (int i = 0; i < types.length; i++) {
            option(list, i).itemView.performClick();
            Intent login = shadowOf(playlists).getNextStartedActivity();
            assertEquals(PlaylistLoginActivity.class.getName(), login.getComponent().getClassName());
            // A missing extra reads as 0.
            assertEquals(types[i], login.getIntExtra(SessionManager.EXTRA_LOGIN_TYPE, 0));
        }

        playlists.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the positive button has made the screen finish.
        AppRun.waitUntil(playlists::isFinishing);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvListsTheOptionsTheConfigAndPlaylistsAllow() {
        NewTVLoginOptionActivity signIn = AppRun.startToSignIn(server);
        RecyclerView grid = signIn.findViewById(R.id.hgvChooseOption);
        // With no stored playlist, the TV grid offers three options.
        assertEquals(List.of("Add playlist", "Login", "Login with code"), labels(grid));

        ConnectionInfoModel playlist = new ConnectionInfoModel();
        playlist.setFriendly_name("Home");
        AppDatabase.getInstance(signIn).insertConnection(playlist);
        // A new screen is opened so that the option list is built again after the insert.
        NewTVLoginOptionActivity again = AppRun.open(new Intent(signIn, NewTVLoginOptionActivity.class));
        // Once a playlist is stored, Login is no longer offered.
        assertEquals(List.of("Add playlist", "Login with code"), labels(again.findViewById(R.id.hgvChooseOption)));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvBackAsksForThePinWhileLocked() {
        // With a PIN set, back opens a PIN dialog instead of leaving.
        MyApplication.getInstance().getPrefManager().setParentalPin("1234");
        NewTVLoginOptionActivity signIn = AppRun.startToSignIn(server);
        signIn.getOnBackPressedDispatcher().onBackPressed();
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText input = pin.findViewById(R.id.et_pin);
        assertNotNull(input);
        input.setText("0000");
        ((AlertDialog) pin).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong PIN keeps the screen open and puts an error on the field.
        assertFalse(signIn.isFinishing());
        assertEquals("Wrong PIN", String.valueOf(input.getError()));
        input.setText("1234");
        ((AlertDialog) pin).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(signIn.isFinishing());

        // After the PIN is reset, a new screen finishes on the first back press with no dialog.
        MyApplication.getInstance().getPrefManager().setParentalPin("");
        NewTVLoginOptionActivity unlocked = AppRun.open(new Intent(signIn, NewTVLoginOptionActivity.class));
        unlocked.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(unlocked.isFinishing());
    }
}

/*
 * Checks creating, editing and choosing profiles for a stored connection. setUp stores a default
 * portal connection, so the start flow opens the profile chooser. The add and edit screens are
 * started for a result and their intents are kept, so the test can pass RESULT_OK back to the
 * chooser through receiveResult. waitForList then polls the chooser until its rows match the given
 * names in order. Profiles are read back from AppDatabase by the connection's uid.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.VerticalGridView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ProfileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends StandInTest {
    private AppDatabase database;
    private ConnectionInfoModel connection;

    /** A default connection is stored, so the start opens its profiles. */
    @Before
    public void setUp() {
        database = AppDatabase.getInstance(MyApplication.getInstance());
        connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setType("portal");
        connection.setIs_default_login_profile(true);
        database.insertConnection(connection);
    }

    private ChooseProfileActivity start() {
        return AppRun.startToSignIn(server);
    }

    /**
     * Holds the intent of the last add screen, so its result can be passed back to the chooser.
     */
    private Intent addIntent;

    private AddProfileActivity openAdd(ChooseProfileActivity choose) {
        choose.findViewById(R.id.btn_add_profile).performClick();
        // The add screen is started for a result, and its intent is kept in addIntent.
        addIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        return AppRun.open(addIntent);
    }

    private static void save(AddProfileActivity add, String name) {
        ((EditText) add.findViewById(R.id.etProfileName)).setText(name);
        add.findViewById(R.id.btnSave).performClick();
    }

    private static void waitForList(ChooseProfileActivity choose, String... names) {
        ListView list = choose.findViewById(R.id.list_profiles);
        AppRun.waitUntil(() -> {
            // Fails while the adapter is missing or its count differs from the number of names.
            if (list.getAdapter() == null || list.getAdapter().getCount() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                // Each row is compared to the expected name in order; a default profile reads like
                // Dad (default).
                if (!names[i].equals(list.getAdapter().getItem(i))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void createAProfileWithPinAvatarAndDefault() {
        ChooseProfileActivity choose = start();
        AddProfileActivity add = openAdd(choose);
        // An empty name is refused with an error on the name field.
        save(add, "");
        assertEquals("Enter a name", String.valueOf(((EditText) add.findViewById(R.id.etProfileName)).getError()));

        ((CheckBox) add.findViewById(R.id.checkboxProfilePin)).setChecked(true);
        // Checking the PIN box opens a PIN dialog straight away.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.etPin)).setText("12");
        pin.findViewById(R.id.btnOk).performClick();
        // A two-digit PIN is refused and the dialog stays open, while the four-digit one below is
        // accepted.
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.etPin)).setText("1234");
        pin.findViewById(R.id.btnOk).performClick();

        add.findViewById(R.id.btnChooseAvatar).performClick();
        VerticalGridView avatars = ShadowDialog.getLatestDialog().findViewById(R.id.vgvAvatarCategories);
        // Waits until the first avatar category row is bound, then clicks its first avatar.
        AppRun.waitUntil(() -> avatars.findViewHolderForAdapterPosition(0) != null);
        ((LinearLayout) avatars.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_avatars))
                .getChildAt(0).performClick();
        ((CheckBox) add.findViewById(R.id.checkboxDefaultProfile)).setChecked(true);
        save(add, "Dad");
        // Saving finishes the add screen with RESULT_OK.
        AppRun.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ProfileModel stored = database.getProfiles(connection.getUid()).get(0);
        assertEquals("1234", stored.getPin());
        assertTrue(stored.isDefault());
        // The chosen avatar's address points at the server's avatar images.
        assertTrue(stored.getAvatarUrl().startsWith(server.getBaseUrl() + "/avatars/img/"));

        // The result is passed back to the chooser by hand with the kept intent, and the chooser
        // then reloads its list.
        shadowOf(choose).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForList(choose, "Dad (default)");
        AddProfileActivity again = openAdd(choose);
        // The name check ignores case, so dad clashes with Dad.
        save(again, "dad");
        assertEquals("A profile with this name already exists",
                String.valueOf(((EditText) again.findViewById(R.id.etProfileName)).getError()));
    }

    @Test
    public void editAProfileThenChooseItWithItsPin() {
        ProfileModel profile = new ProfileModel();
        profile.setConnectionId(connection.getUid());
        profile.setName("Mum");
        profile.setPin("4321");
        database.saveProfile(profile);
        ChooseProfileActivity choose = start();
        waitForList(choose, "Mum");
        ListView list = choose.findViewById(R.id.list_profiles);
        // The long-click listener is called directly, with no row view, to open the edit screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent editIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        AddProfileActivity edit = AppRun.open(editIntent);
        assertEquals("Mum", ((EditText) edit.findViewById(R.id.etProfileName)).getText().toString());
        // A profile with a PIN opens with the PIN box checked.
        assertTrue(((CheckBox) edit.findViewById(R.id.checkboxProfilePin)).isChecked());
        save(edit, "Mother");
        AppRun.waitUntil(edit::isFinishing);
        List<ProfileModel> profiles = database.getProfiles(connection.getUid());
        assertEquals(1, profiles.size());
        assertEquals("Mother", profiles.get(0).getName());
        // Renaming keeps the same single row and its PIN.
        assertEquals("4321", profiles.get(0).getPin());

        shadowOf(choose).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitForList(choose, "Mother");
        // Clicking a profile that has a PIN asks for the PIN in a dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_pin)).setText("4321");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent fetch = shadowOf(choose).getNextStartedActivity();
        assertEquals(FetchDataActivity.class.getName(), fetch.getComponent().getClassName());
        // The chosen profile's id reaches FetchDataActivity as the active profile id of the
        // connection extra.
        assertEquals(profiles.get(0).getId(), (long) ((ConnectionInfoModel) fetch.getParcelableExtra("connectionInfoModel")).getActiveProfileId());
    }
}

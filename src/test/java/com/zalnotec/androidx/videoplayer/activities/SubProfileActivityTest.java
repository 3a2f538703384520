/*
 * Tests adding and editing sub-profiles of a stored connection. setUp stores a portal connection
 * named Home, waits for the playlist list to show it, and long-presses it to open the sub-profile
 * screen. submit waits for the wanted form fragment and its theme pager, picks a theme page, types
 * a name and presses the button. waitForList waits until the list has a single row showing a given
 * name. Results are read back from the database by the connection's uid.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.AddSubProfileFragment;
import com.zalnotec.androidx.videoplayer.fragments.EditSubProfileFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.views.PurpleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SubProfileActivityTest extends StandInTest {
    private AppDatabase database;
    private SubProfileActivity activity;

    /** A stored connection: the start lists it, and a long press opens its sub-profiles. */
    @Before
    public void setUp() {
        database = AppDatabase.getInstance(MyApplication.getInstance());
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setType("portal");
        database.insertConnection(connection);
        PlaylistLoginActivity playlists = AppRun.startToSignIn(server);
        ListView list = playlists.findViewById(R.id.list_playlists);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The listener is called directly with a null view, and position 0 is the only row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity = AppRun.open(shadowOf(playlists).getNextStartedActivity());
    }

    /** Fills the form of the fragment shown: name and the pager's theme, then its button. */
    private void submit(Class<?> form, String name, int theme) {
        // Both the form fragment and the pager's adapter must be present, or the page change and
        // field lookup would act on a screen not yet built.
        AppRun.waitUntil(() -> form.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && ((PurpleViewPager) activity.findViewById(R.id.purpleViewPager)).getAdapter() != null);
        PurpleViewPager pager = activity.findViewById(R.id.purpleViewPager);
        // The page index is the chosen theme, which is later checked against THEME_NAMES at the
        // same index.
        pager.setCurrentItem(theme, false);
        ((EditText) activity.findViewById(R.id.et_user_profile_name)).setText(name);
        activity.findViewById(R.id.btn_add_profile).performClick();
    }

    private ListView waitForList(String name) {
        ListView list = activity.findViewById(R.id.list_sub_profiles);
        // Requiring exactly one row also shows that a submit did not add a second profile.
        AppRun.waitUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 1
                && name.equals(list.getAdapter().getItem(0)));
        return list;
    }

    @Test
    public void addASubProfileWithAThemeIconAndRefuseItsNameTwice() {
        activity.findViewById(R.id.btn_add_sub_profile).performClick();
        submit(AddSubProfileFragment.class, "Kids", 2);
        waitForList("Kids");
        ConnectionInfoModel kids = database.getConnectionsByUid(activity.connectionInfo.getUid()).get(0);
        // The stored icon name is the theme name at the chosen pager index, here 2.
        assertEquals(AppConstants.THEME_NAMES[2], kids.getSub_profile_ic_name());
        // The friendly name joins the parent's name and the sub-profile name in parentheses, with
        // the spacing shown, giving "Home ( Kids ) ".
        assertEquals("Home ( Kids ) ", kids.getFriendly_name());
        assertTrue(kids.isIs_sub_profile());

        activity.findViewById(R.id.btn_add_sub_profile).performClick();
        // This name differs from Kids only in case, and it must still be refused.
        submit(AddSubProfileFragment.class, "kids", 3);
        EditText name = activity.findViewById(R.id.et_user_profile_name);
        AppRun.waitUntil(() -> name.getError() != null);
        assertEquals("A profile with this name already exists", name.getError().toString());
        // There is still one connection for this uid, so the refused name stored nothing.
        assertEquals(1, database.getConnectionsByUid(activity.connectionInfo.getUid()).size());
    }

    @Test
    public void editASubProfileNameIconAndDefault() {
        activity.findViewById(R.id.btn_add_sub_profile).performClick();
        submit(AddSubProfileFragment.class, "Kids", 1);
        ListView list = waitForList("Kids");
        // Clicking the row opens the edit form.
        list.performItemClick(null, 0, 0);
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof EditSubProfileFragment);
        // The default flag asserted at the end depends on this click made before submitting.
        activity.findViewById(R.id.sf_linear).performClick();
        submit(EditSubProfileFragment.class, "Children", 4);
        AppRun.waitUntil(() -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitForList("Children");
        ConnectionInfoModel children = database.getConnectionsByUid(activity.connectionInfo.getUid()).get(0);
        assertEquals(AppConstants.THEME_NAMES[4], children.getSub_profile_ic_name());
        assertTrue(children.isIs_default_sub_login_profile());
    }
}

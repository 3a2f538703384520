/*
 * Covers the parental control page: setting a PIN, changing it only after the old PIN is given,
 * and locking categories that other screens then guard with the PIN. After each PIN step the value
 * is read back from the app's preference manager. Locked categories are chosen on the page's list
 * and then checked in two places: live TV, where moving to "Sports" asks for the PIN, and movies,
 * where a card shows a lock and opens its detail screen only after the right PIN. enterPin works
 * on the latest dialog, so each call has to follow an action that opens one.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MoviesTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsParentalControlFragmentTest extends StandInTest {

    /**
     * Types the PIN into the latest dialog and confirms it. The assert fails if no dialog is
     * showing.
     */
    private static void enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the category's row of the page's list, which locks or unlocks it. */
    private static void toggleLock(ListView categories, String name) {
        // Compares each adapter item with the name and clicks the first match. A name that is not
        // found fails the test.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (name.equals(categories.getAdapter().getItem(i))) {
                categories.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    @Test
    public void pinIsSetThenChangedWithTheOldOneAndCategoriesLockedOnThePageAskForIt() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        SettingListActivity settings = AppRun.openFrom(home, R.id.ll_settings);
        AppRun.waitUntil(() -> settings.findViewById(R.id.setting_grid).isShown());
        SettingsFragmentActivity screen = AppRun.open(SettingListActivityTest.clickTile(settings, "Parental control"));
        EditText newPin = screen.findViewById(R.id.et_new_pin);
        newPin.setText("1234");
        // With no PIN stored yet, saving stores it at once without asking for an old one.
        screen.findViewById(R.id.btn_save_pin).performClick();
        assertEquals("1234", MyApplication.getInstance().getPrefManager().getParentalPin());

        newPin.setText("5678");
        screen.findViewById(R.id.btn_save_pin).performClick();
        // A wrong old PIN leaves "1234" in place. The dialog has to stay showing, because the next
        // enterPin asserts that it is.
        enterPin("0000");
        assertEquals("1234", MyApplication.getInstance().getPrefManager().getParentalPin());
        enterPin("1234");
        assertEquals("5678", MyApplication.getInstance().getPrefManager().getParentalPin());

        ListView categories = screen.findViewById(R.id.list_parental_categories);
        AppRun.waitUntil(() -> categories.getAdapter() != null);
        // The page lists 8 categories for this account.
        assertEquals(8, categories.getAdapter().getCount());
        toggleLock(categories, "Sports");
        toggleLock(categories, "Action");
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        AppRun.waitUntil(() -> ((android.view.ViewGroup) live.findViewById(R.id.recycler_channels)).getChildCount() > 0);
        // The right arrow moves toward "Sports", which is locked, so the PIN has to be entered
        // before the category name changes.
        live.findViewById(R.id.iv_right_category).performClick();
        enterPin("5678");
        TextView category = live.findViewById(R.id.ll_live).findViewById(R.id.text_channel_category_name);
        AppRun.waitUntil(() -> "Sports".equals(category.getText().toString()));

        // The first card of movie category 0 is expected to show the lock that was set on the page
        // above.
        MovieSeriesActivity action = MoviesTest.openCategory(home, R.id.ll_movies, 0);
        View card = ((android.view.ViewGroup) action.findViewById(R.id.recycler_vod)).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_lock).getVisibility());
        card.performClick();
        // A wrong PIN starts nothing. The right PIN then opens MovieSeriesDetailActivity.
        enterPin("0000");
        assertNull(shadowOf(action).getNextStartedActivity());
        enterPin("5678");
        assertEquals(MovieSeriesDetailActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
    }
}

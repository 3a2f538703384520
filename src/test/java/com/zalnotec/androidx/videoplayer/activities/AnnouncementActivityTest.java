/*
 * Checks the notification bell on home after the demo login. The announcement list holds one row,
 * and its two lines show the notification's title and text. Clicking the row starts a screen whose
 * dialog repeats that title and text and shows an image view that ends up holding a picture.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest extends StandInTest {

    @Test
    public void bellListsTheConfigsNotificationWhichOpensWithTitleTextAndImage() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        AnnouncementActivity bell = AppRun.openFrom(home, R.id.ivNotification);
        ListView list = bell.findViewById(R.id.list_notifications);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("News", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(row, 0, 0);
        // Building the started activity is what shows the dialog, which ShadowDialog then reports
        // as the latest one.
        AppRun.open(shadowOf(bell).getNextStartedActivity());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("News", ((TextView) shown.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) shown.findViewById(R.id.txtDes)).getText().toString());
        ImageView image = shown.findViewById(R.id.img_dialog);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The picture can arrive after the dialog shows, so the test polls for a drawable and
        // fails after 10 s.
        AppRun.waitUntil(() -> image.getDrawable() != null);
    }
}

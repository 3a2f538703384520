/*
 * Checks that the reminder list sorts stored reminders into five time sections, opens the channel
 * of a reminder that is airing now, and deletes a reminder together with its scheduled alarm. Five
 * reminders for stream 101 are written straight into the database, one per section, before the
 * list activity opens. The row helpers measure and lay out the list on every call, so view holders
 * exist for the rows being read. The alarm for the Today reminder is set on the list activity's
 * context, the same context whose alarm manager the delete step checks.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderTVActivity;
import com.zalnotec.androidx.videoplayer.activities.StandaloneActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AppUtils;
import unnamed.ReminderRecyclerAdapter;

@RunWith(RobolectricTestRunner.class)
public class RemainderListFragmentTest extends StandInTest {
    /**
     * One hour in milliseconds: H / 6 is ten minutes and H / 2 half an hour.
     */
    static final long H = 3600000;

    /**
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out. The list
     * is therefore measured and laid out into a 600 by 6000 box first, which is tall enough for
     * the rows read here.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Each row of the outer list is a section view with its own title, count, empty text, popup
     * and inner list.
     */
    static ReminderRecyclerAdapter.ReminderSectionView section(RemainderListActivity screen, int position) {
        return (ReminderRecyclerAdapter.ReminderSectionView) row(screen.findViewById(R.id.recycler_category), position).itemView;
    }

    static String programme(ReminderRecyclerAdapter.ReminderSectionView section) {
        return ((TextView) row(section.recyclerView, 0).itemView.findViewById(R.id.text_reminder_programme)).getText().toString();
    }

    @Test
    public void groupsRemindersOpensOneAndDeletesOneWithItsAlarm() {
        // local time about noon, so today and tomorrow are plain to tell apart
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // Exact alarms are permitted in the shadow alarm manager before any reminder alarm is set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        AppDatabase db = AppDatabase.getInstance(home);
        long id = DashBoardActivity.connectionInfo.getUid(), now = System.currentTimeMillis();
        String[] titles = {"Now", "Today", "Tomorrow", "Later", "Ended"};
        // Each reminder lasts half an hour. The starts are: ten minutes ago (still airing), in one
        // hour, in 24 hours, in 72 hours, and three hours ago (so it ended two and a half hours
        // ago).
        long[] starts = {now - H / 6, now + H, now + 24 * H, now + 72 * H, now - 3 * H};
        for (int i = 0; i < 5; i++) {
            db.insertReminder(id, "101", titles[i], starts[i], starts[i] + H / 2);
        }
        RemainderListActivity screen = AppRun.openFrom(home, R.id.iv_reminder_list);
        RemainderListFragment fragment = (RemainderListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The sections are read only after the fragment's adapter field has been set.
        AppRun.waitUntil(() -> fragment.reminderAdapter != null);
        // the guide's alarm for Today (Robolectric keeps alarms per context: set on the list's)
        LiveChannelModel channel = new LiveChannelModel();
        channel.setConnection_id(id);
        channel.setStream_id("101");
        EPGModel today = new EPGModel();
        today.setStart_time(starts[1]);
        // Only the Today reminder gets an alarm; the other four are database rows only. After the
        // delete, no alarm should remain.
        AppUtils.setReminder(screen, channel, today, DashBoardActivity.connectionInfo);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        String[] sections = {"Airing now", "Today", "Tomorrow", "Future", "Reminded and ended"};
        for (int i = 0; i < 5; i++) {
            assertEquals(sections[i], section(screen, i).titleText.getText().toString());
            // Each section holds exactly one reminder, and its count label reads "1 reminders".
            assertEquals("1 reminders", section(screen, i).countText.getText().toString());
            assertEquals(titles[i], programme(section(screen, i)));
        }

        // Clicking the airing-now reminder starts RemainderTVActivity, which in turn starts
        // StandaloneActivity playing stream 101.
        row(section(screen, 0).recyclerView, 0).itemView.performClick();
        RemainderTVActivity tune = AppRun.open(shadowOf(screen).getNextStartedActivity());
        StandaloneActivity player = AppRun.open(shadowOf(tune).getNextStartedActivity());
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/101.ts", String.valueOf(player.vlcPlayer.mMediaPlayer.media));

        ReminderRecyclerAdapter.ReminderSectionView todaySection = section(screen, 1);
        // A long click opens the section's popup. The popup's first option, confirmed with the
        // dialog's positive button, is expected to delete this reminder.
        row(todaySection.recyclerView, 0).itemView.performLongClick();
        RecyclerView options = todaySection.popup.getContentView().findViewById(R.id.recycler_popup);
        row(options, 0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete must drop the row count from 5 to 4 and leave no scheduled alarm.
        AppRun.waitUntil(() -> db.getAll().size() == 4 && alarms.getScheduledAlarms().isEmpty());
        // With its only reminder gone, the Today section shows its empty text.
        AppRun.waitUntil(() -> section(screen, 1).noDataText.getText().toString().equals("No reminder for today"));
    }
}

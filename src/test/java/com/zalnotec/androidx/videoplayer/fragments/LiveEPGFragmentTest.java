/*
 * Exercises the TV guide reached from home's EPG and Catch up tiles. openGuide sets the
 * connection's time zone, opens the EPG category list, picks a category by index and opens the
 * guide from the started intent. grid digs the EPG view out of the guide's child fragment. click
 * taps a programme by title in a channel row, and option taps a popup entry by text; both throw
 * AssertionError when nothing matches. The tests cover category lists, programme details and
 * playback, catch-up and from-beginning URLs built in the connection's zone, reminders with their
 * alarms, favourites and the reminder dialog's three answers.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.libsdk.epg.EPGView;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.activities.DialogMessageActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderTVActivity;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc;
import com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel;
import com.zalnotec.androidx.videoplayer.services.MyIntentService;
import com.zalnotec.androidx.videoplayer.services.RecordingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LiveEPGFragmentTest extends StandInTest {

    /** Home's EPG tile, then a live category: the guide of its channels. */
    LiveTVActivity openGuide(String timeZone, int category) {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        // The zone is set on the shared connection before the guide opens because catch-up start
        // times are formatted in it; callers pass null when the zone does not matter.
        DashBoardActivity.connectionInfo.setXstreamTimeZone(timeZone);
        CategoryListActivity categories = AppRun.openFrom(home, R.id.ll_epg);
        assertEquals("TV guide", categories.headerView.tvTitle.getText().toString());
        ListView list = categories.findViewById(R.id.list_categories);
        // A child count above the index ensures the row at that index exists before it is clicked.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > category);
        list.performItemClick(list.getChildAt(category), category, 0);
        // The guide is opened from the intent the category list started, so it carries whatever
        // extras that list set.
        LiveTVActivity live = AppRun.open(shadowOf(categories).getNextStartedActivity());
        // grid returns null until EpgFragment is attached, so the first check guards the request
        // for programme row 0.
        AppRun.waitUntil(() -> grid(live) != null && grid(live).programmeRow(0) != null);
        return live;
    }

    static EPGView grid(LiveTVActivity live) {
        // The EPG view lives in a child fragment of LiveEPGFragment inside the flEPG container;
        // the cast fails if the current fragment is of another type.
        EpgFragment child = (EpgFragment) ((LiveEPGFragment) live.currentFragment).getChildFragmentManager().findFragmentById(R.id.flEPG);
        return child == null ? null : child.epgView;
    }

    /** Clicks the programme with this title in the channel's row. */
    static void click(LiveTVActivity live, int row, String title) {
        LinearLayout programmes = grid(live).programmeRow(row);
        for (int i = 0; i < programmes.getChildCount(); i++) {
            // Non-TextView children of the row are skipped, and the first title match is clicked.
            if (programmes.getChildAt(i) instanceof TextView && title.equals(((TextView) programmes.getChildAt(i)).getText().toString())) {
                programmes.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no programme " + title);
    }

    /** Clicks the guide popup's option with this text. */
    static void option(LiveEPGFragment guide, String choice) {
        // The popup appears after the programme click, so it is awaited before its list is
        // measured.
        AppRun.waitUntil(() -> guide.popupWindow != null && guide.popupWindow.isShowing());
        RecyclerView options = guide.popupWindow.getContentView().findViewById(R.id.recycler_popup);
        // Measuring and laying the list out at 600×1200 makes its option rows bind, so they can be
        // read and clicked.
        options.measure(0, 0);
        options.layout(0, 0, 600, 1200);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(choice)) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + choice);
    }

    static String text(LiveTVActivity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    @Test
    public void catchUpTileListsTheCategoriesWithAnArchiveEachOpeningItsGuide() {
        CategoryListActivity categories = AppRun.openFrom(AppRun.open(AppRun.loginDemo(server)), R.id.ll_catch_up);
        ListView list = categories.findViewById(R.id.list_categories);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Catch up", categories.headerView.tvTitle.getText().toString());
        // Only two categories carry an archive, and the second one is Sports.
        assertEquals(2, list.getCount());
        assertEquals("Sports", list.getItemAtPosition(1));
        // Clicking the Sports row starts the guide with media type epg and that group's name.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent guide = shadowOf(categories).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("epg", guide.getStringExtra("media_type"));
        assertEquals("Sports", guide.getStringExtra("currentlySelectedGroupName"));
    }

    @Test
    public void guideListsTheGroupsChannelsWithProgrammesShowsDetailsAndPlays() {
        LiveTVActivity live = openGuide(null, 1);
        // The grid's first layout holds two children, matching the group's channels, and channel
        // row 0 has at least three programmes.
        assertEquals(2, ((LinearLayout) grid(live).getChildAt(0)).getChildCount());
        assertTrue(grid(live).programmeRow(0).getChildCount() >= 3);
        click(live, 1, "Motorsport Magazine");
        assertEquals("Motorsport Magazine", text(live, R.id.epg_current_programme_name));
        // The description is awaited because it may arrive after the name; the player then holds
        // row 1's stream, 202.
        AppRun.waitUntil(() -> text(live, R.id.live_current_epg_description).equals("Cars, bikes and more."));
        VLCPlayer player = live.findViewById(R.id.player_view);
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/202.ts", String.valueOf(player.mMediaPlayer.media));
    }

    @Test
    public void popupPlaysCatchUpAndFromBeginningInTheConnectionsZoneRemindsAndTogglesFavourite() {
        // The default zone is UTC while the connection uses Asia/Kolkata. A start string that
        // matches only when formatted in Kolkata shows the connection's zone is used; for example,
        // a 10:00 UTC start must appear as 15-30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        LiveTVActivity live = openGuide("Asia/Kolkata", 0);
        LiveEPGFragment guide = (LiveEPGFragment) live.currentFragment;
        click(live, 0, "Headlines");
        option(guide, LiveEPGFragment.PLAY_FROM_CATCHUP);
        Intent played = shadowOf(live).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());
        // Headlines is the first programme of the first channel, and its catch-up duration is
        // expected to be 60.
        EPGModel headlines = guide.channelList.get(0).getEpg_list().get(0);
        SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        start.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(server.getBaseUrl() + "/streaming/timeshift.php?username=demo&password=demo123&stream=101&start="
                + start.format(headlines.getStart_time()) + "&duration=60",
                ((PlayerModel) played.getSerializableExtra("player_model")).getMedia_url());
        // Finds the programme airing now, starting at or before now and ending after it, so
        // play-from-beginning acts on a current show.
        EPGModel airing = guide.channelList.get(0).getEpg_list().stream()
                .filter(p -> p.getStart_time() <= System.currentTimeMillis() && p.getEnd_time() > System.currentTimeMillis()).findFirst().get();
        click(live, 0, airing.getProgramme_title());
        option(guide, LiveEPGFragment.PLAY_FROM_BEGINNING);
        // The duration is the slot length in minutes: a 90-minute programme spans 5 400 000 ms,
        // which divided by 60 000 gives 90.
        assertEquals(server.getBaseUrl() + "/streaming/timeshift.php?username=demo&password=demo123&stream=101&start="
                + start.format(airing.getStart_time()) + "&duration=" + (airing.getEnd_time() - airing.getStart_time()) / 60000,
                ((PlayerModel) shadowOf(live).getNextStartedActivity().getSerializableExtra("player_model")).getMedia_url());

        // Exact alarms are allowed first so that adding a reminder can schedule one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        click(live, 0, "News Review");
        option(guide, live.getString(R.string.add_to_remainder));
        AppRun.waitUntil(() -> !AppDatabase.getInstance(live).getAll().isEmpty());
        assertEquals("News Review", AppDatabase.getInstance(live).getAll().get(0).getProgramme_title());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) live.getSystemService(Context.ALARM_SERVICE));
        AppRun.waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
        // The alarm fires at the stored reminder's start time and delivers its intent to
        // MyIntentService.
        assertEquals(AppDatabase.getInstance(live).getAll().get(0).getStart_time(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(MyIntentService.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        click(live, 0, "News Review");
        // The favourite added from the guide popup is checked through the favourites stored for
        // the connection.
        option(guide, live.getString(R.string.str_add_to_favourite));
        AppRun.waitUntil(() -> AppDatabase.getInstance(live).getFavouriteList(live.connectionInfo.getUid()).size() == 1);
    }

    @Test
    public void reminderDialogShowsTheProgrammeOpensTheShowAndStoresDismissAndRecordNow() {
        // This is granted before the reminder is added so that its alarm gets scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        LiveTVActivity live = openGuide(null, 0);
        click(live, 0, "News Review");
        option((LiveEPGFragment) live.currentFragment, live.getString(R.string.add_to_remainder));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) live.getSystemService(Context.ALARM_SERVICE));
        AppRun.waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Instead of waiting for the alarm, the test hands its saved intent straight to
        // MyIntentService, which starts the dialog activity from the application.
        new MyIntentService().onReceive(live.getApplication(), fired);
        Intent dialogIntent = shadowOf(live.getApplication()).getNextStartedActivity();
        AppDatabase database = AppDatabase.getInstance(live);
        LiveChannelModelforsc reminder = database.getAll().get(0);

        // The same dialog intent is reopened for each answer, and each answer overwrites the
        // status of the single stored reminder.
        DialogMessageActivity dialog = AppRun.open(dialogIntent);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("News Review", ((TextView) shown.findViewById(R.id.live_classic_current_epg_name)).getText().toString());
        assertEquals("Stand-in News 24", ((TextView) shown.findViewById(R.id.live_classic_channel_name)).getText().toString());
        shown.findViewById(R.id.cv_openshow).performClick();
        // Open show starts RemainderTVActivity and marks the reminder watched.
        assertEquals(RemainderTVActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        AppRun.waitUntil(() -> "watched".equals(database.getAll().get(0).getStatus()));

        AppRun.open(dialogIntent);
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_dismiss).performClick();
        AppRun.waitUntil(() -> "dismissed".equals(database.getAll().get(0).getStatus()));

        // The alarm shadow is taken from the third dialog activity before record now is pressed.
        ShadowAlarmManager recordingAlarms = shadowOf((AlarmManager) AppRun.open(dialogIntent).getSystemService(Context.ALARM_SERVICE));
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_recordnow).performClick();
        AppRun.waitUntil(() -> "recordnow".equals(database.getAll().get(0).getStatus()));
        // Record now must add a RecordingService alarm at the programme's start time among the
        // scheduled alarms.
        AppRun.waitUntil(() -> recordingAlarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.triggerAtTime == reminder.getStart_time()
                && RecordingService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        RecordingScheduleModel recording = database.findRecording(live.connectionInfo.getUid(), "Stand-in News 24", null, reminder.getStart_time());
        // The recording is found by connection uid, channel name and start time, and it ends one
        // minute before the programme: an end of 11:00 gives 10:59.
        assertEquals(reminder.getEnd_time() - 60000, recording.getEndTime());
    }
}

/*
 * Shows a one-off dialog from a launch intent that carries either a plain notification or a
 * programme reminder. onCreate reads the intent and picks the dialog. Each button on the reminder
 * dialog records the chosen outcome against the reminder's database row, then starts playback,
 * starts or schedules a recording, or just closes. The `dialog` and `reminderUid` fields are
 * shared by the activity and its listeners. The activity finishes on back, on any button, and in
 * onStop, so it never lives past one dialog.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.LiveEPGFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import androidx.activity.OnBackPressedCallback;
import unnamed.BackgroundTask;
import unnamed.DialogUtils;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import androidx.annotation.Nullable;
import unnamed.ThemeHelper;

public class DialogMessageActivity extends AppCompatActivity {


    public ConnectionInfoModel connectionInfo;
    /**
     * Holds whichever dialog is showing, so onKeyDown and onStop can dismiss it before finishing.
     */
    public Dialog dialog;
    public ModelNotifications notification;
    /**
     * Database id of the reminder row whose status gets updated; -1 means no row. Each status
     * write resets it to -1, so only the first action taken records an outcome.
     */
    public long reminderUid = -1;
    public Context hostContext;
    public LiveChannelModelforsc liveChannel;
    public static final String logTag = DialogMessageActivity.class.getSimpleName();
    public VideoView videoView;
    public SimpleDateFormat dateFormat;

    /**
     * Static accessors give the anonymous listeners and dialog subclasses access to this
     * activity's fields and methods through an explicit instance.
     */
    public static ConnectionInfoModel getConnectionInfo(DialogMessageActivity activity) {
        return activity.connectionInfo;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void setReminderUid(DialogMessageActivity activity, long uid) {
        activity.reminderUid = uid;
    }

    public static long getReminderUid(DialogMessageActivity activity) {
        return activity.reminderUid;
    }

    public static void scheduleFor(DialogMessageActivity activity, LiveChannelModelforsc channel,
            ConnectionInfoModel connectionInfoModel) {
        activity.scheduleRecording(channel, connectionInfoModel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses that reach the dispatcher close the activity the same way the back key does
        // in onKeyDown.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedCompat();
            }
        });
        ThemeHelper.applyTheme(this); // Apply theme at start

        readIntentdata();

        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", DialogMessageActivity.class.getSimpleName());
    }

    public void onBackPressedCompat() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the event's own key code rather than the keyCode parameter; any showing dialog is
        // dismissed before finishing.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    public final void readIntentdata() {
        // Extras: a parcelable connection, the reminder uid (default -1), and the notification and
        // channel as JSON strings decoded with Gson. An absent JSON extra decodes to null.
        Intent intent = getIntent();
        connectionInfo =  intent.getParcelableExtra("connectionInfoModel");
        reminderUid = intent.getLongExtra("uid", -1);
        Gson gson = new Gson();
        String noti = intent.getStringExtra("noti");
        notification = gson.fromJson(noti, ModelNotifications.class);
        String str = intent.getStringExtra("liveChannelModelforscstr");
        liveChannel = gson.fromJson(str, LiveChannelModelforsc.class);

        // With no notification, no dialog is shown. A non-reminder notification gets the message
        // dialog. A reminder also needs the decoded channel, and exceptions while building its
        // dialog are caught here.
        if (notification != null) {
            if (!notification.isIsreminder()) {
                showNotificationDialog();
            } else {
                if (liveChannel != null)
                    try {
                        showReminderDialog(liveChannel);
                    } catch (Exception e) {
                        new StringBuilder().append("getIntentdata: ctach").append(e.getMessage());

                    }
            }
        }
    }


    public final void showReminderDialog(final LiveChannelModelforsc channel) {
        // Start and end times are rendered in the time zone saved in preferences, not the device
        // zone.
        dateFormat = AppUtils.createTimeFormat( this   );
        dateFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        CardView openshow;
        // Pressing back inside the dialog counts as a dismissal. The status write runs on a
        // background task, and the activity is finished along with the dialog.
        dialog = new Dialog(DialogMessageActivity.this, R.style.Theme_D1NoTitleDim) {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onBackPressed() {
                if (DialogMessageActivity.this.reminderUid != -1L) {
                    new BackgroundTask<Void, Void>() {

                        @Override
                        public Void doInBackground(Void... voidArr) {
                            AppDatabase.getInstance(DialogMessageActivity.this).updateStatus(DialogMessageActivity.this.reminderUid, "dismissed");
                            DialogMessageActivity.this.reminderUid = -1L;
                            return null;
                        }
                    }.execute(new Void[0]);
                }
                DialogMessageActivity.getLogTag();
                super.onBackPressed();
                DialogMessageActivity.this.finish();
            }
        };
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() != null) {
            // Colour int 0 has zero alpha, so the window background is transparent and only the
            // layout's own views draw.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.setContentView(R.layout.dialog_remainder);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.txtTitle);
        TextView txtchanel = dialog.findViewById(R.id.live_classic_channel_name);
        TextView txt_epgname = dialog.findViewById(R.id.live_classic_current_epg_name);
        TextView txtdatetime = dialog.findViewById(R.id.live_classic_current_epg_time);
        TextView txtremaining_time = dialog.findViewById(R.id.live_remaining_programme_time);
        TextView description = dialog.findViewById(R.id.live_classic_current_epg_description);
        ProgressBar live_classic_epg_progress = dialog.findViewById(R.id.live_classic_epg_progress);
        ImageView channelImageView = dialog.findViewById(R.id.live_full_channel_logo);

        live_classic_epg_progress.setVisibility(View.GONE);

        String startTime1 = dateFormat.format(channel.getStart_time());
        String endtime = dateFormat.format(channel.getEnd_time());
        txtdatetime.setText(String.format("%s - %s", startTime1, endtime));
        // End time is subtracted from now, so a programme ending 30 minutes from now gives
        // -1,800,000 ms, which is -30 minutes, and stripping the minus sign displays "30 min ".
        long remaining_time = System.currentTimeMillis() - channel.getEnd_time();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining_time);
        txtremaining_time.setText(String.format("%d min ", minutes).replace("-", ""));

        // The description row is hidden when the programme has no text. Otherwise it is one line
        // and selected, which lets a single-line TextView scroll text that is too long.
        if (!TextUtils.isEmpty(channel.getProgramme_desc())) {
            description.setVisibility(View.VISIBLE);
            String programmeDescription = channel.getProgramme_desc();
            description.setSelected(true);
            description.setMaxLines(1);
            description.setText(programmeDescription);
        } else {
            description.setVisibility(View.GONE);
        }

        title.setText(String.format("%s Reminds You", getResources().getString(R.string.app_name)));

        txtchanel.setText(channel.getName());
        txt_epgname.setText(channel.getProgramme_title());

        // The same TV icon is shown while the logo loads and when loading fails.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.placeholder(R.drawable.ic_smart_tv_svg);
        options.error(R.drawable.ic_smart_tv_svg);
        Glide.with(this).load(channel.getStream_icon()).apply(options).into(channelImageView);

        openshow = dialog.findViewById(R.id.cv_openshow);
        // The open-show card takes focus first, so it is the default choice for remote or keyboard
        // navigation.
        openshow.requestFocus();
        final CardView btnBack = dialog.findViewById(R.id.cv_dismiss);
        CardView btnyes = dialog.findViewById(R.id.cv_recordnow);
        btnyes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                // Record now: stores status "recordnow" if a reminder row exists, then records
                // only when a connection was passed in; otherwise a toast is shown. The dialog and
                // activity close in both cases.
                if (DialogMessageActivity.this.reminderUid != -1L) {
                    new BackgroundTask<Void, Void>() {

                        @Override
                        public Void doInBackground(Void... voidArr) {
                            AppDatabase.getInstance(DialogMessageActivity.this).updateStatus(DialogMessageActivity.this.reminderUid, "recordnow");
                            DialogMessageActivity.this.reminderUid = -1L;
                            return null;
                        }
                    }.execute(new Void[0]);
                }
                if (getConnectionInfo(DialogMessageActivity.this) != null) {
                    scheduleFor(DialogMessageActivity.this, channel, getConnectionInfo(DialogMessageActivity.this));
                } else {
                    Toast.makeText(DialogMessageActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                finish();
            }
        });
        openshow.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Open show: stores status "watched", then opens RemainderTVActivity full-screen
                // on this channel in the "all" group. The dialog and activity close once the
                // intent is started.
                if (DialogMessageActivity.this.reminderUid != -1L) {
                    new BackgroundTask<Void, Void>() {

                        @Override
                        public Void doInBackground(Void... voidArr) {
                            AppDatabase.getInstance(DialogMessageActivity.this).updateStatus(DialogMessageActivity.this.reminderUid, "watched");
                            DialogMessageActivity.this.reminderUid = -1L;
                            return null;
                        }
                    }.execute(new Void[0]);
                }
                Intent intent = new Intent(DialogMessageActivity.this, RemainderTVActivity.class);
                intent.putExtra("connectionInfoModel", getConnectionInfo(DialogMessageActivity.this));
                intent.putExtra("currentlySelectedGroupName", "all");
                intent.putExtra("media_type", "live_fullscreen");
                intent.putExtra("currentPlayingChannel", channel);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Dismiss: stores status "dismissed" for the reminder row, then closes the dialog
                // and the activity.
                if (DialogMessageActivity.this.reminderUid != -1L) {
                    DialogMessageActivity.getLogTag();
                    new StringBuilder().append("onClick: reminder dismissed 1: uid:").append(DialogMessageActivity.this.reminderUid);
                    new BackgroundTask<Void, Void>() {

                        @Override
                        public Void doInBackground(Void... voidArr) {
                            AppDatabase.getInstance(DialogMessageActivity.this).updateStatus(DialogMessageActivity.this.reminderUid, "dismissed");
                            DialogMessageActivity.this.reminderUid = -1L;
                            return null;
                        }
                    }.execute(new Void[0]);
                }
                dialog.dismiss();
                finish();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only width, height and gravity change.
        // The dialog spans the screen width, fits its content vertically and sits centred.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

    }

    /**
     * Picks the stream URL, then branches on whether the programme has begun. A running programme
     * starts a recording from now through the record dialog. A future one is saved as a schedule
     * entry. The URL and connection id use the connectionInfo field, while the record dialog gets
     * the parameter. The only caller passes that same field.
     */
    public final void scheduleRecording(LiveChannelModelforsc liveChannelModelforsc, ConnectionInfoModel connectionInfoModel) {
        String str;
        // A stream id that already contains "http" is used as the URL as is. Otherwise a live "ts"
        // URL is built from the connection and the channel's stream id and links.
        if (liveChannelModelforsc != null && liveChannelModelforsc.getStream_id().contains("http")) {
            str = liveChannelModelforsc.getStream_id();
        } else {
            str = AppUtils.buildStreamUrl(this, connectionInfo, "live", liveChannelModelforsc.getStream_id(), "ts", liveChannelModelforsc.getLinkTS(), liveChannelModelforsc.getLinkM3u8());
        }

        long currentTimeMillis;

        boolean xtream_codes_startingToNow;
        // A start time already in the past means the programme is running, so the recording starts
        // now instead of at the listed start.
        if (liveChannelModelforsc.getStart_time() < System.currentTimeMillis()) {
            xtream_codes_startingToNow = true;
            currentTimeMillis = System.currentTimeMillis();
        } else {
            xtream_codes_startingToNow = false;
            currentTimeMillis = liveChannelModelforsc.getStart_time();
        }

        if (xtream_codes_startingToNow) {
            long end_time = liveChannelModelforsc.getEnd_time();
            long startTime = currentTimeMillis;

            long end = end_time;


            // Only the remaining part is recorded. For a programme ending 45 minutes from now,
            // totalTime is 2,700,000 ms and minutes is 2,700,000 / 60,000 = 45.
            long totalTime = end - startTime;

            // Start, end and duration are stored as strings under the schedule123 keys.
            UtilMethods.putValue("schedule123_startTime", String.valueOf(startTime));
            UtilMethods.putValue("schedule123_endTime", String.valueOf(end));
            UtilMethods.putValue("schedule123_durationInMilli", String.valueOf(totalTime));

            int minutes = (int) (totalTime / (1000 * 60));

                // The programme title is trimmed and passed through toSafeFileName to name the
                // recording, with the minute count truncated by integer division.
                DialogUtils.showRecordDialog(this,
                        AppUtils.toSafeFileName(liveChannelModelforsc.getProgramme_title().trim()),
                        str, minutes,
                        connectionInfoModel,
                        false);

        } else {
            // programme has not started yet: add a scheduled recording
            String timeStamp = String.format("%s", createFileDateFormat().format(currentTimeMillis));
            // Each run of characters other than letters, digits, "&" and "." becomes one
            // underscore, so "News at 9!" turns into "News_at_9_", followed by "_", the
            // ddMMyyyyHHmm start stamp and ".mp4".
            String title = liveChannelModelforsc.getProgramme_title().trim().replaceAll("[^a-zA-Z0-9&.]+", "_") + "_" + timeStamp + ".mp4";

            RecordingScheduleModel recordingScheduleModel = new RecordingScheduleModel();
            SimpleDateFormat sdf = AppUtils.createTimeFormat(this);
            new StringBuilder().append("onPostExecute: before time:").append(sdf.format(recordingScheduleModel.getEndTime()));
            new StringBuilder().append("onPostExecute: after time:").append(sdf.format(LiveEPGFragment.subtractOneMinute(recordingScheduleModel.getEndTime())));
            // The entry starts at the programme's listed start and ends at its end time run
            // through subtractOneMinute. Its status is the pending-recording string resource.
            recordingScheduleModel.setConnection_id(connectionInfo.getUid());
            recordingScheduleModel.setShowName(title);
            recordingScheduleModel.setChannelName(liveChannelModelforsc.getName());
            recordingScheduleModel.setStartTime(currentTimeMillis);
            recordingScheduleModel.setEndTime(LiveEPGFragment.subtractOneMinute(liveChannelModelforsc.getEnd_time()));
            recordingScheduleModel.setUrl(str);
            recordingScheduleModel.setRecordpath(MyApplication.getInstance().getPrefManager().getRecordingPath());
            recordingScheduleModel.setPkgname(MyApplication.getContext().getPackageName());
            recordingScheduleModel.setStatus(getString(R.string.recording_panding));

            // Saves the schedule entry with the current connection, then confirms with a long
            // toast.
            AppUtils.saveRecording(this, recordingScheduleModel,connectionInfo, false);

            Toast.makeText(this, "Add to schedule recording successfully.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A new instance is created per call, since SimpleDateFormat keeps mutable state. Locale.US
     * keeps the digits in the file name in ASCII whatever the device locale.
     */
    public static SimpleDateFormat createFileDateFormat() {
        return new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
    }

    public final void showNotificationDialog() {
        // Back inside this dialog also finishes the activity, so no empty activity is left behind
        // the dismissed dialog.
        dialog = new Dialog(DialogMessageActivity.this, R.style.Theme_D1NoTitleDim) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                finish();
            }
        };
        dialog.requestWindowFeature(1);

        dialog.setContentView(R.layout.dialog_notification);
        dialog.setCancelable(true);
        TextView title = dialog.findViewById(R.id.txtTitle);
        TextView description = dialog.findViewById(R.id.txtDes);
        VideoView videoPlayer = dialog.findViewById(R.id.dialog_vdoplayer);
        // Title and message come straight from the decoded notification.
        title.setText(notification.getTitle());
        description.setText(notification.getMsg());

        ImageView image = dialog.findViewById(R.id.img_dialog);

        if (notification.getIsvideo().equals("true") && !notification.getVdo_url().equals("")) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.GONE);
        }

        // The flag is compared with the string "true". The image is loaded and shown only then,
        // and stays hidden otherwise.
        if (notification.getIsimage().equals("true")) {
            Glide.with(this).load(notification.getImgUrl()).into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }


        CardView btnUpdate = dialog.findViewById(R.id.cardUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any video playback is stopped before the dialog closes and the activity
                // finishes.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.stopPlayback();
                }
                dialog.dismiss();
                finish();
            }
        });
        // Same window sizing as the reminder dialog: full width, content height, centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();



    }
}

package com.zalnotec.androidx.videoplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel;

import unnamed.AppConstants;

/**
 * The scheduled-recording alarm's receiver: at the start time it hands the recording of the row
 * "uid" (stream address, file name, folder and minutes) to the recording plugin app.
 */
public class RecordingService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppDatabase database = AppDatabase.getInstance(context);
        RecordingScheduleModel recording = database.getRecording(intent.getLongExtra("uid", -1));
        if (recording == null) {
            return;
        }
        Intent plugin = new Intent(Intent.ACTION_SEND).setType("*/*").setPackage(AppConstants.RECORDING_PACKAGE)
                .putExtra("name", recording.getShowName())
                .putExtra("url", recording.getUrl())
                .putExtra("path", recording.getRecordpath())
                .putExtra("duration", (int) ((recording.getEndTime() - System.currentTimeMillis()) / 60000L))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (plugin.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(plugin);
        }
    }
}

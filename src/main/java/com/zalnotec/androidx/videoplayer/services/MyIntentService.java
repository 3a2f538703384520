package com.zalnotec.androidx.videoplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.activities.DialogMessageActivity;

/**
 * The reminder alarm's receiver: when a reminded programme is due it opens DialogMessageActivity
 * with the alarm's extras (connectionInfoModel, uid, noti, liveChannelModelforscstr).
 */
public class MyIntentService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent dialog = new Intent(context, DialogMessageActivity.class);
        if (intent.getExtras() != null) {
            dialog.putExtras(intent.getExtras());
        }
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}

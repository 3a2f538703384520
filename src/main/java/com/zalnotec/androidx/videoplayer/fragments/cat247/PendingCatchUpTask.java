/*
 * Fetches the guide of a 24/7 channel off the main thread and writes it into the info-bar views of
 * LiveFullScreenFragment247. doInBackground unwraps the channel and passes it to loadGuide, which
 * reads either the local database or the server. onPostExecute then drops the result if another
 * channel has been chosen since, or if the view is gone. Otherwise it fills the current, next and
 * second-next slots. The fragment is the shared state: the task reads its activity, connection and
 * pendingChannel, and writes straight into its widgets.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;

/**
 * Loads the guide of the channel the full screen's info bar shows (an account's from its server's
 * get_short_epg, a playlist's from the stored guide) and fills its programme panel: the
 * programme on now (time, title, description, progress) and the two after it.
 */
public class PendingCatchUpTask extends BackgroundTask<Void, List<EPGModel>> {
    private final LiveFullScreenFragment247 fragment;
    /**
     * The entry this task was started for, kept so onPostExecute can compare it by identity with
     * the fragment's pendingChannel.
     */
    private final BaseModel model;

    public PendingCatchUpTask(LiveFullScreenFragment247 fragment, BaseModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public List<EPGModel> doInBackground(Void... voids) {
        // A model that isLiveTvModel accepts is unwrapped as a LiveChannel247WithEpgModel; any
        // other model must itself be a LiveChannelModel247, or the cast fails.
        LiveChannelModel247 channel = LiveTVActivity247.isLiveTvModel(model)
                ? ((LiveChannel247WithEpgModel) model).getLiveTVModel() : (LiveChannelModel247) model;
        return loadGuide(fragment.liveActivity, fragment.connectionInfo, channel);
    }

    /** A 24/7 channel's programmes from now on: an account's from its server's get_short_epg, a playlist's stored guide. */
    public static List<EPGModel> loadGuide(Context context, ConnectionInfoModel connection, LiveChannelModel247 channel) {
        // Playlist connections read the guide stored for this connection id and EPG channel id;
        // every other type asks the server.
        if ("playlist".equals(connection.getType())) {
            return AppDatabase.getInstance(context).getEpg(channel.getConnection_id(), channel.getEpg_channel_id());
        }
        List<EPGModel> programmes = new ArrayList<>();
        try {
            // Uri.Builder encodes each query value, so reserved characters still give a valid
            // request. The answer must be an object holding an epg_listings array.
            JSONArray listings = new JSONObject(CloudSyncTask.get(Uri.parse(connection.getDomain_url() + "/player_api.php").buildUpon()
                    .appendQueryParameter("username", connection.getUsername())
                    .appendQueryParameter("password", connection.getPassword())
                    .appendQueryParameter("action", "get_short_epg")
                    .appendQueryParameter("stream_id", channel.getStream_id()).build().toString()))
                    .getJSONArray("epg_listings");
            for (int i = 0; i < listings.length(); i++) {
                JSONObject listing = listings.getJSONObject(i);
                EPGModel programme = new EPGModel();
                programme.setProgramme_title(new String(Base64.decode(listing.getString("title"), Base64.DEFAULT), StandardCharsets.UTF_8));
                // optString gives an empty string when description is absent, which decodes to an
                // empty description rather than failing.
                programme.setProgramme_desc(new String(Base64.decode(listing.optString("description"), Base64.DEFAULT), StandardCharsets.UTF_8));
                // Server times are Unix seconds; multiplying by 1000 gives the milliseconds that
                // Date and System.currentTimeMillis use, e.g. 1700000000 becomes 1700000000000.
                programme.setStart_time(listing.getLong("start_timestamp") * 1000);
                programme.setEnd_time(listing.getLong("stop_timestamp") * 1000);
                programmes.add(programme);
            }
        } catch (IOException | JSONException e) {
            // No guide shows as none.
        }
        return programmes;
    }

    @Override
    public void onPostExecute(List<EPGModel> programmes) {
        // Only the channel shown last fills the panel.
        if (model != fragment.pendingChannel || fragment.getView() == null) {
            // A null getView() means the fragment's layout is gone, so its widgets must not be
            // touched.
            return;
        }
        // An empty list shows the no-guide text and leaves the details layout as it was.
        if (programmes.isEmpty()) {
            fragment.noEpgText.setVisibility(View.VISIBLE);
            return;
        }
        fragment.epgDetailsLayout.setVisibility(View.VISIBLE);
        // The first entry is taken as the programme on now.
        EPGModel now = programmes.get(0);
        fragment.currentEpgTime.setText(times(now));
        fragment.currentEpgName.setText(now.getProgramme_title());
        fragment.epgDescription.setText(now.getProgramme_desc());
        long length = now.getEnd_time() - now.getStart_time();
        // Elapsed percentage: start 0, end 3600000 and now 900000 give 900000*100/3600000 = 25. A
        // zero or negative length shows 0 instead of dividing by zero.
        fragment.epgProgress.setProgress(length > 0 ? (int) ((System.currentTimeMillis() - now.getStart_time()) * 100 / length) : 0);
        // A missing second or third entry blanks its slot, so text from an earlier channel does
        // not remain.
        fragment.nextEpgTime.setText(programmes.size() > 1 ? times(programmes.get(1)) : "");
        fragment.nextEpgName.setText(programmes.size() > 1 ? programmes.get(1).getProgramme_title() : "");
        fragment.secondNextEpgTime.setText(programmes.size() > 2 ? times(programmes.get(2)) : "");
        fragment.secondNextEpgName.setText(programmes.size() > 2 ? programmes.get(2).getProgramme_title() : "");
    }

    /**
     * Formats start and end with the fragment's dateFormat as "start - end".
     */
    private String times(EPGModel programme) {
        return fragment.dateFormat.format(new Date(programme.getStart_time())) + " - "
                + fragment.dateFormat.format(new Date(programme.getEnd_time()));
    }
}

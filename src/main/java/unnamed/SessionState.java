package unnamed;

import android.app.Activity;

import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/** Whether the user is signed in to home in this run of the app. */
public class SessionState {
    public static boolean isLoggedIn;

    /** The guide is being loaded by loadEpg. */
    public static volatile boolean isEpgLoading;

    /**
     * Loads the connection's XMLTV guide (its epg_url, when it has one) into the database again, in
     * the background; a guide that can't be read leaves the stored one.
     */
    public void loadEpg(ConnectionInfoModel connection, Activity activity) {
        if (StringUtils.isEmpty(connection.getEpg_url())) {
            return;
        }
        isEpgLoading = true;
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    FetchDataActivity.readGuide(activity, connection);
                } catch (Exception e) {
                    // The stored guide stays.
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                isEpgLoading = false;
            }
        }.execute();
    }
    /** The last guide download failed (the guide then tells of a loading error rather than no data). */
    public static boolean hasLoadError;
}

package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Xml;

import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(CloudSyncTask.get(connection.getEpg_url())));
                    List<ContentValues> programmes = new ArrayList<>();
                    ContentValues programme = null;
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if (parser.getName().equals("programme")) {
                            programme = new ContentValues();
                            programme.put("channel_id", parser.getAttributeValue(null, "channel"));
                            programme.put("start", format.parse(parser.getAttributeValue(null, "start")).getTime());
                            programme.put("stop", format.parse(parser.getAttributeValue(null, "stop")).getTime());
                            programmes.add(programme);
                        } else if (programme != null && parser.getName().equals("title")) {
                            programme.put("title", parser.nextText());
                        } else if (programme != null && parser.getName().equals("desc")) {
                            programme.put("description", parser.nextText());
                        }
                    }
                    AppDatabase.getInstance(activity).replaceEpg(connection.getUid(), programmes);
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

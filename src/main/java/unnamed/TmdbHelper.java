package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.MediaInfoModel;

/**
 * The Netflix-style details' title from the movie-details service (the config's tmdb_url): its
 * title, and its logo in the logo view when it has one. Without an answer the fallback title shows.
 * Also shows and hides the details' controls.
 */
public class TmdbHelper {

    /** A movie's title by its tmdb_id; fallbackTitle (the movie's own name when empty) if none. */
    public void loadDetails(MediaInfoModel mediaInfo, Activity activity, ImageView logoView, TextView titleView, String fallbackTitle) {
        String fallback = fallbackTitle == null || fallbackTitle.isEmpty() ? mediaInfo.getName() : fallbackTitle;
        load(Uri.parse(serviceUrl()).buildUpon().appendPath("movie").appendPath(mediaInfo.getTmdb_id()).build().toString(),
                activity, logoView, titleView, fallback);
    }

    /** A title looked up by its name; fallbackTitle if none. */
    public void loadTitle(String name, Activity activity, ImageView logoView, TextView titleView, String fallbackTitle) {
        load(Uri.parse(serviceUrl()).buildUpon().appendPath("search").appendQueryParameter("query", name).build().toString(),
                activity, logoView, titleView, fallbackTitle);
    }

    public void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
    }

    private static String serviceUrl() {
        String url = MyApplication.getRemoteConfig() == null ? null : MyApplication.getRemoteConfig().getTmdb_url();
        return url == null ? "" : url;
    }

    private static void load(String url, Activity activity, ImageView logoView, TextView titleView, String fallbackTitle) {
        new BackgroundTask<Void, JsonObject>() {
            @Override
            public JsonObject doInBackground(Void... voids) {
                try {
                    return JsonParser.parseString(CloudSyncTask.get(url)).getAsJsonObject();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(JsonObject answer) {
                if (activity.isDestroyed()) {
                    return;
                }
                String title = answer != null && answer.has("title") ? answer.get("title").getAsString() : fallbackTitle;
                String logo = answer != null && answer.has("logo") ? answer.get("logo").getAsString() : "";
                titleView.setText(title);
                if (!logo.isEmpty()) {
                    logoView.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(logo).into(logoView);
                }
            }
        }.execute();
    }
}

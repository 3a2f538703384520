/*
 * Both loaders append the account's username and password, an action and an item id to the url,
 * fetch it in a background task, and parse the body as a JSON object. A Reader turns that object
 * into models inside doInBackground and returns a Runnable that holds the listener call.
 * onPostExecute runs that Runnable; if the fetch, the parse or the reading threw, it reports
 * onLoadFailed with the message instead. Missing or mistyped fields become null through the
 * object, text and first helpers rather than throwing, except where noted.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.MediaInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import java.util.Map;

/** Loads a movie's details (get_vod_info) or a series' details, seasons and episodes (get_series_info). */
public class StreamLoader {

    public void loadMovie(Activity activity, ConnectionInfoModel connection, LoadListener listener, ProgressBar progressBar,
                          String streamId, SeriesInfoModel seriesInfo, BaseModel model, String url) {
        load(connection, listener, url, "get_vod_info", "vod_id", streamId, answer -> {
            JsonObject info = object(answer.get("info"));
            MediaInfoModel media = new MediaInfoModel();
            media.setName(text(info, "name"));
            media.setDirector(text(info, "director"));
            media.setRelease_date(text(info, "releasedate"));
            media.setGenre(text(info, "genre"));
            media.setCasts(text(info, "cast"));
            media.setPlot(text(info, "plot"));
            media.setPoster_image(text(info, "movie_image"));
            media.setBack_image(first(info.get("backdrop_path")));
            // A null or blank rating gives 0, and text such as "7.5" gives 7.5. A non-numeric
            // rating throws, and then the whole load fails.
            media.setRating(text(info, "rating") == null || text(info, "rating").trim().isEmpty() ? 0 : Double.parseDouble(text(info, "rating")));
            media.setYoutube_id(text(info, "youtube_trailer"));
            media.setDuration(text(info, "duration_secs"));
            media.setTmdb_id(text(info, "tmdb_id"));
            // Only a VodModel gets the poster fallback to its stream icon and a playable movie
            // link.
            if (model instanceof VodModel) {
                VodModel vod = (VodModel) model;
                if (media.getPoster_image() == null) {
                    media.setPoster_image(vod.getStream_icon());
                }
                media.setVodLink(AppUtils.buildStreamUrl(activity, connection, "movie", vod.getStream_id(),
                        vod.getContainer_extension(), null, null));
            }
            // The Runnable is built here, but the listener is called only when onPostExecute runs
            // it.
            return () -> listener.onInfoLoaded(media);
        });
    }

    public void loadSeries(Activity activity, ConnectionInfoModel connection, LoadListener listener, ProgressBar progressBar,
                           String seriesId, SeriesInfoModel seriesInfo, BaseModel model, String url) {
        load(connection, listener, url, "get_series_info", "series_id", seriesId, answer -> {
            JsonObject info = object(answer.get("info"));
            MediaInfoModel media = new MediaInfoModel();
            media.setName(text(info, "name"));
            media.setDirector(text(info, "director"));
            // Series answers use releaseDate and cover, where movie answers use releasedate and
            // movie_image.
            media.setRelease_date(text(info, "releaseDate"));
            media.setGenre(text(info, "genre"));
            media.setCasts(text(info, "cast"));
            media.setPlot(text(info, "plot"));
            media.setPoster_image(text(info, "cover"));
            media.setBack_image(first(info.get("backdrop_path")));
            media.setRating(text(info, "rating") == null || text(info, "rating").trim().isEmpty() ? 0 : Double.parseDouble(text(info, "rating")));
            media.setYoutube_id(text(info, "youtube_trailer"));
            media.setTmdb_id(text(info, "tmdb_id"));
            SeriesInfoModel series = new SeriesInfoModel();
            series.setConnection_id(connection.getUid());
            series.setSeries_id(seriesId);
            series.setName(media.getName());
            // seasons is read only when it is an array. Each entry must be an object with
            // season_number, or the load fails.
            if (answer.get("seasons") instanceof JsonArray) {
                for (JsonElement element : answer.getAsJsonArray("seasons")) {
                    JsonObject item = element.getAsJsonObject();
                    SeriesInfoModel.Seasons season = new SeriesInfoModel.Seasons();
                    season.setSeason_number(item.get("season_number").getAsInt());
                    season.setName(text(item, "name"));
                    season.setCover(text(item, "cover"));
                    season.setEpisode_count(item.has("episode_count") ? item.get("episode_count").getAsInt() : 0);
                    series.getSeasonList().add(season);
                }
            }
            // episodes is an object keyed by season, and each value must be an array of episode
            // objects. Each episode must carry episode_num, or the load fails.
            for (Map.Entry<String, JsonElement> entry : object(answer.get("episodes")).entrySet()) {
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject episodeInfo = object(item.get("info"));
                    SeriesInfoModel.Episodes episode = new SeriesInfoModel.Episodes();
                    episode.setConnection_id(connection.getUid());
                    episode.setSeries_id(seriesId);
                    episode.setId(text(item, "id"));
                    episode.setEpisode_num(item.get("episode_num").getAsInt());
                    episode.setTitle(text(item, "title"));
                    episode.setContainer_extension(text(item, "container_extension"));
                    // The key is kept as text, for example "1". SeasonsAdapter counts an episode
                    // for season_number 1 only when this text equals "1".
                    episode.setSeason(entry.getKey());
                    episode.setMovie_image(text(episodeInfo, "movie_image"));
                    episode.setPlot(text(episodeInfo, "plot"));
                    series.getEpisodesList().add(episode);
                }
            }
            return () -> listener.onDetailLoaded(media, series);
        });
    }

    /**
     * read runs in doInBackground, and anything it throws becomes a load failure.
     */
    private interface Reader {
        Runnable read(JsonObject answer);
    }

    private static void load(ConnectionInfoModel connection, LoadListener listener, String url, String action,
                             String idName, String id, Reader reader) {
        // appendQueryParameter encodes each value, so a password containing & or spaces stays one
        // parameter. For example, action get_vod_info with id 42 adds
        // action=get_vod_info&vod_id=42 after the credentials.
        String address = Uri.parse(url).buildUpon()
                .appendQueryParameter("username", connection.getUsername())
                .appendQueryParameter("password", connection.getPassword())
                .appendQueryParameter("action", action)
                .appendQueryParameter(idName, id).build().toString();
        new BackgroundTask<Void, Runnable>() {
            private String error;

            @Override
            public void onPreExecute() {
                listener.onLoadStarted();
            }

            @Override
            public Runnable doInBackground(Void... voids) {
                try {
                    String body = CloudSyncTask.get(address);
                    return reader.read(JsonParser.parseString(body).getAsJsonObject());
                } catch (Exception e) {
                    // A null message is stored as the text "null".
                    error = String.valueOf(e.getMessage());
                    return null;
                }
            }

            @Override
            public void onPostExecute(Runnable result) {
                if (result != null) {
                    result.run();
                } else {
                    // The code passed here is always 0 and the flag is always false.
                    listener.onLoadFailed(error, 0, false);
                }
            }
        }.execute();
    }

    private static JsonObject object(JsonElement element) {
        // A missing or non-object element gives an empty object, so later lookups return null
        // instead of throwing.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // Returns null for a missing field, JSON null, an object or an array. Numbers come back as
        // text, for example 7 as "7".
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static String first(JsonElement element) {
        // Returns the first element of a non-empty array as text, for example "a" from ["a", "b"];
        // anything else gives null.
        return element != null && element.isJsonArray() && element.getAsJsonArray().size() > 0
                ? element.getAsJsonArray().get(0).getAsString() : null;
    }
}

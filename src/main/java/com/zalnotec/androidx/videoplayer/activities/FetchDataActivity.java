/*
 * Runs one background load per start. fetch picks the Xstream API for "portal" and "onestream"
 * connections and the M3U parser for all others, and both hand categories and rows to
 * replaceCatalogue. The 24/7 move, the guide and the update time then follow in that order before
 * home opens. The steps throw IOException, JSONException or XmlPullParserException, which fetch
 * turns into the text shown on screen. The public static helpers let other screens check the
 * stored catalogue and pick a code login's movie or series server and account.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.StringUtils;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.models.mode_code.Movie;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;

/**
 * Loads the catalogue of the connection in the extra "connectionInfoModel" into the database:
 * live, movie and series categories and streams (an Xstream account's player_api.php, or the M3U
 * playlist parsed; the live categories whose name has "24" are its 24/7 channels) and the XMLTV
 * guide, then opens home. A failure shows the server's message.
 */
public class FetchDataActivity extends BaseActivity {
    /**
     * Matches name="value" pairs such as tvg-logo="x" or group-title="News"; names may hold
     * letters, digits, underscores and dashes, and values end at the next quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private ConnectionInfoModel connectionInfoModel;
    private ProgressBar progress;
    private TextView status;

    /** An M3U playlist holds live channels only. */
    public static boolean isLiveOnly(ConnectionInfoModel connection) {
        // Only the "playlist" type counts; canPlayDirectly gives the same answer.
        return "playlist".equals(connection.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_data);
        progress = findViewById(R.id.progress_fetch);
        status = findViewById(R.id.txt_fetch_status);
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        // fetch runs at once from onCreate, so each new instance loads again.
        fetch();
    }

    private void fetch() {
        new BackgroundTask<Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                try {
                    // Any other type, null included, is read as an M3U playlist at its domain_url.
                    if ("portal".equals(connectionInfoModel.getType()) || "onestream".equals(connectionInfoModel.getType())) {
                        loadXstream();
                    } else {
                        loadPlaylist();
                    }
                    // Runs only after the catalogue for this uid has been stored.
                    AppDatabase.getInstance(FetchDataActivity.this).move247Categories(connectionInfoModel.getUid());
                    // Comes after the loaders because both may fill in epg_url first.
                    loadGuide();
                    // The time is stamped only when every step before it passed; updateConnection
                    // then stores it along with any epg_url set above.
                    connectionInfoModel.setLast_live_updated_time(System.currentTimeMillis());
                    AppDatabase.getInstance(FetchDataActivity.this).updateConnection(connectionInfoModel);
                    return null;
                } catch (IOException | JSONException | XmlPullParserException e) {
                    // A null return means success, so a failure always yields text: the message,
                    // else the exception's toString.
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    // Success opens home with the updated connection, and finishing keeps this
                    // screen off the back stack.
                    startActivity(new Intent(FetchDataActivity.this, DashBoardActivity.class)
                            .putExtra("connectionInfoModel", connectionInfoModel));
                    finish();
                } else {
                    // On failure the screen stays, with the progress bar hidden and the error in
                    // the status line.
                    progress.setVisibility(View.GONE);
                    status.setText(error);
                }
            }
        }.execute();
    }

    private void showStatus(int message) {
        // The loaders call this from the background work, so the text is posted to the UI thread.
        runOnUiThread(() -> status.setText(message));
    }

    private String apiUrl(String action) {
        // With domain D, user u, password p and action get_vod_streams this builds
        // D/player_api.php?username=u&password=p&action=get_vod_streams; Uri.Builder encodes each
        // value.
        Uri.Builder url = Uri.parse(connectionInfoModel.getDomain_url() + "/player_api.php").buildUpon()
                .appendQueryParameter("username", connectionInfoModel.getUsername())
                .appendQueryParameter("password", connectionInfoModel.getPassword());
        // A null action gives the bare account query, whose answer holds user_info.
        if (action != null) {
            url.appendQueryParameter("action", action);
        }
        return url.build().toString();
    }

    private void loadXstream() throws IOException, JSONException {
        showStatus(R.string.fetch_account);
        // A missing user_info object throws JSONException, which fetch shows like any other
        // failure.
        JSONObject userInfo = new JSONObject(CloudSyncTask.get(apiUrl(null))).getJSONObject("user_info");
        // optInt gives 0 when auth is missing, so an absent flag counts as invalid credentials;
        // status must then equal "Active", ignoring case.
        if (userInfo.optInt("auth") != 1) {
            throw new IOException(getString(R.string.str_error_invalid_credentials));
        } else if (!"Active".equalsIgnoreCase(userInfo.optString("status"))) {
            throw new IOException(getString(R.string.str_error_account_no_longer_active));
        }
        // An epg_url already set on the connection is kept.
        if (StringUtils.isEmpty(connectionInfoModel.getEpg_url())) {
            // The provider's XMLTV guide of the account, loaded with the catalogue (loadGuide).
            connectionInfoModel.setEpg_url(apiUrl(null).replace("/player_api.php", "/xmltv.php"));
        }
        showStatus(R.string.fetch_live);
        // Each listed column is read from the stream's JSON under the same key and stored under
        // that name.
        loadXstreamMedia("live", "get_live_categories", "get_live_streams", AppDatabase.LIVE,
                new String[]{"num", "name", "stream_id", "stream_icon", "epg_channel_id", "category_id", "tv_archive", "stream_type"});
        showStatus(R.string.fetch_movies);
        loadXstreamMedia("movie", "get_vod_categories", "get_vod_streams", AppDatabase.MOVIES,
                new String[]{"num", "name", "stream_id", "stream_icon", "rating", "category_id", "container_extension", "added"});
        showStatus(R.string.fetch_series);
        loadXstreamMedia("series", "get_series_categories", "get_series", AppDatabase.SERIES,
                new String[]{"num", "name", "series_id", "cover", "plot", "genre", "rating", "category_id", "last_modified"});
    }

    private void loadXstreamMedia(String mediaType, String categoriesAction, String streamsAction,
                                  String table, String[] columns) throws IOException, JSONException {
        // Keeps the server's order; a repeated category_id keeps its first position and its last
        // name.
        Map<String, String> categories = new LinkedHashMap<>();
        JSONArray categoryList = new JSONArray(CloudSyncTask.get(apiUrl(categoriesAction)));
        for (int i = 0; i < categoryList.length(); i++) {
            JSONObject category = categoryList.getJSONObject(i);
            categories.put(category.optString("category_id"), category.optString("category_name"));
        }
        List<ContentValues> rows = new ArrayList<>();
        JSONArray streams = new JSONArray(CloudSyncTask.get(apiUrl(streamsAction)));
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            ContentValues row = new ContentValues();
            for (String column : columns) {
                // optString returns an empty string for a missing key, so each row holds every
                // listed column.
                row.put(column, stream.optString(column));
            }
            rows.add(row);
        }
        // Categories and rows of one type are stored in one call after both downloads succeed; if
        // either download throws, nothing is written for that type.
        AppDatabase.getInstance(this).replaceCatalogue(connectionInfoModel.getUid(), mediaType, categories, table, rows);
    }

    /** An M3U playlist: movies and series by their /movie/ and /series/ addresses, the rest live. */
    private void loadPlaylist() throws IOException {
        showStatus(R.string.fetch_playlist);
        // Splits on both LF and CRLF line ends.
        String[] lines = CloudSyncTask.get(connectionInfoModel.getDomain_url()).split("\r?\n");
        Map<String, Map<String, String>> categories = new LinkedHashMap<>();
        Map<String, List<ContentValues>> rows = new LinkedHashMap<>();
        // Each type starts with an empty category map and row list, so replaceCatalogue runs for
        // all three even when a type has no entries.
        for (String type : new String[]{"live", "movie", "series"}) {
            categories.put(type, new LinkedHashMap<>());
            rows.put(type, new ArrayList<>());
        }
        // Holds the last #EXTINF's pairs until a URL line uses them; null means no entry is
        // pending.
        Map<String, String> attributes = null;
        String name = null;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXTM3U")) {
                Matcher guide = ATTRIBUTE.matcher(line);
                while (guide.find()) {
                    // Only the header's url-tvg is taken, and only when the connection has no
                    // guide address yet.
                    if (guide.group(1).equals("url-tvg") && StringUtils.isEmpty(connectionInfoModel.getEpg_url())) {
                        connectionInfoModel.setEpg_url(guide.group(2));
                    }
                }
            } else if (line.startsWith("#EXTINF")) {
                attributes = new LinkedHashMap<>();
                Matcher matcher = ATTRIBUTE.matcher(line);
                while (matcher.find()) {
                    attributes.put(matcher.group(1), matcher.group(2));
                }
                // The name follows the comma after the attributes (quoted values may hold commas).
                name = line.substring(line.indexOf(',', Math.max(line.lastIndexOf('"'), 0)) + 1).trim();
            } else if (attributes != null && !line.isEmpty() && !line.startsWith("#")) {
                // The tests run in this order, so a URL holding both "/movie/" and "/series/"
                // counts as a movie.
                String type = line.contains("/movie/") ? "movie" : line.contains("/series/") ? "series" : "live";
                // A missing group-title files the entry under the empty category name.
                String group = attributes.getOrDefault("group-title", "");
                // The group name serves as both category id and name, and its first occurrence
                // fixes its position.
                categories.get(type).putIfAbsent(group, group);
                ContentValues row = new ContentValues();
                // Numbers count within each type from 1 and are read before the add, so the third
                // live entry gets num 3 and stream_id "3".
                row.put("num", rows.get(type).size() + 1);
                row.put("name", name);
                row.put("category_id", group);
                if (type.equals("series")) {
                    row.put("series_id", String.valueOf(rows.get(type).size() + 1));
                    row.put("cover", attributes.get("tvg-logo"));
                } else {
                    row.put("stream_id", String.valueOf(rows.get(type).size() + 1));
                    row.put("stream_icon", attributes.get("tvg-logo"));
                    // Live and movie entries keep their URL in link; series entries here carry no
                    // link.
                    row.put("link", line);
                }
                if (type.equals("live")) {
                    // tvg-id ties a live channel to the channel attribute of the guide's
                    // programmes.
                    row.put("epg_channel_id", attributes.get("tvg-id"));
                }
                rows.get(type).add(row);
                // Clearing attributes means a second URL line without a new #EXTINF is skipped.
                attributes = null;
            }
        }
        AppDatabase database = AppDatabase.getInstance(this);
        long uid = connectionInfoModel.getUid();
        database.replaceCatalogue(uid, "live", categories.get("live"), AppDatabase.LIVE, rows.get("live"));
        database.replaceCatalogue(uid, "movie", categories.get("movie"), AppDatabase.MOVIES, rows.get("movie"));
        database.replaceCatalogue(uid, "series", categories.get("series"), AppDatabase.SERIES, rows.get("series"));
    }

    /** The XMLTV guide of the connection, when it has one. */
    private void loadGuide() throws IOException, XmlPullParserException {
        // No guide address means no guide step and no guide status.
        if (StringUtils.isEmpty(connectionInfoModel.getEpg_url())) {
            return;
        }
        showStatus(R.string.fetch_guide);
        readGuide(this, connectionInfoModel);
    }

    /** Reads the connection's XMLTV guide (its epg_url) into the database, in place of the stored one. */
    public static void readGuide(android.content.Context context, ConnectionInfoModel connectionInfoModel) throws IOException, XmlPullParserException {
        // XMLTV times, 14 digits then a space and an offset such as "+0100", parse to epoch
        // milliseconds with the offset applied; Locale.US keeps parsing independent of the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(CloudSyncTask.get(connectionInfoModel.getEpg_url())));
        List<ContentValues> programmes = new ArrayList<>();
        ContentValues programme = null;
        // Only start tags are acted on; the current programme stays open until the next programme
        // tag, so title and desc attach to the latest one.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            try {
                if (parser.getName().equals("programme")) {
                    programme = new ContentValues();
                    programme.put("channel_id", parser.getAttributeValue(null, "channel"));
                    // The programme is added only after its start and any stop have parsed, so a
                    // bad time drops it.
                    programme.put("start", format.parse(parser.getAttributeValue(null, "start")).getTime());
                    String stop = parser.getAttributeValue(null, "stop");
                    if (stop != null) {
                        programme.put("stop", format.parse(stop).getTime());
                    }
                    programmes.add(programme);
                } else if (programme != null && parser.getName().equals("title")) {
                    programme.put("title", parser.nextText());
                } else if (programme != null && parser.getName().equals("desc")) {
                    programme.put("description", parser.nextText());
                }
            } catch (ParseException e) {
                // Clearing programme also keeps the dropped programme's title and desc from
                // landing on the one before it.
                programme = null;
            }
        }
        // The whole list is stored in one call, in place of the connection's stored guide.
        AppDatabase.getInstance(context).replaceEpg(connectionInfoModel.getUid(), programmes);
    }

    /** The connection came from a code login and carries its account answer (codelogindata). */
    public static boolean isCodeMode(ConnectionInfoModel connection) {
        // A null or empty codelogindata means a normal login.
        return connection != null && connection.getCodelogindata() != null && !connection.getCodelogindata().isEmpty();
    }

    /** The connection's catalogue is loaded (it has live channels stored). */
    public static boolean checkDataFetched(ConnectionInfoModel connection) {
        // Any stored live channel counts; a connection with only movies or series reads as not
        // loaded.
        return AppDatabase.getInstance(com.zalnotec.androidx.videoplayer.MyApplication.getInstance()).countLiveChannels(connection.getUid()) > 0;
    }

    /** The connection has 24/7 channels: their categories are stored. */
    public static boolean isLive247Enabled(ConnectionInfoModel connection) {
        // Checks for stored categories of the type "24_7" for this connection's uid.
        return connection != null && !AppDatabase.getInstance(com.zalnotec.androidx.videoplayer.MyApplication.getInstance())
                .getCategories(connection.getUid(), "24_7").isEmpty();
    }

    /** A playlist's series entries are streams themselves: they play without seasons and episodes. */
    public static boolean canPlayDirectly(ConnectionInfoModel connection) {
        return isLiveOnly(connection);
    }

    /**
     * A code login's movie (movie true) or series server, from its account answer; null for other
     * connections.
     */
    private static Movie codeServer(boolean movie, ConnectionInfoModel connection) {
        // Other connections get null, which the three account helpers below take as a sign to use
        // the connection's own values.
        if (!isCodeMode(connection)) {
            return null;
        }
        // The account answer is parsed from stored JSON; a null answer or a missing server info
        // yields null.
        ModelServerinfo info = new Gson().fromJson(connection.getCodelogindata(), ModelServerinfo.class);
        if (info == null || info.getServerInfo() == null) {
            return null;
        }
        // Series use the show entry.
        return movie ? info.getServerInfo().getMovie() : info.getServerInfo().getShow();
    }

    /** The player API address for movies (movie true) or series: the code login's server, else the connection's. */
    public static String buildApiUrl(boolean movie, ConnectionInfoModel connection) {
        Movie server = codeServer(movie, connection);
        // The code server's address is used only when its m3url is set, so m3url S gives
        // S/player_api.php; otherwise domain_url is used.
        return (server != null && server.getM3url() != null ? server.getM3url() : connection.getDomain_url()) + "/player_api.php";
    }

    /** The user name for movies (movie true) or series, as buildApiUrl picks the server. */
    public static String getUsername(boolean movie, ConnectionInfoModel connection) {
        Movie server = codeServer(movie, connection);
        // Unlike buildApiUrl, any code server, even one without an address, supplies the user
        // name.
        return server != null ? server.getUsername() : connection.getUsername();
    }

    /** The password for movies (movie true) or series, as buildApiUrl picks the server. */
    public static String getPassword(boolean movie, ConnectionInfoModel connection) {
        Movie server = codeServer(movie, connection);
        // Makes the same choice as getUsername, reading the server's getPassowrd.
        return server != null ? server.getPassowrd() : connection.getPassword();
    }
}

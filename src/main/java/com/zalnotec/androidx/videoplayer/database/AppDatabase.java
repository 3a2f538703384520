/*
 * Keeps everything the app stores on the device in one SQLite database, reached through the
 * getInstance singleton. Each connection is stored as its whole Gson JSON in one column and keyed
 * by an autoincrement uid. Catalogues, categories, guide, favourites, history, locks and archive
 * rows are plain tables tagged with connection_id and have no primary key; their rowid order
 * serves as the server order because replaceCatalogue inserts rows in the order it is given. A
 * fetch goes through replaceCatalogue, or through saveLiveChannels, which then calls
 * move247Categories to split 24/7 channels out of the live table. The read methods join
 * categories, locks and favourites back onto catalogue rows, and some tables are created on first
 * use by helper methods.
 */
package com.zalnotec.androidx.videoplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.ExternalAppModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.HistoryModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.ProfileModel;
import com.zalnotec.androidx.videoplayer.models.PUserModel;
import com.zalnotec.androidx.videoplayer.models.plugins.PluginsModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's database: stored connections and their Xstream account info (as JSON), their viewing
 * profiles and their catalogues.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * File name and schema version handed to SQLiteOpenHelper; onCreate builds the whole schema
     * for this version.
     */
    private static final String NAME = "app.db";
    private static final int VERSION = 1;
    private static final String CONNECTIONS = "connections";
    private static final String USER_INFO = "xstream_user_info";
    private static final String CATEGORIES = "categories";
    private static final String PROFILES = "profiles";
    private static final String EPG = "epg";
    /** The tables of a connection's catalogue, by media type ("live", "movie", "series"). */
    public static final String LIVE = "live_channels";
    public static final String MOVIES = "movies";
    public static final String SERIES = "series";
    /**
     * The shared helper handed out by getInstance and guarded by that method's lock.
     */
    private static AppDatabase instance;
    /**
     * The application context this helper was built with, compared by identity in getInstance.
     */
    private final Context context;

    /** The database of this application (a new one when the application is new). */
    public static synchronized AppDatabase getInstance(Context context) {
        // A caller whose application context is a different object gets a new helper, which
        // replaces the shared one; otherwise the same helper and its open database are reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private, so callers go through getInstance.
     */
    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each connection is stored as the Gson JSON of its model in data; uid is the only column
        // queries filter on.
        db.execSQL("CREATE TABLE " + CONNECTIONS + " (uid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        db.execSQL("CREATE TABLE " + PROFILES + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " connection_id INTEGER, name TEXT, pin TEXT, avatar_url TEXT, is_default INTEGER)");
        // With connection_id as the primary key there is at most one account-info row per
        // connection, which the replacing insert of XstreamUserInfoModel relies on.
        db.execSQL("CREATE TABLE " + USER_INFO + " (connection_id INTEGER PRIMARY KEY, data TEXT)");
        // Categories of every media type share this table and are told apart by media_type
        // ("live", "movie", "series", "24_7"); readers order by rowid to get insertion order.
        db.execSQL("CREATE TABLE " + CATEGORIES + " (connection_id INTEGER, media_type TEXT,"
                + " category_id TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE " + LIVE + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, category_id TEXT,"
                + " tv_archive INTEGER, link TEXT, stream_type TEXT)");
        db.execSQL("CREATE TABLE " + MOVIES + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " stream_id TEXT, stream_icon TEXT, rating TEXT, category_id TEXT,"
                + " container_extension TEXT, added TEXT, link TEXT)");
        db.execSQL("CREATE TABLE " + SERIES + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " series_id TEXT, cover TEXT, plot TEXT, genre TEXT, rating TEXT, category_id TEXT,"
                + " last_modified TEXT)");
        // start and stop are compared with System.currentTimeMillis in getEpg.
        db.execSQL("CREATE TABLE " + EPG + " (connection_id INTEGER, channel_id TEXT, start INTEGER,"
                + " stop INTEGER, title TEXT, description TEXT)");
        db.execSQL("CREATE TABLE " + FAVOURITES + " (connection_id INTEGER, stream_type TEXT, stream_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE " + HISTORY + " (connection_id INTEGER, stream_type TEXT, stream_id TEXT, timedate TEXT)");
        db.execSQL("CREATE TABLE " + DEFAULT_PLAY + " (connection_id INTEGER, stream_id TEXT)");
        db.execSQL("CREATE TABLE " + EXTERNAL_PLAYERS + " (package_name TEXT PRIMARY KEY, name TEXT)");
        // Same columns in the same order as the live table, which lets move247Categories copy rows
        // with INSERT ... SELECT *.
        db.execSQL("CREATE TABLE " + LIVE_247 + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, category_id TEXT,"
                + " tv_archive INTEGER, link TEXT, stream_type TEXT)");
        db.execSQL("CREATE TABLE " + LOCKED_CATEGORIES + " (connection_id INTEGER, category_id TEXT)");
        db.execSQL("CREATE TABLE " + ARCHIVED_CHANNELS + " (connection_id INTEGER, stream_id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Ordered by uid, so connections come back in the order they were inserted.
     */
    public List<ConnectionInfoModel> getAllConnections() {
        List<ConnectionInfoModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, null, null, null, null, null, "uid")) {
            while (c.moveToNext()) {
                list.add(readConnection(c));
            }
        }
        return list;
    }

    /**
     * Parses a single row; null when no row has this uid.
     */
    public ConnectionInfoModel getConnectionById(long uid) {
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, null, "uid = ?",
                new String[]{String.valueOf(uid)}, null, null, null)) {
            return c.moveToFirst() ? readConnection(c) : null;
        }
    }

    /** The sub-profiles of a connection. */
    public List<ConnectionInfoModel> getConnectionsByUid(long parentUid) {
        // Filters in Java after parsing every connection, because the sub-profile flag and the
        // parent id live only inside the JSON. Example: connections 4 (sub-profile of 1) and 5
        // (sub-profile of 2) give [4] for parentUid 1.
        List<ConnectionInfoModel> list = new ArrayList<>();
        for (ConnectionInfoModel connection : getAllConnections()) {
            if (connection.isIs_sub_profile() && connection.getParent_profile_id() == parentUid) {
                list.add(connection);
            }
        }
        return list;
    }

    /** The first stored connection's id, or null when none is stored. */
    public Long getPlaylistId() {
        // Ordering by uid with limit "1" gives the smallest uid still stored.
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, new String[]{"uid"}, null, null,
                null, null, "uid", "1")) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    /** The id of the last connection stored with this name and address, or -1. */
    public long insertConnectionGetId(String name, String url) {
        // id is overwritten on every match, so the later match in uid order wins. For uids 3 and 7
        // with the same name and address this gives 7, where getConnectionId gives 3.
        long id = -1;
        for (ConnectionInfoModel connection : getAllConnections()) {
            // name and url are the receivers of equals, so neither may be null.
            if (name.equals(connection.getFriendly_name()) && url.equals(connection.getDomain_url())) {
                id = connection.getUid();
            }
        }
        return id;
    }

    public void insertConnection(ConnectionInfoModel model) {
        // A placeholder row comes first because uid is AUTOINCREMENT and known only after the
        // insert; the update then writes the real JSON, which now carries the uid.
        ContentValues values = new ContentValues();
        values.put("data", "{}");
        // SQLiteDatabase.insert returns -1 on failure, so the model then gets uid -1 and the
        // following update matches no row.
        model.setUid(getWritableDatabase().insert(CONNECTIONS, null, values));
        updateConnection(model);
    }

    public void updateConnection(ConnectionInfoModel model) {
        ContentValues values = new ContentValues();
        // The whole model is serialized on every call; readConnection still takes uid from the
        // column, not from this JSON.
        values.put("data", new Gson().toJson(model));
        getWritableDatabase().update(CONNECTIONS, values, "uid = ?", new String[]{String.valueOf(model.getUid())});
    }

    /** Updates a connection that has an id, else inserts it. */
    public void saveConnection(ConnectionInfoModel model) {
        // A uid of 0 or below counts as not stored yet.
        if (model.getUid() > 0) {
            updateConnection(model);
        } else {
            insertConnection(model);
        }
    }

    /** A new login: no stored connection counts as signed in any more. */
    public void resetLoginState() {
        // Each connection is parsed and written back one at a time, outside a transaction.
        for (ConnectionInfoModel connection : getAllConnections()) {
            connection.setOnline(false);
            updateConnection(connection);
        }
    }

    /**
     * Sets the flag on the caller's object and on the stored copy; other connections keep their
     * flags. When no row has the uid, only the caller's object changes.
     */
    public void updateDefault(ConnectionInfoModel model, boolean isDefault) {
        model.setIs_default_login_profile(isDefault);
        ConnectionInfoModel stored = getConnectionById(model.getUid());
        if (stored != null) {
            stored.setIs_default_login_profile(isDefault);
            updateConnection(stored);
        }
    }

    /** Stores a new profile (id 0) or updates one; a default profile clears the connection's others. */
    public void saveProfile(ProfileModel profile) {
        // The values are built before the transaction so that one map serves both the update
        // branch and the insert branch.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("connection_id", profile.getConnectionId());
        values.put("name", profile.getName());
        values.put("pin", profile.getPin());
        values.put("avatar_url", profile.getAvatarUrl());
        values.put("is_default", profile.isDefault() ? 1 : 0);
        // Clearing the others and writing this profile share one transaction, so either both
        // writes are kept or neither is.
        db.beginTransaction();
        try {
            // The clear must run before the write; in the other order it would also clear the flag
            // just written. Example: profiles 2 (default) and 5 on connection 1; saving 5 as
            // default sets both to 0, then sets 5 to 1.
            if (profile.isDefault()) {
                ContentValues notDefault = new ContentValues();
                notDefault.put("is_default", 0);
                db.update(PROFILES, notDefault, "connection_id = ?", new String[]{String.valueOf(profile.getConnectionId())});
            }
            if (profile.getId() > 0) {
                db.update(PROFILES, values, "id = ?", new String[]{String.valueOf(profile.getId())});
            } else {
                // The id from the insert is put on the object, so saving it again updates the row
                // instead of inserting a second one.
                profile.setId(db.insert(PROFILES, null, values));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ordered by id, which is creation order; a profile is default only when is_default is exactly
     * 1.
     */
    public List<ProfileModel> getProfiles(long connectionId) {
        List<ProfileModel> profiles = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(PROFILES, null, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, "id")) {
            while (c.moveToNext()) {
                ProfileModel profile = new ProfileModel();
                profile.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                profile.setConnectionId(connectionId);
                profile.setName(text(c, "name"));
                profile.setPin(text(c, "pin"));
                profile.setAvatarUrl(text(c, "avatar_url"));
                profile.setDefault(c.getInt(c.getColumnIndexOrThrow("is_default")) == 1);
                profiles.add(profile);
            }
        }
        return profiles;
    }

    public void insertConnection(XstreamUserInfoModel info) {
        ContentValues values = new ContentValues();
        values.put("connection_id", info.getConnection_id());
        values.put("data", new Gson().toJson(info));
        // connection_id is the primary key, so CONFLICT_REPLACE swaps out the connection's earlier
        // row instead of failing.
        getWritableDatabase().insertWithOnConflict(USER_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public XstreamUserInfoModel getXstreamUserInfo(long connectionId) {
        try (Cursor c = getReadableDatabase().query(USER_INFO, null, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, null)) {
            // Null when nothing was stored for the connection.
            return c.moveToFirst() ? new Gson().fromJson(text(c, "data"), XstreamUserInfoModel.class) : null;
        }
    }

    /**
     * Replaces a connection's catalogue of one media type: its categories (id to name) and its
     * rows for table, in one transaction.
     */
    public void replaceCatalogue(long connectionId, String mediaType, Map<String, String> categories,
                                 String table, List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // args[0] also feeds the category delete, paired there with the media type.
        String[] args = {String.valueOf(connectionId)};
        db.beginTransaction();
        try {
            // Only this media type's categories are removed, but every row of table for the
            // connection is removed, so the caller must pass the table that matches mediaType.
            // Example: ("movie", MOVIES) leaves live and series categories alone.
            db.delete(CATEGORIES, "connection_id = ? AND media_type = ?", new String[]{args[0], mediaType});
            db.delete(table, "connection_id = ?", args);
            for (Map.Entry<String, String> category : categories.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("connection_id", connectionId);
                values.put("media_type", mediaType);
                values.put("category_id", category.getKey());
                values.put("category_name", category.getValue());
                db.insert(CATEGORIES, null, values);
            }
            for (ContentValues row : rows) {
                // The caller's ContentValues are changed in place to carry the connection id, so
                // callers need not put it in.
                row.put("connection_id", connectionId);
                db.insert(table, null, row);
            }
            // Without this mark endTransaction rolls back, so an exception during any insert
            // leaves the old catalogue in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces a connection's guide; each row has channel_id, start, stop (ms), title, description. */
    public void replaceEpg(long connectionId, List<ContentValues> programmes) {
        // The EPG table name doubles as the media type, which no other catalogue uses, so the
        // category delete touches nothing else and the empty map adds no categories.
        replaceCatalogue(connectionId, EPG, Collections.emptyMap(), EPG, programmes);
    }

    public int countLiveChannels(long connectionId) {
        // count gives the number of rows in the table tagged with this connection.
        return count(LIVE, connectionId);
    }

    public int countMovies(long connectionId) {
        return count(MOVIES, connectionId);
    }

    public int countSeries(long connectionId) {
        return count(SERIES, connectionId);
    }

    public int countEpg(long connectionId) {
        return count(EPG, connectionId);
    }

    /** Category names of a media type, in their order from the server. */
    public List<String> getCategories(long connectionId, String mediaType) {
        List<String> names = new ArrayList<>();
        // Ordering by rowid gives insertion order, which replaceCatalogue takes from the order of
        // the map it receives.
        try (Cursor c = getReadableDatabase().query(CATEGORIES, new String[]{"category_name"},
                "connection_id = ? AND media_type = ?", new String[]{String.valueOf(connectionId), mediaType},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** Names of the live categories holding a channel with an archive (tv_archive 1), in their order. */
    public List<String> getCatchupCategories(long connectionId) {
        List<String> names = new ArrayList<>();
        // A category is kept only when at least one live channel of the same connection in it has
        // tv_archive 1. Categories moved to 24/7 no longer have media type "live" and are left
        // out.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT category_name FROM " + CATEGORIES + " c WHERE connection_id = ?"
                + " AND media_type = ? AND EXISTS (SELECT 1 FROM " + LIVE + " l WHERE l.connection_id = c.connection_id"
                + " AND l.category_id = c.category_id AND l.tv_archive = ?) ORDER BY rowid", new String[]{String.valueOf(connectionId), "live", "1"})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * A category's live channels (all of them when category is null), in their order, each with
     * its guide's programmes that have not ended, by start time.
     */
    public List<LiveChannelWithEpgModel> getLiveChannelsWithEpg(long connectionId, String category) {
        String connection = String.valueOf(connectionId);
        // The LEFT JOIN keeps channels whose category id has no live category row. They get a null
        // category name and appear only when category is null, because a null name never equals
        // the bound category.
        String sql = "SELECT l.*, c.category_name FROM " + LIVE + " l LEFT JOIN " + CATEGORIES
                + " c ON c.connection_id = l.connection_id AND c.media_type = 'live'"
                + " AND c.category_id = l.category_id WHERE l.connection_id = ?";
        // args must match the placeholders: one for the connection, plus a second only when the
        // category clause is appended.
        String[] args = category == null ? new String[]{connection} : new String[]{connection, category};
        if (category != null) {
            sql += " AND c.category_name = ?";
        }
        List<LiveChannelWithEpgModel> channels = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql + " ORDER BY l.rowid", args)) {
            while (c.moveToNext()) {
                LiveChannelModel channel = new LiveChannelModel();
                channel.setConnection_id(connectionId);
                channel.setNum(c.getLong(c.getColumnIndexOrThrow("num")));
                channel.setName(text(c, "name"));
                channel.setStream_id(text(c, "stream_id"));
                channel.setStream_icon(text(c, "stream_icon"));
                channel.setEpg_channel_id(text(c, "epg_channel_id"));
                channel.setCategory_id(text(c, "category_id"));
                channel.setCategory_name(text(c, "category_name"));
                // tv_archive is stored as an integer and read back here as text.
                channel.setTv_archive(text(c, "tv_archive"));
                // The table keeps a single link, so the TS link and the M3u8 link get the same
                // address.
                channel.setLinkTS(text(c, "link"));
                channel.setLinkM3u8(text(c, "link"));
                LiveChannelWithEpgModel withEpg = new LiveChannelWithEpgModel();
                withEpg.setLiveTVModel(channel);
                // Runs one guide query per channel, so a list of n channels runs n further
                // queries.
                withEpg.setEpg_list(getEpg(connectionId, channel.getEpg_channel_id()));
                channels.add(withEpg);
            }
        }
        return channels;
    }

    /** A channel's programmes that have not ended yet, by start time. */
    public List<EPGModel> getEpg(long connectionId, String channelId) {
        List<EPGModel> programmes = new ArrayList<>();
        // A channel without a guide id gets an empty list and no query is made.
        if (channelId == null) {
            return programmes;
        }
        // Keeps only programmes whose stop is after now; a programme ending exactly now is
        // dropped. Example: with stops of 1000 and 2000 and now at 1500, only the second is kept.
        try (Cursor c = getReadableDatabase().query(EPG, null, "connection_id = ? AND channel_id = ? AND stop > ?",
                new String[]{String.valueOf(connectionId), channelId, String.valueOf(System.currentTimeMillis())},
                null, null, "start")) {
            while (c.moveToNext()) {
                EPGModel programme = new EPGModel();
                programme.setEpg_channel_id(channelId);
                programme.setStart_time(c.getLong(c.getColumnIndexOrThrow("start")));
                programme.setEnd_time(c.getLong(c.getColumnIndexOrThrow("stop")));
                programme.setProgramme_title(text(c, "title"));
                programme.setProgramme_desc(text(c, "description"));
                programmes.add(programme);
            }
        }
        return programmes;
    }

    private int count(String table, long connectionId) {
        // queryNumEntries returns a long; the cast keeps the value for counts up to
        // Integer.MAX_VALUE.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "connection_id = ?",
                new String[]{String.valueOf(connectionId)});
    }

    private static ConnectionInfoModel readConnection(Cursor c) {
        // The uid column overrides any uid held inside the JSON, so callers always see the row id.
        ConnectionInfoModel model = new Gson().fromJson(text(c, "data"), ConnectionInfoModel.class);
        model.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
        return model;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so every column read through this must be in the projection.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** Favourites, history and default-play channels, by stream type ("live", "24_7", "movie", "series"). */
    private static final String FAVOURITES = "favourites";
    private static final String HISTORY = "history";
    private static final String DEFAULT_PLAY = "default_play";

    /** Marks a live channel a favourite (name kept with it) or not. */
    public void setFavourite(long connectionId, String streamId, boolean favourite, String name) {
        // Live favourites are typed "live"; 24/7 favourites go through updateFavourite with
        // "24_7".
        storeFavourite(connectionId, "live", streamId, favourite, name);
    }

    public void updateVodFavourite(long connectionId, String streamId, boolean favourite) {
        storeFavourite(connectionId, "movie", streamId, favourite, null);
    }

    public void setSeriesFavourite(long connectionId, String seriesId, boolean favourite) {
        storeFavourite(connectionId, "series", seriesId, favourite, null);
    }

    /**
     * Deleting first keeps at most one row per connection, type and id, so marking twice adds no
     * duplicate; unmarking is just the delete.
     */
    private void storeFavourite(long connectionId, String type, String streamId, boolean favourite, String name) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FAVOURITES, "connection_id = ? AND stream_type = ? AND stream_id = ?",
                new String[]{String.valueOf(connectionId), type, streamId});
        if (favourite) {
            ContentValues values = new ContentValues();
            values.put("connection_id", connectionId);
            values.put("stream_type", type);
            values.put("stream_id", streamId);
            values.put("name", name);
            db.insert(FAVOURITES, null, values);
        }
    }

    public void clearLiveFavorites() {
        // No connection filter, so live favourites of every connection are cleared.
        getWritableDatabase().delete(FAVOURITES, "stream_type = ?", new String[]{"live"});
    }

    public void clearLive247Favorites() {
        getWritableDatabase().delete(FAVOURITES, "stream_type = ?", new String[]{"24_7"});
    }

    public void clearMovieFavorites() {
        getWritableDatabase().delete(FAVOURITES, "stream_type = ?", new String[]{"movie"});
    }

    public void clearSeriesFavorites() {
        getWritableDatabase().delete(FAVOURITES, "stream_type = ?", new String[]{"series"});
    }

    /** Records a watched item under this connection; an item watched again moves to the top. */
    public void insertHistory(long connectionId, HistoryModel history) {
        // Removing the earlier entry first keeps one history row per item. The new row is appended
        // after the others, which the rowid order in getLastPlayedChannel relies on.
        deleteRecent(connectionId, history.getStream_id(), history.getStream_type());
        ContentValues values = new ContentValues();
        values.put("connection_id", connectionId);
        values.put("stream_type", history.getStream_type());
        values.put("stream_id", history.getStream_id());
        // timedate is kept as text; getHistory casts it to an integer to sort.
        values.put("timedate", history.getTimedate());
        getWritableDatabase().insert(HISTORY, null, values);
    }

    public void deleteRecent(long connectionId, String streamId, String streamType) {
        getWritableDatabase().delete(HISTORY, "connection_id = ? AND stream_id = ? AND stream_type = ?",
                new String[]{String.valueOf(connectionId), streamId, streamType});
    }

    public void clearHistory(String streamType) {
        // Clears this type on every connection.
        getWritableDatabase().delete(HISTORY, "stream_type = ?", new String[]{streamType});
    }

    public void removeDefaultPlay(long connectionId, String streamId) {
        getWritableDatabase().delete(DEFAULT_PLAY, "connection_id = ? AND stream_id = ?",
                new String[]{String.valueOf(connectionId), streamId});
    }

    /** The connection's favourite channels, 24/7 channels, movies and series, each in catalogue order. */
    public List<BaseModel> getFavouriteList(long connectionId) {
        // The subquery has two placeholders of its own, so its arguments follow the outer
        // connection id: connection, connection, type.
        String ids = "(SELECT stream_id FROM " + FAVOURITES + " WHERE connection_id = ? AND stream_type = ?)";
        String connection = String.valueOf(connectionId);
        List<String> liveIds = new ArrayList<>();
        // Live favourites are matched in Java against the full channel list rather than in SQL.
        try (Cursor c = getReadableDatabase().query(FAVOURITES, new String[]{"stream_id"},
                "connection_id = ? AND stream_type = ?", new String[]{connection, "live"}, null, null, null)) {
            while (c.moveToNext()) {
                liveIds.add(c.getString(0));
            }
        }
        List<BaseModel> items = new ArrayList<>();
        for (LiveChannelWithEpgModel channel : getLiveChannelsWithEpg(connectionId, null)) {
            // contains is a linear search, so the cost grows with the number of favourites times
            // the number of channels.
            if (liveIds.contains(channel.getLiveTVModel().getStream_id())) {
                channel.getLiveTVModel().setFavourite(true);
                items.add(channel);
            }
        }
        // 24/7 favourites come back already flagged by get247's favourite column, so only a filter
        // is needed here.
        for (LiveChannel247WithEpgModel channel : getChannels(connectionId, null)) {
            if (channel.getLiveTVModel().isFavourite()) {
                items.add(channel);
            }
        }
        // The first connection binds m.connection_id; the next two bind the subquery in ids.
        items.addAll(readMovies("m.connection_id = ? AND m.stream_id IN " + ids,
                new String[]{connection, connection, "movie"}, "m.rowid"));
        items.addAll(readSeries("s.connection_id = ? AND s.series_id IN " + ids,
                new String[]{connection, connection, "series"}, "s.rowid"));
        // readMovies and readSeries leave the favourite flag unset, so it is set here; every movie
        // and series in items was selected as a favourite.
        for (BaseModel item : items) {
            if (item instanceof VodModel) {
                ((VodModel) item).setFavourite(true);
            } else if (item instanceof SeriesModel) {
                ((SeriesModel) item).setFavourite(true);
            }
        }
        return items;
    }

    /** The connection's watched channels, 24/7 channels, movies and series, the latest first. */
    public List<BaseModel> getHistory(long connectionId) {
        List<BaseModel> items = new ArrayList<>();
        // Both channel lists are loaded once and then matched for each history row, instead of
        // being queried per row.
        List<LiveChannelWithEpgModel> channels = getLiveChannelsWithEpg(connectionId, null);
        List<LiveChannel247WithEpgModel> channels247 = getChannels(connectionId, null);
        try (Cursor c = getReadableDatabase().query(HISTORY, null, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, "CAST(timedate AS INTEGER) DESC")) {
            while (c.moveToNext()) {
                String type = text(c, "stream_type");
                // args[1] is the history row's stream id; it is used for the Java matches and as
                // the second placeholder of the movie and series queries.
                String[] args = {String.valueOf(connectionId), text(c, "stream_id")};
                if ("live".equals(type)) {
                    // An entry whose item has left the catalogue adds nothing; a stream id shared
                    // by several channels adds each of them.
                    for (LiveChannelWithEpgModel channel : channels) {
                        if (args[1].equals(channel.getLiveTVModel().getStream_id())) {
                            items.add(channel);
                        }
                    }
                } else if ("24_7".equals(type)) {
                    for (LiveChannel247WithEpgModel channel : channels247) {
                        if (args[1].equals(channel.getLiveTVModel().getStream_id())) {
                            items.add(channel);
                        }
                    }
                } else if ("movie".equals(type)) {
                    items.addAll(readMovies("m.connection_id = ? AND m.stream_id = ?", args, "m.rowid"));
                } else if ("series".equals(type)) {
                    items.addAll(readSeries("s.connection_id = ? AND s.series_id = ?", args, "s.rowid"));
                }
            }
        }
        return items;
    }

    /** The connection's channels, movies and series whose name holds the text (any case). */
    public List<BaseModel> searchAll(long connectionId, String text) {
        List<BaseModel> items = new ArrayList<>();
        // The search text is lower-cased once; channels are matched in Java and movies and series
        // in SQL.
        String lower = text.toLowerCase();
        for (LiveChannelWithEpgModel channel : getLiveChannelsWithEpg(connectionId, null)) {
            String name = channel.getLiveTVModel().getName();
            // Channels without a name are skipped.
            if (name != null && name.toLowerCase().contains(lower)) {
                items.add(channel);
            }
        }
        for (LiveChannel247WithEpgModel channel : getChannels(connectionId, null)) {
            String name = channel.getLiveTVModel().getName();
            if (name != null && name.toLowerCase().contains(lower)) {
                items.add(channel);
            }
        }
        String[] args = {String.valueOf(connectionId), lower};
        // instr returns the 1-based position of the text, or 0 when it is absent, so > 0 means the
        // name contains it.
        items.addAll(readMovies("m.connection_id = ? AND instr(lower(m.name), ?) > 0", args, "m.rowid"));
        items.addAll(readSeries("s.connection_id = ? AND instr(lower(s.name), ?) > 0", args, "s.rowid"));
        return items;
    }

    /**
     * where and order are spliced into the SQL text, so they must be fixed fragments using the m
     * alias; values go through args, one for each placeholder in where.
     */
    private List<VodModel> readMovies(String where, String[] args, String order) {
        List<VodModel> movies = new ArrayList<>();
        // The EXISTS yields 0 or 1 per movie, read below as its lock. The LEFT JOIN keeps movies
        // whose category is not stored, with a null category name.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT m.*, c.category_name, EXISTS (SELECT 1 FROM " + LOCKED_CATEGORIES
                + " p WHERE p.connection_id = m.connection_id AND p.category_id = m.category_id) AS locked FROM " + MOVIES + " m LEFT JOIN "
                + CATEGORIES + " c ON c.connection_id = m.connection_id AND c.media_type = 'movie'"
                + " AND c.category_id = m.category_id WHERE " + where + " ORDER BY " + order, args)) {
            while (c.moveToNext()) {
                VodModel movie = new VodModel();
                movie.setConnection_id(c.getLong(c.getColumnIndexOrThrow("connection_id")));
                movie.setNum(c.getLong(c.getColumnIndexOrThrow("num")));
                movie.setName(text(c, "name"));
                movie.setStream_id(text(c, "stream_id"));
                movie.setStream_icon(text(c, "stream_icon"));
                movie.setRating(text(c, "rating"));
                movie.setCategory_id(text(c, "category_id"));
                movie.setCategory_name(text(c, "category_name"));
                movie.setContainer_extension(text(c, "container_extension"));
                movie.setAdded(text(c, "added"));
                movie.setParental_control(c.getInt(c.getColumnIndexOrThrow("locked")) == 1);
                movies.add(movie);
            }
        }
        return movies;
    }

    /**
     * Same shape as readMovies but with the s alias; the cover column is read into stream_icon.
     */
    private List<SeriesModel> readSeries(String where, String[] args, String order) {
        List<SeriesModel> series = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT s.*, c.category_name, EXISTS (SELECT 1 FROM " + LOCKED_CATEGORIES
                + " p WHERE p.connection_id = s.connection_id AND p.category_id = s.category_id) AS locked FROM " + SERIES + " s LEFT JOIN "
                + CATEGORIES + " c ON c.connection_id = s.connection_id AND c.media_type = 'series'"
                + " AND c.category_id = s.category_id WHERE " + where + " ORDER BY " + order, args)) {
            while (c.moveToNext()) {
                SeriesModel show = new SeriesModel();
                show.setConnection_id(c.getLong(c.getColumnIndexOrThrow("connection_id")));
                show.setNum(c.getLong(c.getColumnIndexOrThrow("num")));
                show.setName(text(c, "name"));
                show.setSeries_id(text(c, "series_id"));
                show.setStream_icon(text(c, "cover"));
                show.setPlot(text(c, "plot"));
                show.setGenre(text(c, "genre"));
                show.setRating(text(c, "rating"));
                show.setCategory_id(text(c, "category_id"));
                show.setCategory_name(text(c, "category_name"));
                show.setLast_modified(text(c, "last_modified"));
                show.setParental_control(c.getInt(c.getColumnIndexOrThrow("locked")) == 1);
                series.add(show);
            }
        }
        return series;
    }

    /** A connection's live channels, in their order (no channel is hidden, so the flag changes nothing). */
    public List<LiveChannelModel> getLiveChannels(long connectionId, boolean visibleOnly, String mediaType) {
        List<LiveChannelModel> channels = new ArrayList<>();
        for (LiveChannelWithEpgModel channel : getLiveChannelsWithEpg(connectionId, null)) {
            channels.add(channel.getLiveTVModel());
        }
        return channels;
    }

    /** The live channels of every stored connection. */
    public List<LiveChannelModel> getAllLiveChannels() {
        // Each connection's channels go through the full list query, guides included, and the
        // guides are then dropped.
        List<LiveChannelModel> channels = new ArrayList<>();
        for (ConnectionInfoModel connection : getAllConnections()) {
            channels.addAll(getLiveChannels(connection.getUid(), true, "live"));
        }
        return channels;
    }

    /** The live channel last played on the connection (its latest live history entry), or null. */
    public LiveChannelWithEpgModel getLastPlayedChannel(long connectionId) {
        String streamId;
        // rowid DESC with limit 1 takes the row inserted last; insertHistory re-inserts a replayed
        // channel, so that row is the latest play.
        try (Cursor c = getReadableDatabase().query(HISTORY, new String[]{"stream_id"}, "connection_id = ? AND stream_type = ?",
                new String[]{String.valueOf(connectionId), "live"}, null, null, "rowid DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            streamId = c.getString(0);
        }
        // Also null when the stream id is no longer in the live catalogue.
        for (LiveChannelWithEpgModel channel : getLiveChannelsWithEpg(connectionId, null)) {
            if (streamId.equals(channel.getLiveTVModel().getStream_id())) {
                return channel;
            }
        }
        return null;
    }

    /** The uid of the connection with this name and server, or -1. */
    public long getConnectionId(String friendlyName, String domainUrl) {
        // Returns the first match in uid order, unlike insertConnectionGetId, which keeps the
        // last.
        for (ConnectionInfoModel connection : getAllConnections()) {
            if (friendlyName.equals(connection.getFriendly_name()) && domainUrl.equals(connection.getDomain_url())) {
                return connection.getUid();
            }
        }
        return -1;
    }

    /** Live TV's own tables: archived channels and locked categories. */
    private SQLiteDatabase liveDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // These are the same table names as LOCKED_CATEGORIES and ARCHIVED_CHANNELS from onCreate,
        // so on a database made there these statements change nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS channel_archive (connection_id INTEGER, stream_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS locked_categories (connection_id INTEGER, category_id TEXT)");
        return db;
    }

    /** Records a live channel as played now. */
    public void insertRecent(long connectionId, String streamId) {
        HistoryModel history = new HistoryModel();
        history.setStream_type("live");
        history.setStream_id(streamId);
        // The current epoch milliseconds as text, the form that getHistory casts back to sort.
        history.setTimedate(String.valueOf(System.currentTimeMillis()));
        insertHistory(connectionId, history);
    }

    /** The live categories, in their order from the server, each with its lock. */
    public List<LiveChannelModel> getLiveCategories(long connectionId) {
        // Same as the two-argument form with the media type "live".
        return getLiveCategories(connectionId, "live");
    }

    /** A media type's categories ("live", "movie", "series"), in their order from the server, each with its lock. */
    public List<LiveChannelModel> getLiveCategories(long connectionId, String mediaType) {
        // The locked ids are read once before the loop and checked for each row.
        List<String> locked = getLockedCategories(connectionId);
        List<LiveChannelModel> categories = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(CATEGORIES, new String[]{"category_id", "category_name"},
                "connection_id = ? AND media_type = ?", new String[]{String.valueOf(connectionId), mediaType},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                LiveChannelModel category = new LiveChannelModel();
                category.setConnection_id(connectionId);
                category.setCategory_id(c.getString(0));
                category.setCategory_name(c.getString(1));
                // A category is locked when its id appears among the connection's locked rows,
                // whatever its media type.
                category.setParental_control(locked.contains(c.getString(0)));
                categories.add(category);
            }
        }
        return categories;
    }

    /** Locks a category (live, movie or series) behind the parental PIN, or unlocks it. */
    public void setParentalControl(long connectionId, String categoryId, boolean locked) {
        SQLiteDatabase db = liveDatabase();
        String[] args = {String.valueOf(connectionId), categoryId};
        // Delete followed by an optional insert keeps at most one row per connection and category.
        db.delete("locked_categories", "connection_id = ? AND category_id = ?", args);
        if (locked) {
            ContentValues values = new ContentValues();
            values.put("connection_id", connectionId);
            values.put("category_id", categoryId);
            db.insert("locked_categories", null, values);
        }
    }

    private List<String> getLockedCategories(long connectionId) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = liveDatabase().query("locked_categories", new String[]{"category_id"}, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /**
     * A live category's channels with their guide, each marked favourite, archived and locked as
     * stored; the category "Favourites" holds the favourite channels.
     */
    public List<LiveChannelWithEpgModel> getEpgChannelsByCategory(long connectionId, String category) {
        // "favourites" in any case switches to the full list filtered down to favourites. Any
        // other value is passed on as a category name, where null means all channels.
        boolean favourites = "FAVOURITES".equalsIgnoreCase(category);
        List<LiveChannelWithEpgModel> channels = getLiveChannelsWithEpg(connectionId, favourites ? null : category);
        List<String> favouriteIds = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(FAVOURITES, new String[]{"stream_id"},
                "connection_id = ? AND stream_type = ?", new String[]{String.valueOf(connectionId), "live"},
                null, null, null)) {
            while (c.moveToNext()) {
                favouriteIds.add(c.getString(0));
            }
        }
        List<String> archived = new ArrayList<>();
        try (Cursor c = liveDatabase().query("channel_archive", new String[]{"stream_id"}, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, null)) {
            while (c.moveToNext()) {
                archived.add(c.getString(0));
            }
        }
        List<String> locked = getLockedCategories(connectionId);
        List<LiveChannelWithEpgModel> found = new ArrayList<>();
        for (LiveChannelWithEpgModel channel : channels) {
            LiveChannelModel live = channel.getLiveTVModel();
            // The flags are set on channel objects built by this call, so each call recomputes
            // them from the tables.
            live.setStream_type("live");
            live.setFavourite(favouriteIds.contains(live.getStream_id()));
            live.setChannelarchive(archived.contains(live.getStream_id()));
            live.setParental_control(locked.contains(live.getCategory_id()));
            // For an ordinary category every channel is kept; for favourites only the marked ones
            // are kept.
            if (!favourites || live.isFavourite()) {
                found.add(channel);
            }
        }
        return found;
    }

    /** As getEpgChannelsByCategory, without the guide. */
    public List<LiveChannelModel> getChannelsByCategory(long connectionId, String category) {
        List<LiveChannelModel> channels = new ArrayList<>();
        // The guide is still loaded for each channel before being dropped here.
        for (LiveChannelWithEpgModel channel : getEpgChannelsByCategory(connectionId, category)) {
            channels.add(channel.getLiveTVModel());
        }
        return channels;
    }

    /** The filtered lists leave out hidden channels: no channel is hidden, so they are the full lists. */
    public List<LiveChannelWithEpgModel> getEpgChannelsByCategoryFiltered(long connectionId, String category, boolean hidden) {
        return getEpgChannelsByCategory(connectionId, category);
    }

    public List<LiveChannelModel> getChannelsByCategoryFiltered(long connectionId, String category, boolean hidden) {
        return getChannelsByCategory(connectionId, category);
    }

    /** The cached lists: the catalogue is kept in one copy, so they are the same lists. */
    public List<LiveChannelWithEpgModel> getCachedEpgChannelsByCategory(long connectionId, String category) {
        return getEpgChannelsByCategory(connectionId, category);
    }

    public List<LiveChannelModel> getCachedChannelsByCategory(long connectionId, String category) {
        return getChannelsByCategory(connectionId, category);
    }

    public List<LiveChannelWithEpgModel> getCachedEpgChannelsByCategoryFiltered(long connectionId, String category, boolean hidden) {
        return getEpgChannelsByCategory(connectionId, category);
    }

    public List<LiveChannelModel> getCachedChannelsByCategoryFiltered(long connectionId, String category, boolean hidden) {
        return getChannelsByCategory(connectionId, category);
    }

    /** Keeps a live channel in the archive (name kept with it), or takes it out. */
    public void setChannelArchive(long connectionId, String streamId, boolean archived, String name) {
        // Delete followed by an optional insert keeps at most one archive row per connection and
        // stream.
        SQLiteDatabase db = liveDatabase();
        db.delete("channel_archive", "connection_id = ? AND stream_id = ?", new String[]{String.valueOf(connectionId), streamId});
        if (archived) {
            ContentValues values = new ContentValues();
            values.put("connection_id", connectionId);
            values.put("stream_id", streamId);
            values.put("name", name);
            db.insert("channel_archive", null, values);
        }
    }

    /** A channel of this name is in the archive. */
    public boolean isCatchUpChannel(long connectionId, String name) {
        // Matches by name, not by stream id, so channels that share a name count together.
        return DatabaseUtils.queryNumEntries(liveDatabase(), "channel_archive", "connection_id = ? AND name = ?",
                new String[]{String.valueOf(connectionId), name}) > 0;
    }

    private static final String EXTERNAL_PLAYERS = "external_players";

    /** The external players the user added (installed apps that play video). */
    public List<ExternalPlayerModel> getExternalPlayers() {
        List<ExternalPlayerModel> players = new ArrayList<>();
        // Sorted by display name.
        try (Cursor c = getReadableDatabase().query(EXTERNAL_PLAYERS, null, null, null, null, null, "name")) {
            while (c.moveToNext()) {
                ExternalPlayerModel player = new ExternalPlayerModel();
                player.setPlayer_name(text(c, "name"));
                player.setPlayer_package_name(text(c, "package_name"));
                players.add(player);
            }
        }
        return players;
    }

    public void insertPlayer(ExternalPlayerModel player) {
        ContentValues values = new ContentValues();
        values.put("package_name", player.getPlayer_package_name());
        values.put("name", player.getPlayer_name());
        // package_name is the primary key, so adding a player that is already stored replaces its
        // name.
        getWritableDatabase().insertWithOnConflict(EXTERNAL_PLAYERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deletePlayer(ExternalPlayerModel player) {
        getWritableDatabase().delete(EXTERNAL_PLAYERS, "package_name = ?", new String[]{player.getPlayer_package_name()});
    }

    /** A viewing profile by its id, or null. */
    public ProfileModel getProfileById(long id) {
        // Only id, name and avatar are read into the result.
        try (Cursor c = getReadableDatabase().query(PROFILES, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ProfileModel profile = new ProfileModel();
            profile.setId(id);
            profile.setName(text(c, "name"));
            profile.setAvatarUrl(text(c, "avatar_url"));
            return profile;
        }
    }

    /** The account whose devices the device-authorization centre lists (getCurrentUser), or null: then it is not offered. */
    public Object getAuthorizedDevices() {
        // Returns getCurrentUser's PUserModel typed as Object, or null when that is null.
        return getCurrentUser();
    }

    private static final String ADDED_APPS = "added_apps";

    /** The database with the table of home's app shortcuts (made on first use). */
    private SQLiteDatabase addedAppsDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // IF NOT EXISTS makes repeat calls change nothing; every method on the table goes through
        // here, so the table exists before use.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ADDED_APPS
                + " (uid INTEGER PRIMARY KEY AUTOINCREMENT, player_name TEXT, player_package_name TEXT)");
        return db;
    }

    /** Home's app shortcuts, in the order they were added. */
    public List<ExternalAppModel> getAllAddedApps() {
        List<ExternalAppModel> apps = new ArrayList<>();
        // uid is AUTOINCREMENT, so ordering by it gives insertion order.
        try (Cursor c = addedAppsDatabase().query(ADDED_APPS, null, null, null, null, null, "uid")) {
            while (c.moveToNext()) {
                ExternalAppModel app = new ExternalAppModel();
                app.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
                app.setPlayer_name(text(c, "player_name"));
                app.setPlayer_package_name(text(c, "player_package_name"));
                // Every stored row is an added app, so this flag is always "true".
                app.setIsadded("true");
                apps.add(app);
            }
        }
        return apps;
    }

    public void insertAddedApp(ExternalAppModel app) {
        ContentValues values = new ContentValues();
        values.put("player_name", app.getPlayer_name());
        values.put("player_package_name", app.getPlayer_package_name());
        // Nothing checks for duplicates, so adding the same package twice gives two rows with
        // different uids.
        addedAppsDatabase().insert(ADDED_APPS, null, values);
    }

    public void deleteAddedApp(long uid) {
        addedAppsDatabase().delete(ADDED_APPS, "uid = ?", new String[]{String.valueOf(uid)});
    }

    /** A movie category's movies (by category name; "All": every movie), in catalogue order, favourites marked. */
    public List<VodModel> getMovies(long connectionId, String category) {
        // The category is bound twice, once for the "All" test and once for the name match. A null
        // category matches neither, because comparisons with null are never true, and so gives an
        // empty list.
        List<VodModel> movies = readMovies("m.connection_id = ? AND (? = 'All' OR c.category_name = ?)",
                new String[]{String.valueOf(connectionId), category, category}, "m.rowid");
        // Favourite ids are read once and checked for each movie.
        List<String> favourites = favouriteIds(connectionId, "movie");
        for (VodModel movie : movies) {
            movie.setFavourite(favourites.contains(movie.getStream_id()));
        }
        return movies;
    }

    /** A series category's series (by category name; "All": every series), in catalogue order, favourites marked. */
    public List<SeriesModel> getSeries(long connectionId, String category) {
        List<SeriesModel> series = readSeries("s.connection_id = ? AND (? = 'All' OR c.category_name = ?)",
                new String[]{String.valueOf(connectionId), category, category}, "s.rowid");
        List<String> favourites = favouriteIds(connectionId, "series");
        for (SeriesModel show : series) {
            show.setFavourite(favourites.contains(show.getSeries_id()));
        }
        return series;
    }

    /**
     * Stream ids of the connection's favourites of one type, with no ordering asked for.
     */
    private List<String> favouriteIds(long connectionId, String type) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(FAVOURITES, new String[]{"stream_id"},
                "connection_id = ? AND stream_type = ?", new String[]{String.valueOf(connectionId), type}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** The connection's favourite movies, as getMovies lists them. */
    public List<VodModel> getFavouriteMovies(long connectionId, String category) {
        // Built by filtering getMovies, so the category argument, "All" included, works as it does
        // there.
        List<VodModel> movies = new ArrayList<>();
        for (VodModel movie : getMovies(connectionId, category)) {
            if (movie.isFavourite()) {
                movies.add(movie);
            }
        }
        return movies;
    }

    /** The connection's favourite series, as getSeries lists them. */
    public List<SeriesModel> getFavouriteSeries(long connectionId, String category) {
        // Filters getSeries in the same way.
        List<SeriesModel> series = new ArrayList<>();
        for (SeriesModel show : getSeries(connectionId, category)) {
            if (show.isFavourite()) {
                series.add(show);
            }
        }
        return series;
    }

    /** The 24/7 channels (channels of the live categories whose name has "24"), the categories locked, the channels archived. */
    public static final String LIVE_247 = "live_channels_247";

    /**
     * Same table name that liveDatabase creates, so the rows written by setParentalControl are the
     * ones the EXISTS lock checks read.
     */
    private static final String LOCKED_CATEGORIES = "locked_categories";

    private static final String ARCHIVED_CHANNELS = "channel_archive";

    /**
     * Makes the connection's live categories whose name has "24" (as "24/7 Movies") its 24/7
     * categories: they become media type "24_7" and their channels move to the 24/7 table.
     */
    public void move247Categories(long connectionId) {
        SQLiteDatabase db = getWritableDatabase();
        String connection = String.valueOf(connectionId);
        // The subquery has its own two placeholders, so every statement using in247 binds
        // connection, connection, "live". It selects by media type "live", so it finds the
        // categories only before they are retyped at the end.
        String in247 = "category_id IN (SELECT category_id FROM " + CATEGORIES
                + " WHERE connection_id = ? AND media_type = ? AND category_name LIKE '%24%')";
        db.beginTransaction();
        try {
            // Clearing the 24/7 table first means a repeat run after a reload does not duplicate
            // channels.
            db.delete(LIVE_247, "connection_id = ?", new String[]{connection});
            // The copy must come before the delete; in the other order the rows would be gone
            // before they could be copied.
            db.execSQL("INSERT INTO " + LIVE_247 + " SELECT * FROM " + LIVE + " WHERE connection_id = ? AND " + in247,
                    new Object[]{connection, connection, "live"});
            db.delete(LIVE, "connection_id = ? AND " + in247, new String[]{connection, connection, "live"});
            // Old 24/7 categories are cleared before the live ones are retyped, so repeated runs
            // do not leave two rows for one category.
            db.delete(CATEGORIES, "connection_id = ? AND media_type = ?", new String[]{connection, "24_7"});
            ContentValues values = new ContentValues();
            values.put("media_type", "24_7");
            // Runs last because in247 reads the "live" type; retyped any earlier, the copy and
            // delete would find no category. Example: live "News" and "24/7 Movies" leave "News"
            // live and make "24/7 Movies" type "24_7", with its channels in the 24/7 table.
            db.update(CATEGORIES, values, "connection_id = ? AND media_type = ? AND category_name LIKE '%24%'",
                    new String[]{connection, "live"});
            // Everything runs in one transaction, so a failure partway through leaves both channel
            // tables and the categories as they were.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 24/7 channels with their guide, in catalogue order: those of a category (all when null),
     * or the one numbered num (num >= 0), only the archived or the not archived ones when asked.
     */
    private List<LiveChannel247WithEpgModel> get247(long connectionId, String category, long num, Boolean archived) {
        String connection = String.valueOf(connectionId);
        // Three EXISTS flags give 0 or 1 each for the lock, the 24/7 favourite and the archive
        // mark, read below into the channel.
        StringBuilder sql = new StringBuilder("SELECT l.*, c.category_name,"
                + " EXISTS (SELECT 1 FROM " + LOCKED_CATEGORIES + " p WHERE p.connection_id = l.connection_id AND p.category_id = l.category_id) AS locked,"
                + " EXISTS (SELECT 1 FROM " + FAVOURITES + " f WHERE f.connection_id = l.connection_id AND f.stream_type = '24_7' AND f.stream_id = l.stream_id) AS favourite,"
                + " EXISTS (SELECT 1 FROM " + ARCHIVED_CHANNELS + " a WHERE a.connection_id = l.connection_id AND a.stream_id = l.stream_id) AS archived"
                + " FROM " + LIVE_247 + " l LEFT JOIN " + CATEGORIES + " c ON c.connection_id = l.connection_id"
                + " AND c.media_type = '24_7' AND c.category_id = l.category_id WHERE l.connection_id = ?");
        // args grows with each optional clause, in the same order as the placeholders appended.
        List<String> args = new ArrayList<>(Collections.singletonList(connection));
        if (category != null) {
            sql.append(" AND c.category_name = ?");
            args.add(category);
        }
        // A negative num, as the list callers pass with -1, means no number filter.
        if (num >= 0) {
            sql.append(" AND l.num = ?");
            args.add(String.valueOf(num));
        }
        // A null archived means no archive filter.
        if (archived != null) {
            // The archived alias holds an integer 0 or 1, while bound arguments are text. The cast
            // makes the comparison numeric, because in SQLite an integer never equals a text
            // value.
            sql.append(" AND archived = CAST(? AS INTEGER)");
            args.add(archived ? "1" : "0");
        }
        List<LiveChannel247WithEpgModel> channels = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql + " ORDER BY l.rowid", args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                LiveChannelModel247 channel = new LiveChannelModel247();
                channel.setConnection_id(connectionId);
                channel.setNum(c.getLong(c.getColumnIndexOrThrow("num")));
                channel.setName(text(c, "name"));
                channel.setStream_id(text(c, "stream_id"));
                channel.setStream_icon(text(c, "stream_icon"));
                channel.setStream_type("24_7");
                channel.setEpg_channel_id(text(c, "epg_channel_id"));
                channel.setCategory_id(text(c, "category_id"));
                channel.setCategory_name(text(c, "category_name"));
                channel.setTv_archive(text(c, "tv_archive"));
                channel.setLinkTS(text(c, "link"));
                channel.setLinkM3u8(text(c, "link"));
                channel.setParental_control(c.getInt(c.getColumnIndexOrThrow("locked")) == 1);
                channel.setFavourite(c.getInt(c.getColumnIndexOrThrow("favourite")) == 1);
                channel.setArchive(c.getInt(c.getColumnIndexOrThrow("archived")) == 1);
                LiveChannel247WithEpgModel withEpg = new LiveChannel247WithEpgModel();
                withEpg.setLiveTVModel(channel);
                // One guide query per channel, as in getLiveChannelsWithEpg.
                withEpg.setEpg_list(getEpg(connectionId, channel.getEpg_channel_id()));
                channels.add(withEpg);
            }
        }
        return channels;
    }

    /** The 24/7 channel with this number, or null. */
    public LiveChannel247WithEpgModel getChannelByNumber(long connectionId, long num) {
        List<LiveChannel247WithEpgModel> channels = get247(connectionId, null, num, null);
        // When several channels share the number, the first in catalogue order is returned.
        return channels.isEmpty() ? null : channels.get(0);
    }

    /**
     * A 24/7 category's channels. The Offline forms read the same stored list; the All forms are
     * read while parental control is on (locked channels ask for the PIN when played); the
     * Filtered forms keep the channels whose archived mark is the one given.
     */
    public List<LiveChannel247WithEpgModel> getChannels(long connectionId, String category) {
        // A null category gives every 24/7 channel of the connection.
        return get247(connectionId, category, -1, null);
    }

    public List<LiveChannel247WithEpgModel> getChannelsOffline(long connectionId, String category) {
        return get247(connectionId, category, -1, null);
    }

    public List<LiveChannel247WithEpgModel> getChannelsFiltered(long connectionId, String category, boolean archived) {
        // true keeps only archived channels; false keeps only the others.
        return get247(connectionId, category, -1, archived);
    }

    public List<LiveChannel247WithEpgModel> getChannelsOfflineFiltered(long connectionId, String category, boolean archived) {
        return get247(connectionId, category, -1, archived);
    }

    public List<LiveChannel247WithEpgModel> getChannelsAll(long connectionId, String category) {
        return get247(connectionId, category, -1, null);
    }

    public List<LiveChannel247WithEpgModel> getChannelsOfflineAll(long connectionId, String category) {
        return get247(connectionId, category, -1, null);
    }

    public List<LiveChannel247WithEpgModel> getChannelsFilteredAll(long connectionId, String category, boolean archived) {
        return get247(connectionId, category, -1, archived);
    }

    public List<LiveChannel247WithEpgModel> getChannelsOfflineFilteredAll(long connectionId, String category, boolean archived) {
        return get247(connectionId, category, -1, archived);
    }

    /** Records a 24/7 channel as just played. */
    public void addToRecent(long connectionId, String streamId) {
        HistoryModel history = new HistoryModel();
        history.setStream_id(streamId);
        // 24/7 plays are typed "24_7", the type getHistory matches against the 24/7 list.
        history.setStream_type("24_7");
        history.setTimedate(String.valueOf(System.currentTimeMillis()));
        insertHistory(connectionId, history);
    }

    /** Marks a 24/7 channel a favourite (name kept with it) or not. */
    public void updateFavourite(long connectionId, String streamId, boolean favourite, String name) {
        // Stored as "24_7", the type that get247's favourite column looks for.
        storeFavourite(connectionId, "24_7", streamId, favourite, name);
    }

    /** Archives a channel (its name kept with it) or takes it out of the archive. */
    public void updateArchive(long connectionId, String streamId, boolean archived, String name) {
        // Writes the same table as setChannelArchive (ARCHIVED_CHANNELS is "channel_archive"), so
        // each method sees the other's rows.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(ARCHIVED_CHANNELS, "connection_id = ? AND stream_id = ?", new String[]{String.valueOf(connectionId), streamId});
        if (archived) {
            ContentValues values = new ContentValues();
            values.put("connection_id", connectionId);
            values.put("stream_id", streamId);
            values.put("name", name);
            db.insert(ARCHIVED_CHANNELS, null, values);
        }
    }

    /** A channel of this name is archived on the connection. */
    public boolean isArchived(long connectionId, String name) {
        // Matches by name, as isCatchUpChannel does on the same table.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), ARCHIVED_CHANNELS, "connection_id = ? AND name = ?",
                new String[]{String.valueOf(connectionId), name}) > 0;
    }

    /** A guide channel's programmes that have not ended yet, by start time, on any connection. */
    public List<EPGModel> getEpgList(String channelId) {
        List<EPGModel> programmes = new ArrayList<>();
        if (channelId == null) {
            return programmes;
        }
        // Grouping by connection_id with limit 1 yields one connection that has rows for the
        // channel; no order is given, so which one SQLite returns is not fixed.
        try (Cursor c = getReadableDatabase().query(EPG, new String[]{"connection_id"}, "channel_id = ?",
                new String[]{channelId}, "connection_id", null, null, "1")) {
            if (c.moveToNext()) {
                // The programmes then come only from that connection, only those not yet ended,
                // ordered by start.
                programmes = getEpg(c.getLong(0), channelId);
            }
        }
        return programmes;
    }

    /** The connection's movie with this stream id (none when unknown), its favourite state marked. */
    public List<VodModel> getFavouriteVods(long connectionId, String streamId) {
        // A list rather than one item: empty when the id is unknown, and longer than one if the
        // catalogue holds the stream id twice.
        List<VodModel> movies = readMovies("m.connection_id = ? AND m.stream_id = ?",
                new String[]{String.valueOf(connectionId), streamId}, "m.rowid");
        List<String> favourites = favouriteIds(connectionId, "movie");
        for (VodModel movie : movies) {
            movie.setFavourite(favourites.contains(movie.getStream_id()));
        }
        return movies;
    }

    /** The connection's series with this series id (none when unknown), its favourite state marked. */
    public List<SeriesModel> getFavouriteSeriesById(long connectionId, String seriesId) {
        List<SeriesModel> series = readSeries("s.connection_id = ? AND s.series_id = ?",
                new String[]{String.valueOf(connectionId), seriesId}, "s.rowid");
        List<String> favourites = favouriteIds(connectionId, "series");
        for (SeriesModel show : series) {
            show.setFavourite(favourites.contains(show.getSeries_id()));
        }
        return series;
    }

    /** The live categories holding radio stations (stream_type "radio_streams"), in their order from the server. */
    public List<String> getRadioCategories(long connectionId) {
        List<String> names = new ArrayList<>();
        // A category counts when at least one live channel of the connection in it has stream_type
        // "radio_streams".
        try (Cursor c = getReadableDatabase().rawQuery("SELECT c.category_name FROM " + CATEGORIES + " c"
                        + " WHERE c.connection_id = ? AND c.media_type = ? AND EXISTS (SELECT 1 FROM " + LIVE + " l"
                        + " WHERE l.connection_id = c.connection_id AND l.category_id = c.category_id AND l.stream_type = ?)"
                        + " ORDER BY c.rowid",
                new String[]{String.valueOf(connectionId), "live", "radio_streams"})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
    /**
     * Replaces a connection's live catalogue with these channels and their categories (in the order
     * of their default_category_index); the 24/7 categories then move as after a fetch.
     */
    public void saveLiveChannels(List<LiveChannelModel> channels, long connectionId) {
        // The TreeMap sorts categories by default_category_index, and a later channel with the
        // same index replaces the earlier entry. Example: indexes 2 ("B") and 0 ("A") give A then
        // B.
        Map<Integer, String[]> byIndex = new java.util.TreeMap<>();
        List<ContentValues> rows = new ArrayList<>();
        for (LiveChannelModel channel : channels) {
            byIndex.put(channel.getDefault_category_index(), new String[]{channel.getCategory_id(), channel.getCategory_name()});
            ContentValues row = new ContentValues();
            row.put("num", channel.getNum());
            row.put("name", channel.getName());
            row.put("stream_id", channel.getStream_id());
            row.put("stream_icon", channel.getStream_icon());
            row.put("epg_channel_id", channel.getEpg_channel_id());
            row.put("category_id", channel.getCategory_id());
            row.put("tv_archive", channel.getTv_archive());
            row.put("stream_type", channel.getStream_type());
            // Only the TS link is kept, in the single link column.
            row.put("link", channel.getLinkTS());
            rows.add(row);
        }
        // The LinkedHashMap carries that order into replaceCatalogue, whose inserts set the rowid
        // order the category readers use; a category id met twice keeps its first place.
        Map<String, String> categories = new java.util.LinkedHashMap<>();
        for (String[] category : byIndex.values()) {
            categories.put(category[0], category[1]);
        }
        replaceCatalogue(connectionId, "live", categories, LIVE, rows);
        // Must follow the replace: the new live rows still hold the 24/7 channels until this moves
        // them. It also clears the old 24/7 rows and categories, which replaceCatalogue leaves in
        // place.
        move247Categories(connectionId);
    }

    /** Records when the connection's live lists were last loaded. */
    public void saveLastUpdated(long time, long connectionId) {
        // Reads the stored JSON, changes it and writes it back; nothing happens when the uid is
        // unknown.
        ConnectionInfoModel connection = getConnectionById(connectionId);
        if (connection != null) {
            connection.setLast_live_updated_time(time);
            updateConnection(connection);
        }
    }

    /** The guide's tables of reminders and scheduled recordings. */
    private SQLiteDatabase guideDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // Both tables are created on demand, and every reminder and recording method goes through
        // here first.
        db.execSQL("CREATE TABLE IF NOT EXISTS reminders (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " stream_id TEXT, programme_title TEXT, start_time INTEGER, end_time INTEGER, status TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recordings (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " show_name TEXT, channel_name TEXT, start_time INTEGER, end_time INTEGER, url TEXT, record_path TEXT,"
                + " pkgname TEXT, status TEXT)");
        return db;
    }

    /**
     * A live category's channels (as getEpgChannelsByCategory) each with its whole guide, the
     * programmes that have ended included (for catch-up), by start time.
     */
    public List<LiveChannelWithEpgModel> getEpgFromLocal(long connectionId, String category) {
        // The guide of future programmes that getEpgChannelsByCategory attached is replaced below
        // with the full one.
        List<LiveChannelWithEpgModel> channels = getEpgChannelsByCategory(connectionId, category);
        for (LiveChannelWithEpgModel channel : channels) {
            List<EPGModel> programmes = new ArrayList<>();
            String channelId = channel.getLiveTVModel().getEpg_channel_id();
            try (Cursor c = getReadableDatabase().query(EPG, null, "connection_id = ? AND channel_id = ?",
                    new String[]{String.valueOf(connectionId), String.valueOf(channelId)}, null, null, "start")) {
                while (c.moveToNext()) {
                    EPGModel programme = new EPGModel();
                    programme.setEpg_channel_id(channelId);
                    programme.setStart_time(c.getLong(c.getColumnIndexOrThrow("start")));
                    programme.setEnd_time(c.getLong(c.getColumnIndexOrThrow("stop")));
                    programme.setProgramme_title(text(c, "title"));
                    programme.setProgramme_desc(text(c, "description"));
                    programmes.add(programme);
                }
            }
            // Ended programmes are kept, ordered by start.
            channel.setEpg_list(programmes);
        }
        return channels;
    }

    /** The guide is kept in one local copy: cloud and server mode read the same lists. */
    public List<LiveChannelWithEpgModel> getEpgFromCloud(long connectionId, String category) {
        return getEpgFromLocal(connectionId, category);
    }

    public List<LiveChannelWithEpgModel> getEpgFromServer(long connectionId, String category, boolean refresh) {
        return getEpgFromLocal(connectionId, category);
    }

    /** The descriptions of a guide channel's programmes from start to end (all of them for -1, -1). */
    public List<com.zalnotec.androidx.videoplayer.models.EPGModelDescription> getEpgDescriptions(String channelId, long start, long end) {
        List<com.zalnotec.androidx.videoplayer.models.EPGModelDescription> found = new ArrayList<>();
        // The pair -1, -1 drops the time filter; otherwise start and stop must match exactly.
        String where = start == -1 && end == -1 ? "channel_id = ?" : "channel_id = ? AND start = ? AND stop = ?";
        String[] args = start == -1 && end == -1 ? new String[]{String.valueOf(channelId)}
                : new String[]{String.valueOf(channelId), String.valueOf(start), String.valueOf(end)};
        // No connection filter, so rows of every connection with this channel id are returned.
        try (Cursor c = getReadableDatabase().query(EPG, new String[]{"description"}, where, args, null, null, "start")) {
            while (c.moveToNext()) {
                com.zalnotec.androidx.videoplayer.models.EPGModelDescription description = new com.zalnotec.androidx.videoplayer.models.EPGModelDescription();
                description.setProgramme_desc(c.getString(0));
                found.add(description);
            }
        }
        return found;
    }

    /**
     * Stores a reminder of a programme on a channel; 0 when stored, else the number of reminders
     * of it already stored (then none is added).
     */
    public long insertReminder(long connectionId, String streamId, String title, long start, long end) {
        SQLiteDatabase db = guideDatabase();
        // A duplicate means the same connection, stream and start; title and end are not compared.
        long existing = DatabaseUtils.queryNumEntries(db, "reminders", "connection_id = ? AND stream_id = ? AND start_time = ?",
                new String[]{String.valueOf(connectionId), streamId, String.valueOf(start)});
        if (existing > 0) {
            // The count tells the caller how many reminders already exist, while 0 means one was
            // just added.
            return existing;
        }
        ContentValues values = new ContentValues();
        values.put("connection_id", connectionId);
        values.put("stream_id", streamId);
        values.put("programme_title", title);
        values.put("start_time", start);
        values.put("end_time", end);
        db.insert("reminders", null, values);
        return 0;
    }

    /** Sets a reminder's status ("watched", "dismissed", "recordnow"). */
    public void updateStatus(long uid, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // No row changes when the uid is unknown.
        guideDatabase().update("reminders", values, "uid = ?", new String[]{String.valueOf(uid)});
    }

    /**
     * All reminders by start time, each with its channel (name, logo, links) and the programme's
     * description from the guide.
     */
    public List<com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc> getAll() {
        List<com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc> reminders = new ArrayList<>();
        // A reminder's channel is a live one or a 24/7 one.
        String sql = "SELECT r.*, COALESCE(l.name, t.name) AS name, COALESCE(l.stream_icon, t.stream_icon) AS stream_icon,"
                + " COALESCE(l.epg_channel_id, t.epg_channel_id) AS epg_channel_id, COALESCE(l.link, t.link) AS link,"
                + " e.description FROM reminders r"
                + " LEFT JOIN " + LIVE + " l ON l.connection_id = r.connection_id AND l.stream_id = r.stream_id"
                + " LEFT JOIN " + LIVE_247 + " t ON t.connection_id = r.connection_id AND t.stream_id = r.stream_id"
                + " LEFT JOIN " + EPG + " e ON e.connection_id = r.connection_id AND e.channel_id = COALESCE(l.epg_channel_id, t.epg_channel_id)"
                + " AND e.start = r.start_time GROUP BY r.uid ORDER BY r.start_time";
        // Several guide rows can match one reminder, and GROUP BY r.uid keeps one row per
        // reminder. COALESCE takes the live channel's values and falls back to the 24/7 table.
        try (Cursor c = guideDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc reminder = new com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc();
                reminder.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
                reminder.setConnection_id(c.getLong(c.getColumnIndexOrThrow("connection_id")));
                reminder.setStream_id(text(c, "stream_id"));
                reminder.setProgramme_title(text(c, "programme_title"));
                reminder.setStart_time(c.getLong(c.getColumnIndexOrThrow("start_time")));
                reminder.setEnd_time(c.getLong(c.getColumnIndexOrThrow("end_time")));
                reminder.setStatus(text(c, "status"));
                reminder.setName(text(c, "name"));
                reminder.setStream_icon(text(c, "stream_icon"));
                reminder.setEpg_channel_id(text(c, "epg_channel_id"));
                reminder.setLinkTS(text(c, "link"));
                reminder.setLinkM3u8(text(c, "link"));
                // Null when no guide programme of that channel starts at the reminder's start
                // time.
                reminder.setProgramme_desc(text(c, "description"));
                reminders.add(reminder);
            }
        }
        return reminders;
    }

    public void deleteByUid(long uid) {
        guideDatabase().delete("reminders", "uid = ?", new String[]{String.valueOf(uid)});
    }

    /** Stores a scheduled recording; its uid. */
    public long insertRecording(com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel recording) {
        ContentValues values = new ContentValues();
        values.put("connection_id", recording.getConnection_id());
        values.put("show_name", recording.getShowName());
        values.put("channel_name", recording.getChannelName());
        values.put("start_time", recording.getStartTime());
        values.put("end_time", recording.getEndTime());
        values.put("url", recording.getUrl());
        values.put("record_path", recording.getRecordpath());
        values.put("pkgname", recording.getPkgname());
        values.put("status", recording.getStatus());
        // SQLiteDatabase.insert returns the new row's id, which is the uid, or -1 on failure.
        return guideDatabase().insert("recordings", null, values);
    }

    /** A scheduled recording by uid; null when none. */
    public com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel getRecording(long uid) {
        return readRecording("uid = ?", new String[]{String.valueOf(uid)});
    }

    /**
     * The recording scheduled on a connection's channel at a programme's start; null when none.
     * The stored show name is the recording's file name, so the title is not compared.
     */
    public com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel findRecording(long connectionId, String channelName, String title, long start) {
        return readRecording("connection_id = ? AND channel_name = ? AND start_time = ?",
                new String[]{String.valueOf(connectionId), String.valueOf(channelName), String.valueOf(start)});
    }

    public boolean checkRecorded(long connectionId, String channelName, String title, long start) {
        // True when findRecording finds a row, so the title plays no part here either.
        return findRecording(connectionId, channelName, title, start) != null;
    }

    public void deleteRecording(long uid) {
        guideDatabase().delete("recordings", "uid = ?", new String[]{String.valueOf(uid)});
    }

    private com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel readRecording(String where, String[] args) {
        // Ordered by uid, so with several matches the earliest stored one is returned.
        try (Cursor c = guideDatabase().query("recordings", null, where, args, null, null, "uid")) {
            if (!c.moveToNext()) {
                return null;
            }
            com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel recording = new com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel();
            recording.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
            recording.setConnection_id(c.getLong(c.getColumnIndexOrThrow("connection_id")));
            recording.setShowName(text(c, "show_name"));
            recording.setChannelName(text(c, "channel_name"));
            recording.setStartTime(c.getLong(c.getColumnIndexOrThrow("start_time")));
            recording.setEndTime(c.getLong(c.getColumnIndexOrThrow("end_time")));
            recording.setUrl(text(c, "url"));
            recording.setRecordpath(text(c, "record_path"));
            recording.setPkgname(text(c, "pkgname"));
            recording.setStatus(text(c, "status"));
            return recording;
        }
    }

    /**
     * The cloud account of this install: the account of the default connection, else of the first
     * stored one with a user name (its user name is its id and e-mail); null when none.
     */
    public PUserModel getCurrentUser() {
        ConnectionInfoModel account = null;
        for (ConnectionInfoModel connection : getAllConnections()) {
            // A connection without a user name is never chosen. A later connection replaces the
            // pick only when it is the default and the pick is not. Example: uids 1 (user "a"), 2
            // (no user) and 3 (user "c", default) give "c"; with no default, "a".
            if (connection.getUsername() != null && !connection.getUsername().isEmpty()
                    && (account == null || connection.isIs_default_login_profile() && !account.isIs_default_login_profile())) {
                account = connection;
            }
        }
        return account == null ? null : new PUserModel(account.getUsername(), account.getUsername());
    }

    private static final String PLUGINS = "plugins";

    /** The database with the table of the app plugins (made on first use). */
    private SQLiteDatabase pluginsDatabase() {
        // Works like addedAppsDatabase, for the plugin table.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PLUGINS
                + " (pkg_name TEXT, name TEXT, apk_url TEXT, playstore_url TEXT)");
        return db;
    }

    /** Replaces the app plugins with the list of the config's plugin service. */
    public void savePlugins(List<PluginsModel> plugins) {
        SQLiteDatabase db = pluginsDatabase();
        // Emptying the table first makes the stored list exactly the one given, so an empty list
        // clears it; the writes are not in a transaction.
        db.delete(PLUGINS, null, null);
        for (PluginsModel plugin : plugins) {
            ContentValues values = new ContentValues();
            values.put("pkg_name", plugin.getPkg_name());
            values.put("name", plugin.getName());
            values.put("apk_url", plugin.getApk_url());
            values.put("playstore_url", plugin.getPlaystore_url());
            db.insert(PLUGINS, null, values);
        }
    }

    /** The app plugins, in the list's order. */
    public List<PluginsModel> getPlugins() {
        List<PluginsModel> plugins = new ArrayList<>();
        // rowid order is insertion order, which is the order savePlugins received.
        try (Cursor c = pluginsDatabase().query(PLUGINS, null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                plugins.add(new PluginsModel(text(c, "pkg_name"), text(c, "name"), text(c, "apk_url"), text(c, "playstore_url")));
            }
        }
        return plugins;
    }
}

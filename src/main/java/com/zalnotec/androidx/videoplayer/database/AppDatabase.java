package com.zalnotec.androidx.videoplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The app's database: stored connections, their Xstream account info and their catalogues. */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "app.db";
    private static final int VERSION = 1;
    private static final String CONNECTIONS = "connections";
    private static final String USER_INFO = "xstream_user_info";
    private static final String CATEGORIES = "categories";
    private static final String EPG = "epg";
    /** The tables of a connection's catalogue, by media type ("live", "movie", "series"). */
    public static final String LIVE = "live_channels";
    public static final String MOVIES = "movies";
    public static final String SERIES = "series";
    private static final String[] USER_INFO_COLUMNS = {"user_name", "account_status", "expiry_date",
            "is_trial", "active_connection", "max_connection", "created_at", "timezone", "url", "port",
            "https_port", "server_protocol", "rtmp_port", "timestamp_now", "time_now"};
    private static AppDatabase instance;
    private final Context context;

    /** The database of this application (a new one when the application is new). */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CONNECTIONS + " (uid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " friendly_name TEXT, domain_url TEXT, epg_url TEXT, vod_url TEXT, type TEXT,"
                + " epg_mode TEXT, epg_offset TEXT, group_channel_numbering TEXT, online INTEGER,"
                + " expire_date INTEGER, is_default_login_profile INTEGER, username TEXT,"
                + " password TEXT, last_live_updated_time INTEGER, login_type TEXT, codelogindata TEXT)");
        db.execSQL("CREATE TABLE " + USER_INFO + " (connection_id INTEGER PRIMARY KEY, "
                + String.join(" TEXT, ", USER_INFO_COLUMNS) + " TEXT)");
        db.execSQL("CREATE TABLE " + CATEGORIES + " (connection_id INTEGER, media_type TEXT,"
                + " category_id TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE " + LIVE + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, category_id TEXT,"
                + " tv_archive INTEGER, link TEXT)");
        db.execSQL("CREATE TABLE " + MOVIES + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " stream_id TEXT, stream_icon TEXT, rating TEXT, category_id TEXT,"
                + " container_extension TEXT, added TEXT, link TEXT)");
        db.execSQL("CREATE TABLE " + SERIES + " (connection_id INTEGER, num INTEGER, name TEXT,"
                + " series_id TEXT, cover TEXT, plot TEXT, genre TEXT, rating TEXT, category_id TEXT,"
                + " last_modified TEXT)");
        db.execSQL("CREATE TABLE " + EPG + " (connection_id INTEGER, channel_id TEXT, start INTEGER,"
                + " stop INTEGER, title TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ConnectionInfoModel> getAllConnections() {
        List<ConnectionInfoModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, null, null, null, null, null, "uid")) {
            while (c.moveToNext()) {
                list.add(readConnection(c));
            }
        }
        return list;
    }

    public ConnectionInfoModel getConnectionById(long uid) {
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, null, "uid = ?",
                new String[]{String.valueOf(uid)}, null, null, null)) {
            return c.moveToFirst() ? readConnection(c) : null;
        }
    }

    /** The first stored connection's id, or null when none is stored. */
    public Long getPlaylistId() {
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, new String[]{"uid"}, null, null,
                null, null, "uid", "1")) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    /** The id of the last connection stored with this name and address, or -1. */
    public long insertConnectionGetId(String name, String url) {
        try (Cursor c = getReadableDatabase().query(CONNECTIONS, new String[]{"uid"},
                "friendly_name = ? AND domain_url = ?", new String[]{name, url}, null, null, "uid DESC", "1")) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    public void insertConnection(ConnectionInfoModel model) {
        model.setUid(getWritableDatabase().insert(CONNECTIONS, null, toValues(model)));
    }

    public void updateConnection(ConnectionInfoModel model) {
        getWritableDatabase().update(CONNECTIONS, toValues(model), "uid = ?",
                new String[]{String.valueOf(model.getUid())});
    }

    /** Updates a connection that has an id, else inserts it. */
    public void saveConnection(ConnectionInfoModel model) {
        if (model.getUid() > 0) {
            updateConnection(model);
        } else {
            insertConnection(model);
        }
    }

    /** A new login: no stored connection counts as signed in any more. */
    public void resetLoginState() {
        ContentValues values = new ContentValues();
        values.put("online", 0);
        getWritableDatabase().update(CONNECTIONS, values, null, null);
    }

    public void updateDefault(ConnectionInfoModel model, boolean isDefault) {
        ContentValues values = new ContentValues();
        values.put("is_default_login_profile", isDefault ? 1 : 0);
        getWritableDatabase().update(CONNECTIONS, values, "uid = ?",
                new String[]{String.valueOf(model.getUid())});
        model.setIs_default_login_profile(isDefault);
    }

    public void insertConnection(XstreamUserInfoModel info) {
        ContentValues values = new ContentValues();
        values.put("connection_id", info.getConnection_id());
        String[] fields = {info.getUser_name(), info.getAccount_status(), info.getExpiry_date(),
                info.getIs_trial(), info.getActive_connection(), info.getMax_connection(),
                info.getCreated_at(), info.getTimezone(), info.getUrl(), info.getPort(),
                info.getHttps_port(), info.getServer_protocol(), info.getRtmp_port(),
                info.getTimestamp_now(), info.getTime_now()};
        for (int i = 0; i < fields.length; i++) {
            values.put(USER_INFO_COLUMNS[i], fields[i]);
        }
        getWritableDatabase().insertWithOnConflict(USER_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public XstreamUserInfoModel getXstreamUserInfo(long connectionId) {
        try (Cursor c = getReadableDatabase().query(USER_INFO, null, "connection_id = ?",
                new String[]{String.valueOf(connectionId)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            XstreamUserInfoModel info = new XstreamUserInfoModel();
            info.setConnection_id(connectionId);
            info.setUser_name(text(c, "user_name"));
            info.setAccount_status(text(c, "account_status"));
            info.setExpiry_date(text(c, "expiry_date"));
            info.setIs_trial(text(c, "is_trial"));
            info.setActive_connection(text(c, "active_connection"));
            info.setMax_connection(text(c, "max_connection"));
            info.setCreated_at(text(c, "created_at"));
            info.setTimezone(text(c, "timezone"));
            info.setUrl(text(c, "url"));
            info.setPort(text(c, "port"));
            info.setHttps_port(text(c, "https_port"));
            info.setServer_protocol(text(c, "server_protocol"));
            info.setRtmp_port(text(c, "rtmp_port"));
            info.setTimestamp_now(text(c, "timestamp_now"));
            info.setTime_now(text(c, "time_now"));
            return info;
        }
    }

    /**
     * Replaces a connection's catalogue of one media type: its categories (id to name) and its
     * rows for table, in one transaction.
     */
    public void replaceCatalogue(long connectionId, String mediaType, Map<String, String> categories,
                                 String table, List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(connectionId)};
        db.beginTransaction();
        try {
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
                row.put("connection_id", connectionId);
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces a connection's guide; each row has channel_id, start, stop (ms), title, description. */
    public void replaceEpg(long connectionId, List<ContentValues> programmes) {
        replaceCatalogue(connectionId, EPG, Collections.emptyMap(), EPG, programmes);
    }

    public int countLiveChannels(long connectionId) {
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
        try (Cursor c = getReadableDatabase().query(CATEGORIES, new String[]{"category_name"},
                "connection_id = ? AND media_type = ?", new String[]{String.valueOf(connectionId), mediaType},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private int count(String table, long connectionId) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "connection_id = ?",
                new String[]{String.valueOf(connectionId)});
    }

    private static ContentValues toValues(ConnectionInfoModel m) {
        ContentValues v = new ContentValues();
        v.put("friendly_name", m.getFriendly_name());
        v.put("domain_url", m.getDomain_url());
        v.put("epg_url", m.getEpg_url());
        v.put("vod_url", m.getVod_url());
        v.put("type", m.getType());
        v.put("epg_mode", m.getEpg_mode());
        v.put("epg_offset", m.getEpg_offset());
        v.put("group_channel_numbering", m.getGroup_channel_numbering());
        v.put("online", m.isOnline() ? 1 : 0);
        v.put("expire_date", m.getExpire_date());
        v.put("is_default_login_profile", m.isIs_default_login_profile() ? 1 : 0);
        v.put("username", m.getUsername());
        v.put("password", m.getPassword());
        v.put("last_live_updated_time", m.getLast_live_updated_time());
        v.put("login_type", m.getLoginType());
        v.put("codelogindata", m.getCodelogindata());
        return v;
    }

    private static ConnectionInfoModel readConnection(Cursor c) {
        ConnectionInfoModel m = new ConnectionInfoModel();
        m.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
        m.setFriendly_name(text(c, "friendly_name"));
        m.setDomain_url(text(c, "domain_url"));
        m.setEpg_url(text(c, "epg_url"));
        m.setVod_url(text(c, "vod_url"));
        m.setType(text(c, "type"));
        m.setEpg_mode(text(c, "epg_mode"));
        m.setEpg_offset(text(c, "epg_offset"));
        m.setGroup_channel_numbering(text(c, "group_channel_numbering"));
        m.setOnline(c.getInt(c.getColumnIndexOrThrow("online")) == 1);
        m.setExpire_date(c.getLong(c.getColumnIndexOrThrow("expire_date")));
        m.setIs_default_login_profile(c.getInt(c.getColumnIndexOrThrow("is_default_login_profile")) == 1);
        m.setUsername(text(c, "username"));
        m.setPassword(text(c, "password"));
        m.setLast_live_updated_time(c.getLong(c.getColumnIndexOrThrow("last_live_updated_time")));
        m.setLoginType(text(c, "login_type"));
        m.setCodelogindata(text(c, "codelogindata"));
        return m;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}

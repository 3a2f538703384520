package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud copy of the accounts' favourites, history and default-play channels, read once from
 * stubs/data/cloud.json and then kept (and cleared) by the running server.
 */
class Cloud {
    List<Entry> entries = new ArrayList<>();

    static class Entry {
        String user;
        /** "favorite", "history" or "defaultplay". */
        String type;
        /** "live", "24_7", "movie" or "series". */
        String streamType;
        String streamId;
        long currentTime;
    }

    /** Removes the user's entries of this type, of this stream type only unless it is empty. */
    synchronized void clear(String user, String type, String streamType) {
        entries.removeIf(e -> e.user.equals(user) && e.type.equals(type)
                && (streamType == null || streamType.isEmpty() || e.streamType.equals(streamType)));
    }

    /**
     * The user's entries of the asked type and the default-play channels, by stream type
     * ("live", "series", "movie") and type, each item echoing the request's fields; ids carry their
     * type as a prefix ("favorite_201"), except a series favourite's stream_id.
     */
    synchronized JsonObject select(Map<String, String> request) {
        JsonObject answer = new JsonObject();
        for (Entry e : entries) {
            if (!e.user.equals(request.get("user"))
                    || !(e.type.equals(request.get("type")) || e.type.equals("defaultplay"))) {
                continue;
            }
            if (!answer.has(e.streamType)) {
                answer.add(e.streamType, new JsonObject());
            }
            JsonObject group = answer.getAsJsonObject(e.streamType);
            if (!group.has(e.type)) {
                group.add(e.type, new JsonArray());
            }
            JsonObject item = new JsonObject();
            for (String field : new String[]{"fbname", "friendlyname", "url", "user", "pass", "connectionId"}) {
                item.addProperty(field, request.get(field));
            }
            item.addProperty("type", e.type);
            item.addProperty("fav", "1");
            item.addProperty("stream_type", e.streamType);
            boolean seriesFavourite = e.streamType.equals("series") && e.type.equals("favorite");
            item.addProperty("stream_id", seriesFavourite ? e.streamId : e.type + "_" + e.streamId);
            if (e.streamType.equals("series")) {
                item.addProperty("series_id", e.type + "_" + e.streamId);
            }
            item.addProperty("current_time", e.currentTime);
            group.getAsJsonArray(e.type).add(item);
        }
        return answer;
    }

    /** Adds (once) or removes the user's entry of this type for the stream. */
    synchronized void set(String user, String type, String streamType, String streamId, boolean add) {
        entries.removeIf(e -> e.user.equals(user) && e.type.equals(type) && e.streamType.equals(streamType)
                && e.streamId.equals(streamId));
        if (add) {
            Entry entry = new Entry();
            entry.user = user;
            entry.type = type;
            entry.streamType = streamType;
            entry.streamId = streamId;
            entry.currentTime = System.currentTimeMillis() / 1000;
            entries.add(entry);
        }
    }
}

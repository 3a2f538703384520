/*
 * Holds one entry from the server, filled only through the nested Builder. Each with-method writes
 * one field straight into a single model instance and returns the builder for chaining, and
 * build() hands back that instance. Only the connection, stream id and stream type can be read
 * back, because the other fields have no getters here.
 */
package com.zalnotec.androidx.videoplayer.models.favhistorymodels;

/** A favourite, history or default-play entry as the cloud server lists it. */
public class ModelfavoritefromServer {
    private String connectionId;
    private long currentTime;
    private String fav;
    private String fbname;
    private String friendlyname;
    private String pass;
    private String streamType;
    private String streamId;
    private String type;
    private String url;
    private String user;
    private String seriesId;

    public String getConnectionId() { return connectionId; }
    public String getStreamId() { return streamId; }
    public String getStreamType() { return streamType; }

    public static class Builder {
        /**
         * Each builder has only this one instance, and build() returns it without copying. A
         * second build() gives the same object, and with-calls made after build() still change the
         * model already handed out.
         */
        private final ModelfavoritefromServer model = new ModelfavoritefromServer();

        public Builder withConnectionId(String connectionId) { model.connectionId = connectionId; return this; }
        /**
         * A field left unset keeps its default: currentTime reads 0 and every String field reads
         * null. No with-method checks its argument.
         */
        public Builder withCurrentTime(long currentTime) { model.currentTime = currentTime; return this; }
        public Builder withFav(String fav) { model.fav = fav; return this; }
        public Builder withFbname(String fbname) { model.fbname = fbname; return this; }
        public Builder withFriendlyname(String friendlyname) { model.friendlyname = friendlyname; return this; }
        public Builder withPass(String pass) { model.pass = pass; return this; }
        public Builder withStreamType(String streamType) { model.streamType = streamType; return this; }
        public Builder withStreamId(String streamId) { model.streamId = streamId; return this; }
        public Builder withType(String type) { model.type = type; return this; }
        public Builder withUrl(String url) { model.url = url; return this; }
        public Builder withUser(String user) { model.user = user; return this; }
        public Builder withSeriesId(String seriesId) { model.seriesId = seriesId; return this; }

        public ModelfavoritefromServer build() { return model; }
    }
}

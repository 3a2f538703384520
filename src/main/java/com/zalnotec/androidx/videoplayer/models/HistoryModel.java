package com.zalnotec.androidx.videoplayer.models;

/** A watched item: its connection, stream id and type ("live", "24_7", "movie", "series") and when (ms, as text). */
public class HistoryModel {
    private long connection_id;
    private String stream_id;
    private String stream_type;
    private String timedate;

    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getStream_type() { return stream_type; }
    public void setStream_type(String stream_type) { this.stream_type = stream_type; }
    public String getTimedate() { return timedate; }
    public void setTimedate(String timedate) { this.timedate = timedate; }
}

/*
 * Holds one past-programme row as plain fields with getters and setters, and adds no logic. As a
 * BaseModel it is parcelled as its class name plus these fields in Gson JSON, keyed by the field
 * names. Renaming a field therefore changes which value a parcel restores into it.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A past programme of a channel that can be played again (the server's get_simple_data_table row). */
public class CatchupShowModel extends BaseModel {
    private String stream_id;
    private String id;
    private String epg_id;
    /**
     * programTitle is the only camelCase field, and that name is also its JSON key.
     */
    private String programTitle;
    private String lang;
    private String description;
    private String channel_id;
    /**
     * An int, not text: Gson reads numeric JSON into it, and a missing value leaves 0.
     */
    private int now_playing;
    private int has_archive;
    /**
     * start and end are text alongside start_timestamp and stop_timestamp, which are also text;
     * nothing here converts between them.
     */
    private String start;
    private String end;
    private String start_timestamp;
    private String stop_timestamp;

    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEpg_id() { return epg_id; }
    public void setEpg_id(String epg_id) { this.epg_id = epg_id; }
    public String getProgramTitle() { return programTitle; }
    public void setProgramTitle(String programTitle) { this.programTitle = programTitle; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getChannel_id() { return channel_id; }
    public void setChannel_id(String channel_id) { this.channel_id = channel_id; }
    public int getNow_playing() { return now_playing; }
    public void setNow_playing(int now_playing) { this.now_playing = now_playing; }
    public int getHas_archive() { return has_archive; }
    public void setHas_archive(int has_archive) { this.has_archive = has_archive; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getEnd() { return end; }
    public void setEnd(String end) { this.end = end; }
    public String getStart_timestamp() { return start_timestamp; }
    public void setStart_timestamp(String start_timestamp) { this.start_timestamp = start_timestamp; }
    public String getStop_timestamp() { return stop_timestamp; }
    public void setStop_timestamp(String stop_timestamp) { this.stop_timestamp = stop_timestamp; }
}

/*
 * Plain holder for one guide entry: the channel key it belongs to, its start and end instants, and
 * its title and description. All of these are read and written through unchecked getters and
 * setters.
 */
package com.zalnotec.androidx.videoplayer.models;

/** One programme of a channel's guide; times in milliseconds. */
public class EPGModel extends BaseModel {
    private String epg_channel_id;
    /**
     * Start and end share one clock, so a programme lasts end_time minus start_time; for example,
     * 3600000 is one hour.
     */
    private long start_time;
    private long end_time;
    private String programme_title;
    private String programme_desc;

    public String getEpg_channel_id() { return epg_channel_id; }
    public void setEpg_channel_id(String epg_channel_id) { this.epg_channel_id = epg_channel_id; }
    public long getStart_time() { return start_time; }
    public void setStart_time(long start_time) { this.start_time = start_time; }
    public long getEnd_time() { return end_time; }
    public void setEnd_time(long end_time) { this.end_time = end_time; }
    public String getProgramme_title() { return programme_title; }
    public void setProgramme_title(String programme_title) { this.programme_title = programme_title; }
    public String getProgramme_desc() { return programme_desc; }
    public void setProgramme_desc(String programme_desc) { this.programme_desc = programme_desc; }
}

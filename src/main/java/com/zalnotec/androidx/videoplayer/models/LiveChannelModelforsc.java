/*
 * Holds a reminder's snapshot of one channel and one programme: stream keys and links, the guide
 * key, the programme's title, description and time span, and a status string. Plain accessors read
 * and write each field unchecked. writeToParcel stores the whole object as one Gson JSON string,
 * and CREATOR parses that same string back.
 */
package com.zalnotec.androidx.videoplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A reminder: a live channel with the programme it was set on, its row uid and status ("watched",
 * "dismissed", "recordnow"); it travels as JSON (in an Intent and in a Parcel).
 */
public class LiveChannelModelforsc extends BaseModel implements Parcelable {
    private long uid;
    private long connection_id;
    private String stream_id;
    private String name;
    private String stream_icon;
    private String epg_channel_id;
    private String linkTS;
    private String linkM3u8;
    private String programme_title;
    private String programme_desc;
    /**
     * Both times are longs on one clock, so the span is end_time minus start_time; for example,
     * 1000 and 3601000 give 3600000.
     */
    private long start_time;
    private long end_time;
    /**
     * status is free text. Nothing here limits it to the listed values, so any string is stored
     * and parcelled as given.
     */
    private String status;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public void setEpg_channel_id(String epg_channel_id) { this.epg_channel_id = epg_channel_id; }
    public String getLinkTS() { return linkTS; }
    public void setLinkTS(String linkTS) { this.linkTS = linkTS; }
    public String getLinkM3u8() { return linkM3u8; }
    public void setLinkM3u8(String linkM3u8) { this.linkM3u8 = linkM3u8; }
    public String getProgramme_title() { return programme_title; }
    public void setProgramme_title(String programme_title) { this.programme_title = programme_title; }
    public String getProgramme_desc() { return programme_desc; }
    public void setProgramme_desc(String programme_desc) { this.programme_desc = programme_desc; }
    public long getStart_time() { return start_time; }
    public void setStart_time(long start_time) { this.start_time = start_time; }
    public long getEnd_time() { return end_time; }
    public void setEnd_time(long end_time) { this.end_time = end_time; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson also writes inherited non-transient fields, so any state from the superclass
        // travels in the same string. A transient field would be dropped.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<LiveChannelModelforsc> CREATOR = new Creator<LiveChannelModelforsc>() {
        @Override
        public LiveChannelModelforsc createFromParcel(Parcel in) {
            // Reads back the single string written above. If that string is null, Gson returns
            // null, so the created object can be null.
            return new Gson().fromJson(in.readString(), LiveChannelModelforsc.class);
        }

        @Override
        public LiveChannelModelforsc[] newArray(int size) {
            // newArray only sizes the array; its entries start as null and are filled by the
            // Parcel machinery.
            return new LiveChannelModelforsc[size];
        }
    };
}

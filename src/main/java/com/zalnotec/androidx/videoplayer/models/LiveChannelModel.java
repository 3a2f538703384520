/*
 * Carries one live channel's catalogue data: its keys (uid, connection, num, stream id), its
 * display name and icon, its guide key, its category, two playback links and the user's favourite,
 * parental and archive flags. Accessors store and return values as given, with no checks or
 * conversion. Some fields have only a getter or only a setter, so their values move in or out only
 * through reflection.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A live channel of a connection's catalogue, as stored by FetchDataActivity. */
public class LiveChannelModel extends BaseModel {
    private long uid;
    private long connection_id;
    private long num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String epg_channel_id;
    private String category_id;
    private String category_name;
    /**
     * tv_archive is kept as raw text, separate from the boolean archive flags below. No code here
     * links them, so setting one leaves the others unchanged.
     */
    private String tv_archive;
    private String user_agent;
    /**
     * linkTS and linkM3u8 are two independent playback addresses. Setting one leaves the other as
     * it was, so callers pick which one to play.
     */
    private String linkTS;
    private String linkM3u8;
    /**
     * Both flags default to false, so a newly built channel is neither a favourite nor locked
     * until a setter or deserialiser changes it.
     */
    private boolean favourite;
    private boolean parental_control;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public void setEpg_channel_id(String epg_channel_id) { this.epg_channel_id = epg_channel_id; }
    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public String getTv_archive() { return tv_archive; }
    public void setTv_archive(String tv_archive) { this.tv_archive = tv_archive; }
    public String getUser_agent() { return user_agent; }
    public void setUser_agent(String user_agent) { this.user_agent = user_agent; }
    public String getLinkTS() { return linkTS; }
    public void setLinkTS(String linkTS) { this.linkTS = linkTS; }
    public String getLinkM3u8() { return linkM3u8; }
    public void setLinkM3u8(String linkM3u8) { this.linkM3u8 = linkM3u8; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isParental_control() { return parental_control; }
    public void setParental_control(boolean parental_control) { this.parental_control = parental_control; }

    /**
     * archive has a getter but no setter here, so it stays false unless a deserialiser fills it by
     * reflection, as Gson does when a LiveChannelWithEpgModel is read back from its JSON.
     */
    private boolean archive;
    private boolean channelarchive;
    private String stream_type;

    /** A category entry for the archive (catch-up) list rather than channels. */
    public boolean isArchive() { return archive; }
    /** The user keeps this channel in the archive. */
    public boolean isChannelarchive() { return channelarchive; }
    public void setChannelarchive(boolean channelarchive) { this.channelarchive = channelarchive; }
    public String getStream_type() { return stream_type; }
    public void setStream_type(String stream_type) { this.stream_type = stream_type; }

    /** The category's position in the provider's category list (10000 when uncategorised). */
    private int default_category_index;

    /**
     * The accessors do not enforce the 10000 used for uncategorised channels; whoever fills the
     * model must supply it. Sorting ascending then places those channels after every real position
     * below 10000.
     */
    public int getDefault_category_index() { return default_category_index; }
    public void setDefault_category_index(int default_category_index) { this.default_category_index = default_category_index; }

    /**
     * These four fields have setters but no getters. Their values leave the object only through
     * reflection, such as when LiveChannelWithEpgModel writes itself to JSON with Gson.
     */
    private String added;
    private String custom_sid;
    private String direct_source;
    private String tv_archive_duration;

    public void setAdded(String added) { this.added = added; }
    public void setCustom_sid(String custom_sid) { this.custom_sid = custom_sid; }
    public void setDirect_source(String direct_source) { this.direct_source = direct_source; }
    public void setTv_archive_duration(String tv_archive_duration) { this.tv_archive_duration = tv_archive_duration; }
}

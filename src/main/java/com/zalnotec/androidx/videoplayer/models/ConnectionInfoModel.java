/*
 * Holds every setting of one stored connection as plain fields, used by the login screens and the
 * database. Unlike BaseModel, it parcels itself as a single Gson JSON string of the whole object.
 * CREATOR turns that string back into a new instance, so every field, including any added later,
 * crosses a Bundle with no Parcel code of its own. Portal logins store type "portal" and an expiry
 * of -1 when the server gives none.
 */
package com.zalnotec.androidx.videoplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A stored connection: a playlist, an Xstream or OneStream account, a provider or code login, or a
 * sub-profile of one (is_sub_profile, parent_profile_id). It travels as JSON in a Parcel.
 */
public class ConnectionInfoModel implements Parcelable {
    /**
     * The row id; LoginPortalFragment reads it after insertConnection to link the account's user
     * info.
     */
    private long uid;
    /**
     * The portal login compares friendly names ignoring case to refuse duplicates.
     */
    private String friendly_name;
    private String domain_url;
    private String epg_url;
    private String vod_url;
    /**
     * Compared by value: "playlist" sends guide reads to the database, and the portal login stores
     * "portal".
     */
    private String type;
    private String epg_mode;
    /**
     * Text, not a number; the portal login stores "0".
     */
    private String epg_offset;
    /**
     * Text rather than a boolean; the portal login stores "Yes".
     */
    private String group_channel_numbering;
    /**
     * Primitive flags like this one read as false, and longs as 0, when their key is missing from
     * the JSON.
     */
    private boolean online;
    /**
     * -1 when the server's exp_date was null or missing; otherwise the server's number as given.
     */
    private long expire_date;
    /**
     * The portal login clears this flag on every stored connection before it saves a new default.
     */
    private boolean is_default_login_profile;
    /**
     * Sent as the username query value of player_api.php calls by the portal login and the guide
     * loader.
     */
    private String username;
    private String password;
    /**
     * Starts at -1, an initialiser that also holds for JSON lacking this key.
     */
    private long last_live_updated_time = -1;
    private String loginType;
    private String codelogindata;
    private boolean is_main_profile;
    private boolean is_sub_profile;
    private long parent_profile_id;
    private String sub_profile_name;
    private boolean is_default_sub_login_profile;
    private String sub_profile_ic_name;
    private String user_agent;
    private String resolvebeforedomain;
    private String codemodetoken;
    private String iscodemode;
    private String deviceActiveCode;
    private boolean macKey;
    private String defaultLiveCategoryL19;
    private String defaultVodCategoryL19;
    private String defaultSeriesCategoryL19;
    private String xstreamTimeZone;
    private boolean oneStream;
    private String oneStreamToken;
    private String xstreamDNSID;
    private String subDomainUrl;
    private String xstreamDNSTitle;
    private String live_dns;
    private String movie_dns;
    private String series_dns;
    private String catchup_dns;
    private String epg_dns;
    private String sport_guide_dns;
    /**
     * Boxed so that an unset profile, null, differs from id 0.
     */
    private Long activeProfileId;

    /**
     * Keeps a no-argument constructor, which Gson calls before filling fields from JSON; this is
     * why initialisers such as the -1 above apply.
     */
    public ConnectionInfoModel() {
    }

    /**
     * The whole object becomes one JSON string; flags are ignored and the parcel holds nothing
     * else.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient field.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<ConnectionInfoModel> CREATOR = new Creator<ConnectionInfoModel>() {
        @Override
        public ConnectionInfoModel createFromParcel(Parcel in) {
            // The single string must be the JSON that writeToParcel wrote; fields map back by
            // name.
            return new Gson().fromJson(in.readString(), ConnectionInfoModel.class);
        }

        @Override
        public ConnectionInfoModel[] newArray(int size) {
            // An empty array of the requested size, as Parcelable.Creator requires.
            return new ConnectionInfoModel[size];
        }
    };

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getFriendly_name() { return friendly_name; }
    public void setFriendly_name(String friendly_name) { this.friendly_name = friendly_name; }
    /**
     * The portal login stores the server address here, and guide requests append /player_api.php
     * to it.
     */
    public String getDomain_url() { return domain_url; }
    public void setDomain_url(String domain_url) { this.domain_url = domain_url; }
    public String getEpg_url() { return epg_url; }
    public void setEpg_url(String epg_url) { this.epg_url = epg_url; }
    public String getVod_url() { return vod_url; }
    public void setVod_url(String vod_url) { this.vod_url = vod_url; }
    /**
     * Null until set; PendingCatchUpTask compares it with "playlist".equals(...), which also
     * handles null.
     */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getEpg_mode() { return epg_mode; }
    public void setEpg_mode(String epg_mode) { this.epg_mode = epg_mode; }
    public String getEpg_offset() { return epg_offset; }
    public void setEpg_offset(String epg_offset) { this.epg_offset = epg_offset; }
    public String getGroup_channel_numbering() { return group_channel_numbering; }
    public void setGroup_channel_numbering(String group_channel_numbering) { this.group_channel_numbering = group_channel_numbering; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public long getExpire_date() { return expire_date; }
    public void setExpire_date(long expire_date) { this.expire_date = expire_date; }
    public boolean isIs_default_login_profile() { return is_default_login_profile; }
    public void setIs_default_login_profile(boolean is_default_login_profile) { this.is_default_login_profile = is_default_login_profile; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public long getLast_live_updated_time() { return last_live_updated_time; }
    public void setLast_live_updated_time(long last_live_updated_time) { this.last_live_updated_time = last_live_updated_time; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    /** The server's answer to a code login (JSON). */
    public String getCodelogindata() { return codelogindata; }
    public void setCodelogindata(String codelogindata) { this.codelogindata = codelogindata; }
    public boolean isIs_main_profile() { return is_main_profile; }
    public void setIs_main_profile(boolean is_main_profile) { this.is_main_profile = is_main_profile; }
    public boolean isIs_sub_profile() { return is_sub_profile; }
    public void setIs_sub_profile(boolean is_sub_profile) { this.is_sub_profile = is_sub_profile; }
    public long getParent_profile_id() { return parent_profile_id; }
    public void setParent_profile_id(long parent_profile_id) { this.parent_profile_id = parent_profile_id; }
    public String getSub_profile_name() { return sub_profile_name; }
    public void setSub_profile_name(String sub_profile_name) { this.sub_profile_name = sub_profile_name; }
    public boolean isIs_default_sub_login_profile() { return is_default_sub_login_profile; }
    public void setIs_default_sub_login_profile(boolean is_default_sub_login_profile) { this.is_default_sub_login_profile = is_default_sub_login_profile; }
    public String getSub_profile_ic_name() { return sub_profile_ic_name; }
    public void setSub_profile_ic_name(String sub_profile_ic_name) { this.sub_profile_ic_name = sub_profile_ic_name; }
    public String getUser_agent() { return user_agent; }
    public void setUser_agent(String user_agent) { this.user_agent = user_agent; }
    public String getResolvebeforedomain() { return resolvebeforedomain; }
    public void setResolvebeforedomain(String resolvebeforedomain) { this.resolvebeforedomain = resolvebeforedomain; }
    public String getCodemodetoken() { return codemodetoken; }
    public void setCodemodetoken(String codemodetoken) { this.codemodetoken = codemodetoken; }
    public String getIscodemode() { return iscodemode; }
    public void setIscodemode(String iscodemode) { this.iscodemode = iscodemode; }
    public String getDeviceActiveCode() { return deviceActiveCode; }
    public void setDeviceActiveCode(String deviceActiveCode) { this.deviceActiveCode = deviceActiveCode; }
    public boolean isMacKey() { return macKey; }
    public void setMacKey(boolean macKey) { this.macKey = macKey; }
    public String getDefaultLiveCategoryL19() { return defaultLiveCategoryL19; }
    public void setDefaultLiveCategoryL19(String defaultLiveCategoryL19) { this.defaultLiveCategoryL19 = defaultLiveCategoryL19; }
    public String getDefaultVodCategoryL19() { return defaultVodCategoryL19; }
    public void setDefaultVodCategoryL19(String defaultVodCategoryL19) { this.defaultVodCategoryL19 = defaultVodCategoryL19; }
    public String getDefaultSeriesCategoryL19() { return defaultSeriesCategoryL19; }
    public void setDefaultSeriesCategoryL19(String defaultSeriesCategoryL19) { this.defaultSeriesCategoryL19 = defaultSeriesCategoryL19; }
    public String getXstreamTimeZone() { return xstreamTimeZone; }
    public void setXstreamTimeZone(String xstreamTimeZone) { this.xstreamTimeZone = xstreamTimeZone; }
    /**
     * A JSON key for this flag that is absent reads as false.
     */
    public boolean isOneStream() { return oneStream; }
    public void setOneStream(boolean oneStream) { this.oneStream = oneStream; }
    public String getOneStreamToken() { return oneStreamToken; }
    public void setOneStreamToken(String oneStreamToken) { this.oneStreamToken = oneStreamToken; }
    public String getXstreamDNSID() { return xstreamDNSID; }
    public void setXstreamDNSID(String xstreamDNSID) { this.xstreamDNSID = xstreamDNSID; }
    public String getSubDomainUrl() { return subDomainUrl; }
    public void setSubDomainUrl(String subDomainUrl) { this.subDomainUrl = subDomainUrl; }
    public String getXstreamDNSTitle() { return xstreamDNSTitle; }
    public void setXstreamDNSTitle(String xstreamDNSTitle) { this.xstreamDNSTitle = xstreamDNSTitle; }
    public String getLive_dns() { return live_dns; }
    public void setLive_dns(String live_dns) { this.live_dns = live_dns; }
    public String getMovie_dns() { return movie_dns; }
    public void setMovie_dns(String movie_dns) { this.movie_dns = movie_dns; }
    public String getSeries_dns() { return series_dns; }
    public void setSeries_dns(String series_dns) { this.series_dns = series_dns; }
    public String getCatchup_dns() { return catchup_dns; }
    public void setCatchup_dns(String catchup_dns) { this.catchup_dns = catchup_dns; }
    public String getEpg_dns() { return epg_dns; }
    public void setEpg_dns(String epg_dns) { this.epg_dns = epg_dns; }
    public String getSport_guide_dns() { return sport_guide_dns; }
    public void setSport_guide_dns(String sport_guide_dns) { this.sport_guide_dns = sport_guide_dns; }
    /** The viewing profile chosen for this connection, or null. */
    public Long getActiveProfileId() { return activeProfileId; }
    public void setActiveProfileId(Long activeProfileId) { this.activeProfileId = activeProfileId; }
}

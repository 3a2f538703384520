package com.zalnotec.androidx.videoplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A stored connection: a playlist, an Xstream account or a provider login. */
public class ConnectionInfoModel implements Parcelable {
    private long uid;
    private String friendly_name;
    private String domain_url;
    private String epg_url;
    private String vod_url;
    private String type;
    private String epg_mode;
    private String epg_offset;
    private String group_channel_numbering;
    private boolean online;
    private long expire_date;
    private boolean is_default_login_profile;
    private String username;
    private String password;
    private long last_live_updated_time = -1;
    private String loginType;
    private String codelogindata;

    public ConnectionInfoModel() {
    }

    protected ConnectionInfoModel(Parcel in) {
        uid = in.readLong();
        friendly_name = in.readString();
        domain_url = in.readString();
        epg_url = in.readString();
        vod_url = in.readString();
        type = in.readString();
        epg_mode = in.readString();
        epg_offset = in.readString();
        group_channel_numbering = in.readString();
        online = in.readByte() != 0;
        expire_date = in.readLong();
        is_default_login_profile = in.readByte() != 0;
        username = in.readString();
        password = in.readString();
        last_live_updated_time = in.readLong();
        loginType = in.readString();
        codelogindata = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(friendly_name);
        dest.writeString(domain_url);
        dest.writeString(epg_url);
        dest.writeString(vod_url);
        dest.writeString(type);
        dest.writeString(epg_mode);
        dest.writeString(epg_offset);
        dest.writeString(group_channel_numbering);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeLong(expire_date);
        dest.writeByte((byte) (is_default_login_profile ? 1 : 0));
        dest.writeString(username);
        dest.writeString(password);
        dest.writeLong(last_live_updated_time);
        dest.writeString(loginType);
        dest.writeString(codelogindata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConnectionInfoModel> CREATOR = new Creator<ConnectionInfoModel>() {
        @Override
        public ConnectionInfoModel createFromParcel(Parcel in) {
            return new ConnectionInfoModel(in);
        }

        @Override
        public ConnectionInfoModel[] newArray(int size) {
            return new ConnectionInfoModel[size];
        }
    };

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getFriendly_name() { return friendly_name; }
    public void setFriendly_name(String friendly_name) { this.friendly_name = friendly_name; }
    public String getDomain_url() { return domain_url; }
    public void setDomain_url(String domain_url) { this.domain_url = domain_url; }
    public String getEpg_url() { return epg_url; }
    public void setEpg_url(String epg_url) { this.epg_url = epg_url; }
    public String getVod_url() { return vod_url; }
    public void setVod_url(String vod_url) { this.vod_url = vod_url; }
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
}

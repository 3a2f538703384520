package com.zalnotec.androidx.videoplayer.models;

import java.io.Serializable;

/** What VideoPlayerActivity plays: a title, its address, the player chosen and the request user agent. */
public class PlayerModel extends BaseModel implements Serializable {
    private String media_name;
    private String media_url;
    private String what;
    private String user_agent;

    public String getMedia_name() { return media_name; }
    public void setMedia_name(String media_name) { this.media_name = media_name; }
    public String getMedia_url() { return media_url; }
    public void setMedia_url(String media_url) { this.media_url = media_url; }
    public String getWhat() { return what; }
    public void setWhat(String what) { this.what = what; }
    public String getUser_agent() { return user_agent; }
    public void setUser_agent(String user_agent) { this.user_agent = user_agent; }
}

/*
 * Holds either a media item's name, address, kind and user agent, or an external player's name,
 * package and added flag, as plain mutable fields with a getter and setter each. It implements
 * Serializable and every field is a String or a boolean, so a whole instance can be written to
 * serialized form and read back with the same values.
 */
package com.zalnotec.androidx.videoplayer.models;

import java.io.Serializable;

/** What a player is asked to play (extra "player_model"), or an external player's entry. */
public class PlayerModel implements Serializable {
    /**
     * No field is checked or defaulted here, so each String stays null until its setter runs.
     */
    private String media_name;
    private String media_url;
    private String what;
    private String user_agent;
    private String player_name;
    private String player_package_name;
    /**
     * Starts false for a new instance and changes only through setIsadded.
     */
    private boolean isadded;

    public String getMedia_name() { return media_name; }
    public void setMedia_name(String media_name) { this.media_name = media_name; }
    public String getMedia_url() { return media_url; }
    public void setMedia_url(String media_url) { this.media_url = media_url; }
    public String getWhat() { return what; }
    public void setWhat(String what) { this.what = what; }
    public String getUser_agent() { return user_agent; }
    public void setUser_agent(String user_agent) { this.user_agent = user_agent; }
    public String getPlayer_name() { return player_name; }
    public void setPlayer_name(String player_name) { this.player_name = player_name; }
    public String getPlayer_package_name() { return player_package_name; }
    public void setPlayer_package_name(String player_package_name) { this.player_package_name = player_package_name; }
    public boolean isIsadded() { return isadded; }
    public void setIsadded(boolean isadded) { this.isadded = isadded; }
}

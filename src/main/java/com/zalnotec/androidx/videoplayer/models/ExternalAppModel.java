package com.zalnotec.androidx.videoplayer.models;

/** An installed app as a home shortcut: its label, its package, and whether it is added ("true"/"false"). */
public class ExternalAppModel {
    private long uid;
    private String player_name;
    private String player_package_name;
    private String isadded;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getPlayer_name() { return player_name; }
    public void setPlayer_name(String player_name) { this.player_name = player_name; }
    public String getPlayer_package_name() { return player_package_name; }
    public void setPlayer_package_name(String player_package_name) { this.player_package_name = player_package_name; }
    public String getIsadded() { return isadded; }
    public void setIsadded(String isadded) { this.isadded = isadded; }
}

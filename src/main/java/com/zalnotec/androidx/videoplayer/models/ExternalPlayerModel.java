package com.zalnotec.androidx.videoplayer.models;

/** A player app the user added, by its package name. */
public class ExternalPlayerModel {
    private String player_package_name;

    public String getPlayer_package_name() { return player_package_name; }
    public void setPlayer_package_name(String player_package_name) { this.player_package_name = player_package_name; }
}

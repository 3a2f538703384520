package com.zalnotec.androidx.videoplayer.models;

/** An outside player app the user added: its package. */
public class ExternalPlayerModel extends BaseModel {
    private String player_package_name;

    public String getPlayer_package_name() { return player_package_name; }
    public void setPlayer_package_name(String player_package_name) { this.player_package_name = player_package_name; }
}

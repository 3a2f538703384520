package com.zalnotec.androidx.videoplayer.models.mode_code;

/** A code login's series server: its address, account and kind ("Xtream"). */
public class Show {
    private String url;
    private String username;
    private String passowrd;
    private String type;

    public String getUrl() { return url; }
    public String getUsername() { return username; }
    public String getPassowrd() { return passowrd; }
    public String getType() { return type; }
}

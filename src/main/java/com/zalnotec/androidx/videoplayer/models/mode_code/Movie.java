package com.zalnotec.androidx.videoplayer.models.mode_code;

/** One of a code login's servers (Gson): its type ("Xtream" or M3U), status, playlist and credentials. */
public class Movie {
    private String type;
    private boolean status;
    private String m3url;
    private String username;
    private String passowrd;

    public String getType() { return type; }
    public boolean getStatus() { return status; }
    public String getM3url() { return m3url; }
    public String getUsername() { return username; }
    public String getPassowrd() { return passowrd; }
}

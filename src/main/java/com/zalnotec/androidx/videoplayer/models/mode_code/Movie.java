/*
 * Read-only holder of one server's address, account, kind, status flag and m3url. It has no
 * setters or constructor, so only reflective filling such as Gson's sets the fields; unset, they
 * read null or false.
 */
package com.zalnotec.androidx.videoplayer.models.mode_code;

/** A code login's movie server: its address, account and kind ("Xtream"). */
public class Movie {
    private String url;
    private String username;
    private String passowrd;
    private String type;

    public String getUrl() { return url; }
    public String getUsername() { return username; }
    public String getPassowrd() { return passowrd; }
    public String getType() { return type; }

    private boolean status;

    private String m3url;

    public boolean getStatus() { return status; }

    public String getM3url() { return m3url; }
}

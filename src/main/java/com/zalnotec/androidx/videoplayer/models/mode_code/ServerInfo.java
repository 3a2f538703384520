package com.zalnotec.androidx.videoplayer.models.mode_code;

/** A code login's servers per kind of content (Gson): movies, series and live TV. */
public class ServerInfo {
    private Movie movie;
    private Show show;
    private Movie livetv;

    public Movie getMovie() { return movie; }
    public Show getShow() { return show; }
    public Movie getLivetv() { return livetv; }
}

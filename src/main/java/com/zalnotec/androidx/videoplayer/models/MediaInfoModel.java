package com.zalnotec.androidx.videoplayer.models;

/** A movie's or series' details as get_vod_info / get_series_info give them. */
public class MediaInfoModel {
    private String name;
    private String poster_image;
    private String back_image;
    private String youtube_id;
    private String genre;
    private String plot;
    private String casts;
    private double rating;
    private String director;
    private String release_date;
    private String tmdb_id;
    private String duration;
    private long duration_sec;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPoster_image() { return poster_image; }
    public void setPoster_image(String poster_image) { this.poster_image = poster_image; }
    public String getBack_image() { return back_image; }
    public void setBack_image(String back_image) { this.back_image = back_image; }
    public String getYoutube_id() { return youtube_id; }
    public void setYoutube_id(String youtube_id) { this.youtube_id = youtube_id; }
    public void setGenre(String genre) { this.genre = genre; }
    public void setPlot(String plot) { this.plot = plot; }
    public void setCasts(String casts) { this.casts = casts; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public void setDirector(String director) { this.director = director; }
    public void setRelease_date(String release_date) { this.release_date = release_date; }
    public void setTmdb_id(String tmdb_id) { this.tmdb_id = tmdb_id; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setDuration_sec(long duration_sec) { this.duration_sec = duration_sec; }
}

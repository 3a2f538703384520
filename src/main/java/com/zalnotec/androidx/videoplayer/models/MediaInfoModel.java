/*
 * Holds the details shown for one movie or series: its name, director, cast, release date, genre,
 * plot, two image addresses, a numeric rating, a trailer id, its duration, its stream address and
 * an external database id. Values are stored and returned exactly as given, with no parsing. Text
 * fields therefore stay text even when they hold numbers.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A movie's or series' details as the detail screens show them (from get_vod_info / get_series_info). */
public class MediaInfoModel {
    private String name;
    private String director;
    private String release_date;
    private String genre;
    private String casts;
    private String plot;
    private String poster_image;
    private String back_image;
    /**
     * rating is the only double and defaults to 0.0, so an unrated item reads as 0.0 rather than
     * as missing.
     */
    private double rating;
    private String youtube_id;
    private String duration;
    private String vodLink;
    private String tmdb_id;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDirector() { return director; }
    public void setDirector(String director) { this.director = director; }
    public String getRelease_date() { return release_date; }
    public void setRelease_date(String release_date) { this.release_date = release_date; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getCasts() { return casts; }
    public void setCasts(String casts) { this.casts = casts; }
    public String getPlot() { return plot; }
    public void setPlot(String plot) { this.plot = plot; }
    public String getPoster_image() { return poster_image; }
    public void setPoster_image(String poster_image) { this.poster_image = poster_image; }
    public String getBack_image() { return back_image; }
    public void setBack_image(String back_image) { this.back_image = back_image; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public String getYoutube_id() { return youtube_id; }
    public void setYoutube_id(String youtube_id) { this.youtube_id = youtube_id; }
    /** In seconds. */
    public String getDuration() { return duration; }
    /**
     * Duration is held twice: as text here and as a number in duration_sec. The two setters are
     * independent, so one can change without the other.
     */
    public void setDuration(String duration) { this.duration = duration; }
    /** The movie's stream address. */
    public String getVodLink() { return vodLink; }
    public void setVodLink(String vodLink) { this.vodLink = vodLink; }
    public String getTmdb_id() { return tmdb_id; }
    public void setTmdb_id(String tmdb_id) { this.tmdb_id = tmdb_id; }

    /**
     * Defaults to 0 until setDuration_sec is called. It has no getter here, so it is read only
     * through reflection.
     */
    private long duration_sec;

    public void setDuration_sec(long duration_sec) { this.duration_sec = duration_sec; }
}

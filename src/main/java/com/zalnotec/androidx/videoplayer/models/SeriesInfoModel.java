/*
 * Groups one series of a connection, by id and name, with two flat lists: its seasons and its
 * episodes. Episodes are not nested under seasons; each episode carries its own season string and
 * series id, so pairing an episode with a Seasons entry means comparing that string with
 * season_number. Both nested classes extend BaseModel and are plain mutable beans.
 */
package com.zalnotec.androidx.videoplayer.models;

import java.util.ArrayList;
import java.util.List;

/** A series' seasons and episodes (get_series_info). */
public class SeriesInfoModel {
    private long connection_id;
    private String series_id;
    private String name;
    /**
     * Both lists start empty rather than null, so a fresh instance can be iterated at once; the
     * setters replace the list object outright, and passing null to them leaves a null list.
     */
    private List<Seasons> seasonList = new ArrayList<>();
    private List<Episodes> episodesList = new ArrayList<>();

    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getSeries_id() { return series_id; }
    public void setSeries_id(String series_id) { this.series_id = series_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Returns the held list itself, so adding to or removing from the result changes this model.
     */
    public List<Seasons> getSeasonList() { return seasonList; }
    public void setSeasonList(List<Seasons> seasonList) { this.seasonList = seasonList; }
    public List<Episodes> getEpisodesList() { return episodesList; }
    public void setEpisodesList(List<Episodes> episodesList) { this.episodesList = episodesList; }

    /**
     * One season's number, name, cover image and episode count; episode_count is stored as given
     * and is not worked out from episodesList.
     */
    public static class Seasons extends BaseModel {
        private int season_number;
        private String name;
        private String cover;
        private int episode_count;

        public int getSeason_number() { return season_number; }
        public void setSeason_number(int season_number) { this.season_number = season_number; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public int getEpisode_count() { return episode_count; }
        public void setEpisode_count(int episode_count) { this.episode_count = episode_count; }
    }

    /**
     * One episode; it stores connection_id and series_id itself, and its id is a String.
     */
    public static class Episodes extends BaseModel {
        private long connection_id;
        private String series_id;
        private String id;
        private int episode_num;
        private String title;
        private String container_extension;
        /**
         * season is a String while Seasons.season_number is an int, so matching them needs a
         * conversion, e.g. "2" against 2.
         */
        private String season;
        private String movie_image;
        private String plot;
        /**
         * watched starts false and changes only through setWatched.
         */
        private boolean watched;

        public long getConnection_id() { return connection_id; }
        public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
        public String getSeries_id() { return series_id; }
        public void setSeries_id(String series_id) { this.series_id = series_id; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public int getEpisode_num() { return episode_num; }
        public void setEpisode_num(int episode_num) { this.episode_num = episode_num; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContainer_extension() { return container_extension; }
        public void setContainer_extension(String container_extension) { this.container_extension = container_extension; }
        public String getSeason() { return season; }
        public void setSeason(String season) { this.season = season; }
        public String getMovie_image() { return movie_image; }
        public void setMovie_image(String movie_image) { this.movie_image = movie_image; }
        public String getPlot() { return plot; }
        public void setPlot(String plot) { this.plot = plot; }
        public boolean isWatched() { return watched; }
        public void setWatched(boolean watched) { this.watched = watched; }
    }
}

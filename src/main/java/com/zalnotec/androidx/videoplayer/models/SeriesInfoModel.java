package com.zalnotec.androidx.videoplayer.models;

/** A series' seasons and episodes as get_series_info gives them. */
public class SeriesInfoModel {

    /** One episode of a season. */
    public static class Episodes extends BaseModel {
        private String title;
        private String season;
        private String movie_image;
        private boolean watched;

        public String getTitle() { return title; }
        public String getSeason() { return season; }
        public String getMovie_image() { return movie_image; }
        public boolean isWatched() { return watched; }
    }

    /** One season of the series. */
    public static class Seasons extends BaseModel {
    }
}

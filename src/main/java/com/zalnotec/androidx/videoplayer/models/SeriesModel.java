/*
 * Holds one series entry of a catalogue as mutable fields: ids, name, icon, plot, genre, rating,
 * category and modification time, plus flags for favourite and parental control. It extends
 * BaseModel and adds paired getters and setters, and a setter for the category index.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A series of a connection's catalogue, as stored by FetchDataActivity. */
public class SeriesModel extends BaseModel {
    private long connection_id;
    /**
     * num is stored as given; nothing in this class sorts by it or checks it.
     */
    private long num;
    private String name;
    /**
     * series_id is a String, unlike connection_id, so ids compare as text: "012" and "12" are
     * different ids.
     */
    private String series_id;
    private String stream_icon;
    private String plot;
    private String genre;
    /**
     * rating and last_modified are kept as raw strings; this class does not parse them into
     * numbers or dates.
     */
    private String rating;
    private String category_id;
    private String category_name;
    private String last_modified;
    /**
     * favourite and parental_control start false for a new instance.
     */
    private boolean favourite;
    private boolean parental_control;

    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSeries_id() { return series_id; }
    public void setSeries_id(String series_id) { this.series_id = series_id; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getPlot() { return plot; }
    public void setPlot(String plot) { this.plot = plot; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public String getLast_modified() { return last_modified; }
    public void setLast_modified(String last_modified) { this.last_modified = last_modified; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isParental_control() { return parental_control; }
    public void setParental_control(boolean parental_control) { this.parental_control = parental_control; }

    /** The category's position in the provider's category list (10000 when uncategorised). */
    private int default_category_index;

    /**
     * Stores the value unchanged; no range is checked, so 10000 is kept like any other index.
     */
    public void setDefault_category_index(int default_category_index) { this.default_category_index = default_category_index; }
}

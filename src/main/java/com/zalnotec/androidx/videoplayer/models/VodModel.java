/*
 * Holds one movie entry of a catalogue as mutable fields with paired getters and setters, and
 * supplies a DiffUtil callback for comparing two lists of movies. Identity and content are judged
 * separately: the callback first pairs movies by connection and stream id, then compares only
 * name, icon and favourite flag to decide whether a paired row changed.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A movie of a connection's catalogue, as stored by FetchDataActivity. */
public class VodModel extends BaseModel {
    private long connection_id;
    private long num;
    private String name;
    /**
     * stream_id is a String, so "055" and "55" count as different movies in the callback below.
     */
    private String stream_id;
    private String stream_icon;
    private String rating;
    private String category_id;
    private String category_name;
    private String container_extension;
    private String added;
    /**
     * favourite and parental_control start false; only favourite takes part in the content check
     * below.
     */
    private boolean favourite;
    private boolean parental_control;

    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public String getContainer_extension() { return container_extension; }
    public void setContainer_extension(String container_extension) { this.container_extension = container_extension; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isParental_control() { return parental_control; }
    public void setParental_control(boolean parental_control) { this.parental_control = parental_control; }

    /** Same movie: same connection and stream id; same content: same name, icon and favourite state. */
    public static final androidx.recyclerview.widget.DiffUtil.ItemCallback<VodModel> DIFF_CALLBACK =
            new androidx.recyclerview.widget.DiffUtil.ItemCallback<VodModel>() {
                @Override
                public boolean areItemsTheSame(VodModel oldItem, VodModel newItem) {
                    // Both parts must match: the same stream id under two connections counts as
                    // two movies, e.g. stream "55" on connection 1 and on connection 2.
                    // Objects.equals lets two null stream ids match each other without throwing.
                    return oldItem.connection_id == newItem.connection_id
                            && java.util.Objects.equals(oldItem.stream_id, newItem.stream_id);
                }

                @Override
                public boolean areContentsTheSame(VodModel oldItem, VodModel newItem) {
                    // DiffUtil calls this only for pairs that areItemsTheSame accepted; when only
                    // rating, category, extension or other fields differ, this returns true, so
                    // such a row is treated as unchanged.
                    return java.util.Objects.equals(oldItem.name, newItem.name)
                            && java.util.Objects.equals(oldItem.stream_icon, newItem.stream_icon)
                            && oldItem.favourite == newItem.favourite;
                }
            };

    /** The category's position in the provider's category list (10000 when uncategorised). */
    private int default_category_index;

    /**
     * Stores the value unchanged with no range check, and it plays no part in DIFF_CALLBACK.
     */
    public void setDefault_category_index(int default_category_index) { this.default_category_index = default_category_index; }
}

package com.zalnotec.androidx.videoplayer.models;

/** A programme's description, read by channel and time from the guide. */
public class EPGModelDescription {
    private String programme_desc;

    public String getProgramme_desc() { return programme_desc; }
    public void setProgramme_desc(String programme_desc) { this.programme_desc = programme_desc; }
}

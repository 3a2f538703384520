package com.zalnotec.androidx.videoplayer.models;

/** An icon theme that can be picked for a profile: its name and the drawable of its thumbnail. */
public class ThemeModel {
    private String theme_name;
    /** The name of a drawable resource, e.g. "ic_theme_classic". */
    private String theme_thumb;

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public String getTheme_thumb() {
        return theme_thumb;
    }

    public void setTheme_thumb(String theme_thumb) {
        this.theme_thumb = theme_thumb;
    }
}

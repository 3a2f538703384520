package com.zalnotec.androidx.videoplayer.models;

/** A row of a sectioned list that only names its section (its view type). */
public class BaseFakeModel {
    private final int viewType;

    public BaseFakeModel(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}

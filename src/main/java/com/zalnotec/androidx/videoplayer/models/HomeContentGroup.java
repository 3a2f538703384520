package com.zalnotec.androidx.videoplayer.models;

import java.util.ArrayList;

import unnamed.ContentType;

/** A titled row of items (a season's episodes on the Netflix-style details), with the position selected in it. */
public class HomeContentGroup {
    private final ContentType type;
    private final String title;
    private final ArrayList<BaseModel> items;
    private final int selectedPosition;

    public HomeContentGroup(ContentType type, String title, ArrayList<BaseModel> items, int selectedPosition) {
        this.type = type;
        this.title = title;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public ContentType getType() { return type; }
    public String getTitle() { return title; }
    public ArrayList<BaseModel> getItems() { return items; }
    public int getSelectedPosition() { return selectedPosition; }
}

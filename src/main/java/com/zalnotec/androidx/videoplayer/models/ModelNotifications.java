package com.zalnotec.androidx.videoplayer.models;

/** A message from the provider (Gson): the ticker's title and text. */
public class ModelNotifications {
    private String title;
    private String msg;

    public String getTitle() { return title; }
    public String getMsg() { return msg; }
}

package com.zalnotec.androidx.videoplayer.models;

/** A message from the provider (Gson): the ticker's title and text. */
public class ModelNotifications {
    private String title;
    private String msg;

    public String getTitle() { return title; }
    public String getMsg() { return msg; }

    /** A programme reminder (DialogMessageActivity) rather than a message; media flags are "true" or not. */
    private boolean isreminder;
    private String isvideo = "false";
    private String vdo_url = "";
    private String isimage = "false";
    private String imgUrl;

    public boolean isIsreminder() { return isreminder; }
    public void setIsreminder(boolean isreminder) { this.isreminder = isreminder; }
    public String getIsvideo() { return isvideo; }
    public String getVdo_url() { return vdo_url; }
    public String getIsimage() { return isimage; }
    public String getImgUrl() { return imgUrl; }
}

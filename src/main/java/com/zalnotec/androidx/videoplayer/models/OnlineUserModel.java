package com.zalnotec.androidx.videoplayer.models;

/** The signed-in cloud account, with the addresses where playlists are added to it. */
public class OnlineUserModel {
    private String userId;
    private String onlineAddM3uList;
    private String onlineAddXstreamList;

    public String getUserId() {
        return userId;
    }

    public String getOnlineAddM3uList() {
        return onlineAddM3uList;
    }

    public String getOnlineAddXstreamList() {
        return onlineAddXstreamList;
    }
}

package com.zalnotec.androidx.videoplayer.models;

/** The app's remote config, read with Gson from the config server's JSON. */
public class RemoteConfigModel {
    private String web_privacy_policy;
    private String legal_msg;

    public String getWeb_privacy_policy() {
        return web_privacy_policy;
    }

    public String getLegal_msg() {
        return legal_msg;
    }
}

package com.zalnotec.androidx.videoplayer.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The app's remote config, read with Gson from the config server's JSON. */
public class RemoteConfigModel {
    private String web_privacy_policy;
    private String legal_msg;
    private String main_config_url;
    private boolean new_login;
    private String multi_profile_auto_login;
    @SerializedName("dns_array")
    private List<DnsModel> dnsArray = new ArrayList<>();

    public String getWeb_privacy_policy() {
        return web_privacy_policy;
    }

    public String getLegal_msg() {
        return legal_msg;
    }

    public String getMain_config_url() {
        return main_config_url;
    }

    public boolean isNew_login() {
        return new_login;
    }

    public String getMulti_profile_auto_login() {
        return multi_profile_auto_login;
    }

    public List<DnsModel> getDnsArray() {
        return dnsArray;
    }
}

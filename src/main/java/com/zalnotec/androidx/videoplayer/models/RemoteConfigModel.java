package com.zalnotec.androidx.videoplayer.models;

import com.google.gson.JsonObject;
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
    private String multi_profile;
    private String app_mode;
    private String code_api_url;
    private String avatar_url;
    private String io_qr_login_base_url;
    private String io_qr_login_form_base_url;
    private JsonObject code_mode_config;
    private boolean is_vpn_on;
    private boolean dns_refresh;
    private boolean login_legal_msg;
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

    public String getMulti_profile() {
        return multi_profile;
    }

    /** "Xstream" or "OneStream": the kind of account the provider's codes log in to. */
    public String getApp_mode() {
        return app_mode;
    }

    /** The provider's code server (universal and short codes, DNS lists). */
    public String getCode_api_url() {
        return code_api_url;
    }

    public String getIoQrLoginBaseUrl() {
        return io_qr_login_base_url == null ? "" : io_qr_login_base_url;
    }

    public String getIoQrLoginFormBaseUrl() {
        return io_qr_login_form_base_url == null ? "" : io_qr_login_form_base_url;
    }

    /** The fields of the DNS-code login (JSON), or null. */
    public String getCode_mode_config() {
        return code_mode_config == null ? null : code_mode_config.toString();
    }

    public boolean isIs_vpn_on() {
        return is_vpn_on;
    }

    public boolean isDns_refresh() {
        return dns_refresh;
    }

    public boolean isLogin_legal_msg() {
        return login_legal_msg;
    }

    /** The provider's avatar catalogue for viewing profiles. */
    public String getAvatar_url() {
        return avatar_url;
    }

    /** The sports guide page. */
    public String sport_guide;
    private String online_header_key;
    private String online_header_value;
    private String channel_reporting;

    /** The request header (name and value) the player sends with streams, if any. */
    public String getOnlineHeaderKey() {
        return online_header_key;
    }

    public String getOnlineHeaderValue() {
        return online_header_value;
    }

    /** "true" when users may report a channel. */
    public String getChannel_reporting() {
        return channel_reporting;
    }

    private String report_issue_from_email;
    private String report_issue_to_email;
    private String smtp_server;
    private String smtp_port;
    private String smtp_username;
    private String smtp_pass;

    /** Channel reports are mailed from this address to the next through the SMTP server below. */
    public String getReport_issue_from_email() {
        return report_issue_from_email;
    }

    public String getReport_issue_to_email() {
        return report_issue_to_email;
    }

    public String getSmtp_server() {
        return smtp_server;
    }

    public String getSmtp_port() {
        return smtp_port;
    }

    public String getSmtp_username() {
        return smtp_username;
    }

    public String getSmtp_pass() {
        return smtp_pass;
    }

    /** "true" when favourites and history are kept on the cloud server at cloud_recent_fav_url too. */
    private String cloud_recent_fav;
    private String cloud_recent_fav_url;
    /** The app's name, as the cloud server knows it. */
    private String about_name;

    public String getCloud_recent_fav() {
        return cloud_recent_fav;
    }

    public String getCloud_recent_fav_url() {
        return cloud_recent_fav_url;
    }

    public String getAbout_name() {
        return about_name;
    }

    private String theme_default_layout;
    private boolean remind_me;
    private boolean showWIFI;
    private boolean showSettings;
    private boolean showAppList;
    private boolean private_menu;
    private boolean is_subscribed;
    private boolean sub_in_app_status;
    private boolean dashbord_ticker;
    private JsonObject notifications;
    private boolean catch_up;

    /** The home theme's code ("L4" is Dashboard4). */
    public String getTheme_default_layout() {
        return theme_default_layout;
    }

    /** Reminders are offered. */
    public boolean getRemind_me() {
        return remind_me;
    }

    public boolean isShowWIFI() {
        return showWIFI;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public boolean isShowAppList() {
        return showAppList;
    }

    /** The locked-apps page is offered. */
    public boolean isPrivate_menu() {
        return private_menu;
    }

    /** The user has bought the app's subscription. */
    public boolean isIs_subscribed() {
        return is_subscribed;
    }

    /** In-app purchases (and rewarded unlocks) are on. */
    public boolean getSub_in_app_status() {
        return sub_in_app_status;
    }

    /** Home shows the provider's message as a ticker. */
    public boolean getDashbord_ticker() {
        return dashbord_ticker;
    }

    /** The provider's message (JSON: title, msg), or null. */
    public String getNotifications() {
        return notifications == null ? null : notifications.toString();
    }

    /** Catch-up TV is offered. */
    public boolean isCatch_up() {
        return catch_up;
    }

    private boolean showAds;
    private String ads_native;
    private boolean recent_play;
    private boolean default_play;
    private String recording;

    /** The config names a sports guide page. */
    public boolean hasSportguide() {
        return sport_guide != null && !sport_guide.isEmpty();
    }

    public String getSport_guide() {
        return sport_guide;
    }

    public boolean isShowAds() {
        return showAds;
    }

    /** The native ad unit. */
    public String getAds_native() {
        return ads_native;
    }

    /** Played channels are kept as recent. */
    public boolean isRecent_play() {
        return recent_play;
    }

    /** A default channel plays at start. */
    public boolean isDefault_play() {
        return default_play;
    }

    /** Recording is offered ("true"). */
    public String getRecording() {
        return recording;
    }

    public boolean isCloudTimeShift() {
        return cloud_time_shift;
    }

    public boolean isCloudcatchup() {
        return cloud_catchup;
    }

    private boolean is_remote_support;
    private String clear_catch;
    private String support_email = "";
    private String support_whatsapp = "";
    private String support_skype = "";
    private String support_telegram = "";
    private boolean app_external_plugin;
    private String theme_change_allow;
    private boolean show_device_type;
    private String chat_url;
    private String isp2penabled;

    /** Remote support (share screen) is offered. */
    public boolean isIs_remote_support() {
        return is_remote_support;
    }

    /** "true": clearing the app's cache is offered. */
    public String getClear_catch() {
        return clear_catch;
    }

    /** The provider's support channels ("" when none). */
    public String getSupport_email() {
        return support_email;
    }

    public String getSupport_whatsapp() {
        return support_whatsapp;
    }

    public String getSupport_skype() {
        return support_skype;
    }

    public String getSupport_telegram() {
        return support_telegram;
    }

    /** The app's plugins are offered. */
    public boolean isApp_external_plugin() {
        return app_external_plugin;
    }

    /** "true": the user may change the home theme. */
    public String getTheme_change_allow() {
        return theme_change_allow;
    }

    /** The TV or mobile layout choice is offered. */
    public boolean isShow_device_type() {
        return show_device_type;
    }

    /** The live chat page's address, or null. */
    public String getChat_url() {
        return chat_url;
    }

    /** "true": P2P streaming is offered. */
    public String getIsp2penabled() {
        return isp2penabled;
    }

    /** "true": the menus offer to request a movie or series. */
    private String movie_show_request;

    public String getMovie_show_request() {
        return movie_show_request;
    }

    /** The trailer service: answers a trailer's video address for its YouTube id (?id=). */
    private String trailer_url;

    public String getTrailer_url() {
        return trailer_url;
    }

    /** The cloud time-shift and catch-up of 24/7 channels are offered. */
    private boolean cloud_time_shift;

    private boolean cloud_catchup;

    /** The movie-details service of the Netflix-style details (/movie/{tmdb_id}, /search?query=). */
    private String tmdb_url;

    public String getTmdb_url() {
        return tmdb_url;
    }

    /** The app's latest version code, offered as an update when above the installed one. */
    private int version;
    /** The file the speed test downloads. */
    private String speed_test_url;

    public int getVersion() {
        return version;
    }

    public String getSpeed_test_url() {
        return speed_test_url;
    }

    /** The VPN servers' list ({"files":[...]}) and the default VPN credentials. */
    private String vpn_url;
    private String vpn_user_name;
    private String vpn_password;

    public String getVpn_url() {
        return vpn_url;
    }

    public String getVpn_user_name() {
        return vpn_user_name;
    }

    public String getVpn_password() {
        return vpn_password;
    }

    /** The device-authorisation service (the account's devices: list, add, remove). */
    private String device_auth_url;

    public String getDevice_auth_url() {
        return device_auth_url;
    }

    /** The app plugins' list. */
    private String app_plugins_url;

    public String getApp_plugins_url() {
        return app_plugins_url;
    }
}

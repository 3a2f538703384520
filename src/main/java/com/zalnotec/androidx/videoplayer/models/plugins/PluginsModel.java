package com.zalnotec.androidx.videoplayer.models.plugins;

/** An app plugin: its package, name, APK address and store address ("" when it has none). */
public class PluginsModel {
    private String pkg_name;
    private String name;
    private String apk_url = "";
    private String playstore_url = "";

    public PluginsModel(String pkg_name, String name, String apk_url, String playstore_url) {
        this.pkg_name = pkg_name;
        this.name = name;
        this.apk_url = apk_url;
        this.playstore_url = playstore_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getName() {
        return name;
    }

    public String getApk_url() {
        return apk_url;
    }

    public String getPlaystore_url() {
        return playstore_url;
    }
}

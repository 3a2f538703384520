package com.zalnotec.androidx.videoplayer;

import android.app.Application;

import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import unnamed.PrefManager;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** The remote config of this run, set by SplashActivity once it is loaded. */
    public static RemoteConfigModel remoteConfig;
    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    /** The config loaded at start, else the one kept from the last start, else an empty one. */
    public static RemoteConfigModel getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = instance.getPrefManager().getRemoteConfig();
        }
        if (remoteConfig == null) {
            remoteConfig = new RemoteConfigModel();
        }
        return remoteConfig;
    }

    /** An item handed from one screen to the next (a movie or series opened from a list). */
    private Object dataobject;

    public void setDataobject(Object dataobject) {
        this.dataobject = dataobject;
    }

    public static android.content.Context getContext() {
        return instance;
    }

    public Object getDataobject() {
        return dataobject;
    }

    /** A series' seasons and episodes handed to the seasons and episodes screens. */
    private com.zalnotec.androidx.videoplayer.models.SeriesInfoModel seriesInfoModel;

    public com.zalnotec.androidx.videoplayer.models.SeriesInfoModel getSeriesInfoModel() {
        return seriesInfoModel;
    }

    public void setSeriesInfoModel(com.zalnotec.androidx.videoplayer.models.SeriesInfoModel seriesInfoModel) {
        this.seriesInfoModel = seriesInfoModel;
    }
}

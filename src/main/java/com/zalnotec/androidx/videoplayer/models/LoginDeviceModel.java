package com.zalnotec.androidx.videoplayer.models;

/** A device signed in to the cloud account, as the device-authorisation service lists it. */
public class LoginDeviceModel {
    private String device_key;
    private String device_name;
    private String device_type;
    private String package_name;

    public String getDeviceKey() {
        return device_key;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getDeviceType() {
        return device_type;
    }

    /** The app the device signed in with. */
    public String getPackageName() {
        return package_name;
    }
}

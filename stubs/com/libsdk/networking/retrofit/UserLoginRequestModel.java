package com.libsdk.networking.retrofit;

/**
 * Replacement for the libsdk networking module's UserLoginRequestModel (not served): an account's
 * sign-in of a device (password null to register it by e-mail alone).
 */
public class UserLoginRequestModel {
    private final String email;
    private final String password;
    private final String deviceKey;
    private final String deviceName;
    private final String loginType;
    private final String token;
    private final String deviceType;

    public UserLoginRequestModel(String email, String password, String deviceKey, String deviceName,
                                 String loginType, String token, String deviceType) {
        this.email = email;
        this.password = password;
        this.deviceKey = deviceKey;
        this.deviceName = deviceName;
        this.loginType = loginType;
        this.token = token;
        this.deviceType = deviceType;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceType() {
        return deviceType;
    }
}

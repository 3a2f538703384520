package com.zalnotec.androidx.videoplayer.models;

/** The cloud account of this install, whose devices the device-authorisation page lists. */
public class PUserModel {
    private final String userId;
    private final String email;

    public PUserModel(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}

package com.zalnotec.androidx.videoplayer.models.mode_code;

import com.google.gson.annotations.SerializedName;

/** A code login's account answer (Gson), as kept in the connection's code-login data. */
public class ModelServerinfo {
    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() { return userInfo; }

    public static class UserInfo {
        @SerializedName("exp_date")
        private String expDate;

        /** The account's expiry, Unix seconds. */
        public String getExpDate() { return expDate; }

        @SerializedName("username")
        private String username;
        @SerializedName("status")
        private String status;

        public String getUsername() { return username; }
        public String getStatus() { return status; }
    }

    @SerializedName("server_info")
    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() { return serverInfo; }
}

/*
 * Holds an account's user details and its server's details as mutable fields, tied to a connection
 * by connection_id. Apart from connection_id, every field is a String, so ports, connection counts
 * and timestamps are kept exactly as given, and this class neither parses nor checks them.
 */
package com.zalnotec.androidx.videoplayer.models;

/** An Xstream account's user and server info, stored beside its connection. */
public class XstreamUserInfoModel {
    private long connection_id;
    private String user_name;
    /**
     * account_status and is_trial are free text; nothing here maps them to a fixed set of values.
     */
    private String account_status;
    /**
     * expiry_date and created_at are stored unparsed, so their format is whatever the caller sets.
     */
    private String expiry_date;
    private String is_trial;
    /**
     * active_connection and max_connection are Strings, so they need parsing before a numeric
     * comparison: as text, "10" sorts before "3".
     */
    private String active_connection;
    private String max_connection;
    private String created_at;
    private String timezone;
    private String url;
    /**
     * port, https_port and rtmp_port are separate Strings, none checked against each other or
     * against server_protocol.
     */
    private String port;
    private String https_port;
    private String server_protocol;
    private String rtmp_port;
    /**
     * timestamp_now and time_now are set independently; nothing keeps the two in step.
     */
    private String timestamp_now;
    private String time_now;

    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getAccount_status() { return account_status; }
    public void setAccount_status(String account_status) { this.account_status = account_status; }
    public String getExpiry_date() { return expiry_date; }
    public void setExpiry_date(String expiry_date) { this.expiry_date = expiry_date; }
    public String getIs_trial() { return is_trial; }
    public void setIs_trial(String is_trial) { this.is_trial = is_trial; }
    public String getActive_connection() { return active_connection; }
    public void setActive_connection(String active_connection) { this.active_connection = active_connection; }
    public String getMax_connection() { return max_connection; }
    public void setMax_connection(String max_connection) { this.max_connection = max_connection; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getHttps_port() { return https_port; }
    public void setHttps_port(String https_port) { this.https_port = https_port; }
    public String getServer_protocol() { return server_protocol; }
    public void setServer_protocol(String server_protocol) { this.server_protocol = server_protocol; }
    public String getRtmp_port() { return rtmp_port; }
    public void setRtmp_port(String rtmp_port) { this.rtmp_port = rtmp_port; }
    public String getTimestamp_now() { return timestamp_now; }
    public void setTimestamp_now(String timestamp_now) { this.timestamp_now = timestamp_now; }
    public String getTime_now() { return time_now; }
    public void setTime_now(String time_now) { this.time_now = time_now; }
}

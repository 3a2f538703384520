/*
 * Holds one named server address that Gson fills from the "dns_title" and "url" keys. toString
 * joins the two with a single space for display.
 */
package com.zalnotec.androidx.videoplayer.models;

import com.google.gson.annotations.SerializedName;

/** A server address of the remote config's DNS list. */
public class DnsModel {
    @SerializedName("dns_title")
    private String dnsTitle;
    @SerializedName("url")
    private String mUrl;

    public String getDnsTitle() {
        return dnsTitle;
    }

    public String getmUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return dnsTitle + " " + mUrl;
    }
}

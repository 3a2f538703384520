/*
 * Holds one VPN server entry as five mutable Strings with a getter and setter each: city and
 * country names, the address of its configuration file, and a username and password of its own.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A VPN server of the config's list: its place, its .ovpn file's address and its own credentials. */
public class VpnModel {
    private String city_name;
    private String country_name;
    private String file;
    /**
     * username and password start null, and the setters store any value, null or empty included,
     * without checks.
     */
    private String username;
    private String password;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

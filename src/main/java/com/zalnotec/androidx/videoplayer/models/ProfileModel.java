/*
 * Carries one profile as mutable fields: its numeric id, the id of the connection it belongs to,
 * and its name, PIN, avatar address and default flag, each read and written through its own getter
 * and setter.
 */
package com.zalnotec.androidx.videoplayer.models;

/** A viewing profile of a connection: name, optional PIN, avatar, default flag. */
public class ProfileModel {
    private long id;
    private long connectionId;
    private String name;
    /**
     * Held as a String, so a PIN such as "0042" keeps its leading zeros; null until set.
     */
    private String pin;
    private String avatarUrl;
    private boolean isDefault;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getConnectionId() { return connectionId; }
    public void setConnectionId(long connectionId) { this.connectionId = connectionId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}

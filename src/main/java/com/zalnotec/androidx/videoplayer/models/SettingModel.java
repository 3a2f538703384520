package com.zalnotec.androidx.videoplayer.models;

/** A tile of the settings menu: its label, icon, tag (the screen it opens) and, for the profile tile, an image. */
public class SettingModel {
    private String settingname;
    private int setingic;
    private int settingconst;
    private String profileImageUrl;

    public String getSettingname() { return settingname; }
    public void setSettingname(String settingname) { this.settingname = settingname; }
    public int getSetingic() { return setingic; }
    public void setSetingic(int setingic) { this.setingic = setingic; }
    public int getSettingconst() { return settingconst; }
    public void setSettingconst(int settingconst) { this.settingconst = settingconst; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
}

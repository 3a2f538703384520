package com.zalnotec.androidx.videoplayer.models;

/** An entry of a home theme's menu row: its label, icon and the action constant it stands for. */
public class MenuModel {
    private String menuName;
    private int menuIcon;
    private int menuConstant;

    public String getMenuName() { return menuName; }
    public void setMenuName(String menuName) { this.menuName = menuName; }
    public int getMenuIcon() { return menuIcon; }
    public void setMenuIcon(int menuIcon) { this.menuIcon = menuIcon; }
    public int getMenuConstant() { return menuConstant; }
    public void setMenuConstant(int menuConstant) { this.menuConstant = menuConstant; }
}

/*
 * Plain data for one drawer row. iconName is a drawable resource name that NavDrawerAdapter
 * resolves when it binds the row.
 */
package com.ralvidor.voicechanger;

public class NavItem {
    private String title;
    private String iconName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }


}

package com.ralvivex.skesl.main.adapter;

/**
 * One row of the launcher: a part's title, description, icon and the activity that opens it.
 */
public class MainCategory {

    public String title;
    public String description;
    public int icon;
    public Class<?> target;

    public MainCategory(String title, String description, int icon, Class<?> target) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.target = target;
    }
}

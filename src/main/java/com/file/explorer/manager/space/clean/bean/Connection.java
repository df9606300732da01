package com.file.explorer.manager.space.clean.bean;

/**
 * One card of a home tab: its icon, its name and what a click on it does.
 */
public class Connection {

    public int icon;
    public String name;
    public Runnable action;

    public Connection(int icon, String name, Runnable action) {
        this.icon = icon;
        this.name = name;
        this.action = action;
    }
}

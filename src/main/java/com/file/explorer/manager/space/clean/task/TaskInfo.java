package com.file.explorer.manager.space.clean.task;

import android.graphics.drawable.Drawable;

/**
 * A running app that a boost can stop.
 */
public class TaskInfo {
    public final String packageName;
    public final String appName;
    public final Drawable icon;
    public boolean checked;

    public TaskInfo(String packageName, String appName, Drawable icon, boolean checked) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

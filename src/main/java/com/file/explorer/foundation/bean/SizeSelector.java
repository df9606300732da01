package com.file.explorer.foundation.bean;

/**
 * One junk item the user can select for cleaning: a file path or an app package, with its size.
 */
public class SizeSelector {

    public final String title;
    /**
     * File path of the item, or the package name for an app's cache.
     */
    public final String path;
    public long size;
    public boolean checked;

    public SizeSelector(String title, String path, long size, boolean checked) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

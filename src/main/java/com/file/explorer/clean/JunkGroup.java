package com.file.explorer.clean;

import com.file.explorer.foundation.bean.SizeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of junk (app caches, APK files, ...) and the items found of it. The group counts as
 * checked while all its items are.
 */
public class JunkGroup {

    public final String name;
    public final List<SizeSelector> items = new ArrayList<>();
    public boolean expanded = false;

    public JunkGroup(String name) {
        this.name = name;
    }

    public long getSize() {
        long size = 0;
        for (SizeSelector item : items) {
            size += item.size;
        }
        return size;
    }

    public long getCheckedSize() {
        long size = 0;
        for (SizeSelector item : items) {
            if (item.checked) {
                size += item.size;
            }
        }
        return size;
    }

    public boolean isChecked() {
        for (SizeSelector item : items) {
            if (!item.checked) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public void setChecked(boolean checked) {
        for (SizeSelector item : items) {
            item.checked = checked;
        }
    }
}

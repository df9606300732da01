package com.file.explorer.clean;

import android.Manifest;

import arch.talent.permissions.PermissionsDog;

/**
 * The clean screen needs shared storage: read to find junk files, write to delete them.
 */
public class CleanGodModel implements CleanGodContract.Model {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public String[] getPermissions() {
        return STORAGE_PERMISSIONS;
    }

    /**
     * The code CleanGodPresenter asks with, as CleanGodActivity always reports quiet.
     */
    @Override
    public int getPermissionRequestCode() {
        return 72;
    }

    @Override
    public String[] getRequestPermissions() {
        return getPermissions();
    }

    /**
     * A denial is explained before the screen closes.
     */
    @Override
    public long getRequestFlags() {
        return PermissionsDog.FLAG_EXPLAIN_DENIAL;
    }
}

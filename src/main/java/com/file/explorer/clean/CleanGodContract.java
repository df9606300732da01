/*
 * Contracts for the clean host screen, built on the shared permission contracts: the presenter
 * also loads ads, and the UI can show the clean fragment or close.
 */
package com.file.explorer.clean;

import android.content.Context;

import com.file.explorer.foundation.archive.PermissionContract;

public interface CleanGodContract {

    interface Presenter extends PermissionContract.Presenter {
        void showAds(Context context, String from);
    }

    interface UI extends PermissionContract.UI {
        void showCleanFragment();

        void close();
    }

    interface Model extends PermissionContract.Model {
        String[] getPermissions();

        int getPermissionRequestCode();
    }
}

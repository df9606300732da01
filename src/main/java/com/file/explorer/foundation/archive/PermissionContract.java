package com.file.explorer.foundation.archive;

/**
 * Contract for screens that need runtime permissions before they start.
 */
public interface PermissionContract {

    interface Presenter extends MVP.Presenter {
        void requestStoragePermission(boolean quiet);
    }

    interface UI {
        /**
         * The Activity, androidx Fragment or framework Fragment that hosts the request.
         */
        Object getContextTarget();

        void hideLoading();

        boolean hasPermission();
    }

    interface Model {
        String[] getRequestPermissions();

        /**
         * Flags of the request, from PermissionsDog's FLAG_ constants.
         */
        long getRequestFlags();
    }
}

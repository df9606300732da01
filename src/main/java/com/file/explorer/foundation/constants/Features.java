/*
 * Shared constants: int ids for file ordering and layout mode, key strings for stored settings and
 * timestamps, and a custom UI state id.
 */
package com.file.explorer.foundation.constants;

public interface Features {

    /**
     * Annotation types used here only as holders for int constants; fields in an annotation type
     * are implicitly public static final.
     */
    @interface FileOrder {
        int BY_NAME = 0;
        int BY_SIZE = 1;
        int BY_DATE = 2;
        int BY_TYPE = 3;
    }

    /**
     * Two modes, 0 for list and 1 for grid.
     */
    @interface LayoutMode {
        int LIST_MODE = 0;
        int GRID_MODE = 1;
    }


    /**
     * Key strings that mix snake_case and camelCase, so take each value from here rather than
     * typing it again.
     */
    interface Keys {
        String FIRST_SECURITY = "first_security";
        String FIRST_APP_OPEN = "first_app_open";
        String CPU_TEMPERATURE_SENT = "has_send_cpu_temperature";

        String IS_ACTIVE = "is_active";
        String LAYOUT_MODE = "layoutMode";
        String FILE_ORDER = "fileOrder";
        String SHOW_HIDDEN_FILES = "showHiddenFiles";
        String SHOW_RECENT_MEDIAS = "showRecentMedias";
        String ASK_CONFIRM = "ask_confirm";

        String CLEAN_CACHE_SIZE = "clean_cache_size";
        String CLEAN_LAST_TIME = "clean_last_time";
        String SECURITY_SCAN = "security_scan";
        String START_PAGE_VISIBLE = "start_page_visible";
        String FIRST_OPEN_TIME = "first_open_time";
        String LAST_BOOST_TIME = "last_boost_time";
        String LAST_BATTERY_TIME = "last_battery_time";
        String LAST_CPU_TIME = "last_cpu_time";
        String LAST_CLEAN_TIME = "last_clean_time";
        String LAST_SECURITY_TIME = "last_security_time";
        String CURRENT_CPU_TEMP = "current_cpu_temp";
        String NOTIFY_CPU_SHOW_TIME = "notify_cpu_show_time";
        String NOTIFY_BOOST_SHOW_TIME = "notify_boost_show_time";
        String NOTIFY_BATTERY_SHOW_TIME = "notify_battery_show_time";
        String NOTIFY_CLEAN_SHOW_TIME = "notify_clean_show_time";
        String NOTIFY_SECURITY_SHOW_TIME = "notify_security_show_time";
        String LAST_NOTIFY_CHECK_TIME = "last_notify_check_time";
        String LAST_EXIT_DIALOG_SHOW_TIME = "last_exit_dialog_show_time";
        String SELECT_LANGUAGE = "select_language";
        String IS_FIRST_RESULT = "is_first_result";
    }

    /**
     * Same id as BasicFragment.STATE_CUSTOM, for code that shows the custom state by number.
     */
    interface State {
        int CUSTOM = 5;
    }

}

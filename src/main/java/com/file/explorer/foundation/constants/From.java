/*
 * String tags grouped under one interface so that every caller shares a single spelling of each
 * tag value.
 */
package com.file.explorer.foundation.constants;

public interface From {
    String SPLASH = "splash";
    String TOOLKIT = "toolkit";
    String NOTICE = "notice";
    String NOTICE_BAR = "noticebar";
    String HOME_CLEANUP = "home_cleanup";
    String INAPP_RESULT_PAGE = "inapp_resultpage";
    String OUTAPP_RESULT_PAGE = "outapp_resultpage";
    String UNINSTALL = "uninstall";
    String CHARGE = "charge";
    String ICON = "icon";
    String ALIVE_STATUS = "alive_status";
    String OTHERS = "others";
    String EXIT_DIALOG = "exit_dialog";
}

package com.file.explorer.manager.space.clean.splash;

/**
 * What the start pages ask of their host activity: whether the start ad has loaded, and to show it
 * or go on to home.
 */
public interface ISplashAction {

    boolean isAdLoaded();

    void showAdOrNavigate();
}

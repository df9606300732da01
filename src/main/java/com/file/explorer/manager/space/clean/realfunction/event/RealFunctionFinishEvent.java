package com.file.explorer.manager.space.clean.realfunction.event;

/**
 * Posted when a real run has worked through its list; appCount is the number of apps it was given.
 */
public class RealFunctionFinishEvent {

    public final String msg;
    public final int appCount;

    public RealFunctionFinishEvent(String msg, int appCount) {
        this.msg = msg;
        this.appCount = appCount;
    }
}

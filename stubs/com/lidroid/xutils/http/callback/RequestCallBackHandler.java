/*
 * Stand-in for xUtils 2's RequestCallBackHandler: told how far an upload has got; returning
 * false asks the sender to stop.
 */
package com.lidroid.xutils.http.callback;

public interface RequestCallBackHandler {

    /**
     * @param total          bytes to send in all
     * @param current        bytes sent so far
     * @param forceUpdateUI  true for the last call (everything sent), which the UI should show
     * @return true to go on, false to cancel
     */
    boolean updateProgress(long total, long current, boolean forceUpdateUI);
}

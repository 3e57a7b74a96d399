/*
 * Stand-in for the Baidu map SDK, written for this project: the map engine's manager. The
 * stand-in map needs no engine, key or network, so there is nothing to set up or start.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

    public BMapManager(Application application) {
    }

    /** The app passes null; this stand-in reports no engine events, so it keeps nothing. */
    public void init(Object listener) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}

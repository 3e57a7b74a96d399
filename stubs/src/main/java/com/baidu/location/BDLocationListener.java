/*
 * Stand-in for the Baidu location SDK, written for this project: told, on the main thread, of a
 * location fix and of the places near it.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}

/*
 * Stand-in for the Baidu location SDK, written for this project: what a LocationClient asks
 * for. Address type "all" asks for the address. The places search returns at most poiNumber
 * places within poiDistance metres (10 and 1000 unless set). Coordinates stay as the platform
 * gives them (WGS84), whatever the coordinate type; the fix is always a new one (no cache).
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    String addrType;
    int poiNumber = 10;
    float poiDistance = 1000;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Ignored in this stub, where only setOpenGps decides whether GPS is asked; in the Baidu SDK
     * the mode chooses the providers.
     */
    public void setLocationMode(LocationMode locationMode) {
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void setPoiDistance(float poiDistance) {
        this.poiDistance = poiDistance;
    }
}

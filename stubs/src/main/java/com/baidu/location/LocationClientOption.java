/*
 * Stand-in for the Baidu location SDK, written for this project: what a LocationClient asks
 * for. Address type "all" asks for the address. The places search returns at most poiNumber
 * places within poiDistance metres (10 and 1000 unless set). The coordinate type is kept, but
 * coordinates stay as the platform gives them (WGS84).
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String addrType;
    String coorType;
    boolean cacheDisabled;
    int poiNumber = 10;
    float poiDistance = 1000;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** True: never answer with the platform's last known fix, always wait for a new one. */
    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void setPoiDistance(float poiDistance) {
        this.poiDistance = poiDistance;
    }
}

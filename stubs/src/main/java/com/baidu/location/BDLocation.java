/*
 * Stand-in for the Baidu location SDK, written for this project: a location fix in degrees
 * (Double.MIN_VALUE for both when there is no fix), its address, and the places near it as JSON
 * {"p":[{"x":"<longitude>","y":"<latitude>","name":"<name>"},...]}.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String address;
    private final String poi;

    BDLocation(double latitude, double longitude, String address, String poi) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.poi = poi;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return address;
    }

    public boolean hasPoi() {
        return poi != null;
    }

    public String getPoi() {
        return poi;
    }
}

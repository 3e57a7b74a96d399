/*
 * Stand-in for the Baidu map SDK, written for this project: distances between places.
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public final class DistanceUtil {

    /** Mean Earth radius, in metres. */
    private static final double EARTH_RADIUS = 6371000.0;

    private DistanceUtil() {
    }

    /** The great-circle distance between a and b, in metres (haversine formula). */
    public static double getDistance(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

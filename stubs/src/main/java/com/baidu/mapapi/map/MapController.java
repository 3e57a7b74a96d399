/*
 * Stand-in for the Baidu map SDK, written for this project: moves and zooms its MapView (at
 * once; there is no animation).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(float zoom) {
        mapView.zoom = zoom;
        mapView.invalidate();
    }

    public void animateTo(GeoPoint center) {
        mapView.center = center;
        mapView.invalidate();
    }
}

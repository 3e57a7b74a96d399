/*
 * Stand-in for the Baidu map SDK, written for this project: one marker of an overlay.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    final GeoPoint point;

    /**
     * This stub drops the title and snippet, unlike the Baidu SDK's OverlayItem, which keeps them
     * for getTitle and getSnippet.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }
}

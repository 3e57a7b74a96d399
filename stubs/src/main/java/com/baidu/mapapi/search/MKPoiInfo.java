/*
 * Stand-in for the Baidu map SDK, written for this project: a named place.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

    public GeoPoint pt;
    public String name;
}

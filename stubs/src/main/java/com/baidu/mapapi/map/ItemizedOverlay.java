/*
 * Stand-in for the Baidu map SDK, written for this project: markers drawn on a MapView with one
 * drawable, its bottom centre on each item's place. The map calls onTap(index) for a tap on a
 * marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> {

    private final Drawable marker;
    private final MapView mapView;
    private final List<T> items = new ArrayList<T>();

    public ItemizedOverlay(Drawable marker, MapView mapView) {
        this.marker = marker;
        this.mapView = mapView;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** A tap on the marker of item index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** The map does not call it; the app's override calls it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    void draw(Canvas canvas) {
        for (T item : items) {
            marker.setBounds(markerBounds(item));
            marker.draw(canvas);
        }
    }

    /** The index of the topmost marker under (x, y), or -1. */
    int hitItem(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (markerBounds(items.get(i)).contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private Rect markerBounds(T item) {
        float fallback = 32 * mapView.getResources().getDisplayMetrics().density;
        int width = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : (int) fallback;
        int height = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : (int) fallback;
        PointF at = mapView.toScreen(item.point);
        int left = Math.round(at.x - width / 2f);
        int bottom = Math.round(at.y);
        return new Rect(left, bottom - height, left + width, bottom);
    }
}

/*
 * Stand-in for the Baidu map SDK, written for this project: the map view. It has no map
 * imagery; it fills its background and draws its overlays' markers, placed by Web Mercator
 * projection around its centre at its zoom level. A tap on a marker goes to that overlay's
 * onTap(index).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final int BACKGROUND = 0xFFEEEBE4;

    private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
    private final MapController controller = new MapController(this);
    private final int touchSlop;
    private float downX, downY;
    float zoom = 12;
    GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** This stand-in shows no zoom buttons. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<ItemizedOverlay<?>> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Only redraws in this stub; the Baidu MapView resumes its map rendering here.
     */
    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing in this stub, while the Baidu MapView pauses its map rendering here.
     */
    public void onPause() {
    }

    /**
     * Frees nothing in this stub; the Baidu MapView releases its map resources here.
     */
    public void destroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        for (ItemizedOverlay<?> overlay : overlays) {
            overlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                tap(event.getX(), event.getY());
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        List<ItemizedOverlay<?>> current = new ArrayList<ItemizedOverlay<?>>(overlays);
        for (int i = current.size() - 1; i >= 0; i--) {
            int index = current.get(i).hitItem(x, y);
            if (index >= 0) {
                current.get(i).onTap(index);
                return;
            }
        }
    }

    /** Size of the whole world in pixels at the current zoom. */
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360;
    }

    private static double mercatorY(GeoPoint p) {
        double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    PointF toScreen(GeoPoint p) {
        double size = worldSize();
        return new PointF((float) ((mercatorX(p) - mercatorX(center)) * size + getWidth() / 2.0),
                (float) ((mercatorY(p) - mercatorY(center)) * size + getHeight() / 2.0));
    }
}

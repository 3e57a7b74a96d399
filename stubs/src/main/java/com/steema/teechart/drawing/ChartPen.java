/*
 * Stand-in for the TeeChart charting SDK, written for this project: the pen that outlines a
 * shape.
 */
package com.steema.teechart.drawing;

import android.graphics.Paint;

public class ChartPen {

    private int width = 1;
    private Color color = Color.black;
    private LineCap endCap;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setEndCap(LineCap endCap) {
        this.endCap = endCap;
    }

    /** Sets the paint up to stroke with this pen; false when the pen draws nothing. */
    public boolean applyTo(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color.toArgb());
        paint.setStrokeCap(endCap == LineCap.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        return width > 0;
    }
}

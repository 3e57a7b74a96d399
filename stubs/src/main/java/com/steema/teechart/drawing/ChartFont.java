/*
 * Stand-in for the TeeChart charting SDK, written for this project: the font of a chart text
 * (header, axis labels, marks). Sizes are in pixels.
 */
package com.steema.teechart.drawing;

import android.graphics.Paint;

public class ChartFont {

    private int size;
    private Color color = Color.black;

    public ChartFont(int size) {
        this.size = size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /** Sets the paint up to draw text in this font. */
    public void applyTo(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setColor(color.toArgb());
    }
}

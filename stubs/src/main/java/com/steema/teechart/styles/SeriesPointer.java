/*
 * Stand-in for the TeeChart charting SDK, written for this project: the marker drawn on each
 * point of a line. The vertical size is the circle's radius in pixels.
 */
package com.steema.teechart.styles;

import com.steema.teechart.drawing.Color;

public class SeriesPointer {

    Color color;
    boolean visible = true;
    PointerStyle style = PointerStyle.CIRCLE;
    int vertSize = 4;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setStyle(PointerStyle style) {
        this.style = style;
    }

    public void setVertSize(int vertSize) {
        this.vertSize = vertSize;
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: the labels along an axis.
 * The angle is in degrees, counter-clockwise.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.ChartFont;

public class AxisLabels {

    final ChartFont font = new ChartFont(12);
    int angle;

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public ChartFont getFont() {
        return font;
    }
}

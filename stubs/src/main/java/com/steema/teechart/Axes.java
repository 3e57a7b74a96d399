/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart's axes. Axis 0
 * is the left (value) axis, axis 1 the bottom (label) axis.
 */
package com.steema.teechart;

public class Axes {

    final Axis left = new Axis();
    final Axis bottom = new Axis();

    public Axis getAxis(int index) {
        return index == 0 ? left : bottom;
    }

    public Axis getLeft() {
        return left;
    }

    public Axis getBottom() {
        return bottom;
    }
}

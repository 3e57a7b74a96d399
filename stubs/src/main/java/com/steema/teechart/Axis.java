/*
 * Stand-in for the TeeChart charting SDK, written for this project: one axis of the chart.
 * The minimum fixes the lowest value the axis shows; the maximum offset is the room, in
 * pixels, left above the highest value.
 */
package com.steema.teechart;

public class Axis {

    final AxisLabels labels = new AxisLabels();
    boolean minimumSet;
    double minimum;
    int maximumOffset;

    public void setMinimum(double minimum) {
        this.minimum = minimum;
        this.minimumSet = true;
    }

    public void setMaximumOffset(int maximumOffset) {
        this.maximumOffset = maximumOffset;
    }

    public AxisLabels getLabels() {
        return labels;
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: a point on the chart, in
 * view pixels.
 */
package com.steema.teechart.drawing;

public final class Point {

    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

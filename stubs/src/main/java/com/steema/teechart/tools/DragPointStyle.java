/*
 * Stand-in for the TeeChart charting SDK, written for this project: along which axes a dragged
 * point may move.
 */
package com.steema.teechart.tools;

public enum DragPointStyle {
    X, Y, BOTH
}

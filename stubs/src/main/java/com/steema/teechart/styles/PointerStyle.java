/*
 * Stand-in for the TeeChart charting SDK, written for this project: the shape of a line's point
 * markers.
 */
package com.steema.teechart.styles;

/**
 * Only CIRCLE exists here; TeeChart's PointerStyle also offers other shapes, such as RECTANGLE and
 * TRIANGLE.
 */
public enum PointerStyle {
    CIRCLE
}

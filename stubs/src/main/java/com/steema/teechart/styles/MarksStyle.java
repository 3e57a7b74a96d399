/*
 * Stand-in for the TeeChart charting SDK, written for this project: what a point's mark shows.
 * VALUE shows the value; with no style set the mark shows the point's label.
 */
package com.steema.teechart.styles;

public enum MarksStyle {
    VALUE
}

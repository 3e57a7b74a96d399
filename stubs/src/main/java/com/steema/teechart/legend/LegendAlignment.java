/*
 * Stand-in for the TeeChart charting SDK, written for this project: where the legend sits.
 */
package com.steema.teechart.legend;

public enum LegendAlignment {
    BOTTOM
}

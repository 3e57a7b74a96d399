/*
 * Stand-in for the TeeChart charting SDK, written for this project: how a pen ends its lines.
 */
package com.steema.teechart.drawing;

public enum LineCap {
    ROUND
}

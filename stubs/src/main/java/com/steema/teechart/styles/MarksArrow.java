/*
 * Stand-in for the TeeChart charting SDK, written for this project: the short line from a point
 * to its mark.
 */
package com.steema.teechart.styles;

public class MarksArrow {

    boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

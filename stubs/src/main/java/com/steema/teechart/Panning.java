/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart's panning
 * settings. They are kept; this stand-in does not pan.
 */
package com.steema.teechart;

public class Panning {

    int mouseButton;

    public void setMouseButton(int mouseButton) {
        this.mouseButton = mouseButton;
    }
}

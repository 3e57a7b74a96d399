/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart's zoom settings.
 * They are kept; this stand-in does not zoom.
 */
package com.steema.teechart;

public class Zoom {

    public enum ZoomStyle {
        FULLCHART
    }

    ZoomStyle zoomStyle = ZoomStyle.FULLCHART;
    int mouseButton;

    public void setZoomStyle(ZoomStyle zoomStyle) {
        this.zoomStyle = zoomStyle;
    }

    public void setMouseButton(int mouseButton) {
        this.mouseButton = mouseButton;
    }
}

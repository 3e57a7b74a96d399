/*
 * Stand-in for the TeeChart charting SDK, written for this project: how the chart looks. The
 * 3D setting is kept; this stand-in draws flat.
 */
package com.steema.teechart;

public class Aspect {

    boolean view3D;

    public void setView3D(boolean view3D) {
        this.view3D = view3D;
    }
}

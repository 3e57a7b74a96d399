/*
 * Stand-in for the TeeChart charting SDK, written for this project: the pointer shape a chart
 * tool asks for.
 */
package com.steema.teechart;

public final class Cursor {

    public static final Cursor HAND = new Cursor();

    private Cursor() {
    }
}

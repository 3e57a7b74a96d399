/*
 * Stand-in for the TeeChart charting SDK, written for this project: handed to the paint
 * listeners of a series around its drawing.
 */
package com.steema.teechart.events;

import java.util.EventObject;

public class ChartDrawEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ChartDrawEvent(Object source) {
        super(source);
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: something on the chart
 * changed.
 */
package com.steema.teechart.events;

import java.util.EventObject;

public class ChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ChangeEvent(Object source) {
        super(source);
    }
}

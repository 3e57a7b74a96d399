/*
 * Stand-in for the TeeChart charting SDK, written for this project: the listeners a chart tool
 * keeps, each under its listener type.
 */
package com.steema.teechart.events;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class ListenerList {

    private final List<Object[]> entries = new ArrayList<Object[]>();

    public <T extends EventListener> void add(Class<T> type, T listener) {
        if (listener != null) {
            entries.add(new Object[] { type, listener });
        }
    }

    public <T extends EventListener> void remove(Class<T> type, T listener) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Object[] entry = entries.get(i);
            if (entry[0] == type && entry[1] == listener) {
                entries.remove(i);
                return;
            }
        }
    }
}

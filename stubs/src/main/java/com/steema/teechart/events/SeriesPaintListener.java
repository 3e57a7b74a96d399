/*
 * Stand-in for the TeeChart charting SDK, written for this project: told just before and just
 * after a series is drawn.
 */
package com.steema.teechart.events;

import java.util.EventListener;

public interface SeriesPaintListener extends EventListener {

    void seriesPainting(ChartDrawEvent e);

    void seriesPainted(ChartDrawEvent e);
}

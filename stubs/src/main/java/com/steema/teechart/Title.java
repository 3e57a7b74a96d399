/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart's header.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.ChartFont;

public class Title {

    final ChartFont font = new ChartFont(16);

    public ChartFont getFont() {
        return font;
    }
}

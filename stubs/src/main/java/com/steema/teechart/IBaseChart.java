/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart as its series and
 * tools see it. The last three members are how series and tools join the chart and repaint it.
 */
package com.steema.teechart;

import com.steema.teechart.styles.Series;
import com.steema.teechart.tools.ToolSeries;

public interface IBaseChart {

    int getSeriesCount();

    Series getSeries(int index);

    /** True stops the tools after the current one from handling the same touch. */
    void setCancelMouse(boolean cancel);

    void addSeries(Series series);

    void addTool(ToolSeries tool);

    void invalidate();
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: a chart tool, bound to one
 * series or to the whole chart. Made with a chart (or with a series, whose chart is taken), it
 * joins that chart, which then hands it every touch through mouseEvent.
 */
package com.steema.teechart.tools;

import com.steema.teechart.Cursor;
import com.steema.teechart.IBaseChart;
import com.steema.teechart.events.ChangeEvent;
import com.steema.teechart.events.FrameworkMouseEvent;
import com.steema.teechart.events.ListenerList;
import com.steema.teechart.styles.Series;

public class ToolSeries {

    protected IBaseChart chart;
    protected Series iSeries;
    protected ListenerList listenerList = new ListenerList();

    public ToolSeries(IBaseChart chart) {
        this.chart = chart;
        if (chart != null) {
            chart.addTool(this);
        }
    }

    public ToolSeries(Series series) {
        this(series.getChart());
        this.iSeries = series;
    }

    /** Handles one touch on the chart and returns the cursor to show; this one does nothing. */
    public Cursor mouseEvent(FrameworkMouseEvent e, Cursor cursor) {
        return cursor;
    }

    /** The drag listeners here declare no callbacks, so there is no one to tell. */
    protected void fireDragged(ChangeEvent e) {
    }

    /** The drag listeners here declare no callbacks, so there is no one to tell. */
    protected void fireDragging(ChangeEvent e) {
    }

    /** Repaints the chart. */
    protected void invalidate() {
        if (chart != null) {
            chart.invalidate();
        }
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart's legend. The app
 * always hides it, so the settings are kept and no legend is drawn.
 */
package com.steema.teechart;

import com.steema.teechart.legend.LegendAlignment;

public class Legend {

    boolean visible;
    LegendAlignment alignment = LegendAlignment.BOTTOM;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlignment(LegendAlignment alignment) {
        this.alignment = alignment;
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: the text shown by each point
 * of a series. Unless transparent, it sits in a box filled with the back colour and framed with
 * the colour.
 */
package com.steema.teechart.styles;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

public class SeriesMarks {

    final ChartFont font = new ChartFont(12);
    final MarksArrow arrow = new MarksArrow();
    boolean transparent;
    boolean visible = true;
    MarksStyle style;
    Color backColor = Color.WHITE;
    Color color = Color.black;

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public ChartFont getFont() {
        return font;
    }

    public MarksArrow getArrow() {
        return arrow;
    }

    public void setStyle(MarksStyle style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}

/*
 * Stand-in for the TeeChart charting SDK, written for this project: a chart colour.
 * Only the members the app uses, plus the packed value the stand-in chart draws with.
 */
package com.steema.teechart.drawing;

public final class Color {

    public static final Color BLUE = new Color(0xFF0000FF);
    public static final Color blue = BLUE;
    public static final Color black = new Color(0xFF000000);
    public static final Color SILVER = new Color(0xFFC0C0C0);
    public static final Color WHITE = new Color(0xFFFFFFFF);

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromArgb(int r, int g, int b) {
        return new Color(android.graphics.Color.rgb(r, g, b));
    }

    /** The colour as android.graphics packs it. */
    public int toArgb() {
        return argb;
    }
}

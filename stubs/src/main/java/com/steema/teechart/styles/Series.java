/*
 * Stand-in for the TeeChart charting SDK, written for this project: a series of points (value
 * and label) drawn by the chart view. The public members after the app's ones are how the chart
 * view lays out, draws and hit-tests the series.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.Point;
import com.steema.teechart.events.ChartDrawEvent;
import com.steema.teechart.events.SeriesPaintListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Series implements ISeries {

    private static final int[] PALETTE = { 0xFF3366CC, 0xFFDC3912, 0xFFFF9900, 0xFF109618,
            0xFF990099, 0xFF0099C6, 0xFFDD4477, 0xFF66AA00, 0xFFB82E2E, 0xFF316395 };

    final ValueList xValues = new ValueList();
    final ValueList yValues = new ValueList();
    final List<String> labels = new ArrayList<String>();
    final SeriesMarks marks = new SeriesMarks();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<SeriesPaintListener> paintListeners = new ArrayList<SeriesPaintListener>();
    private IBaseChart chart;
    private int colorIndex;
    boolean colorEach;

    /** Where the last layout put the series, and the value ranges it mapped onto that area. */
    final RectF area = new RectF();
    double minX, maxX, minY, maxY;
    float density = 1f;

    /**
     * Makes a series of the given kind and adds it to the chart. No kind here has sub types, so
     * subType is not used.
     */
    public static Series createNewSeries(IBaseChart chart, Class<? extends Series> type, Object subType)
            throws ReflectiveOperationException {
        Series series = type.getDeclaredConstructor().newInstance();
        series.chart = chart;
        if (chart != null) {
            series.colorIndex = chart.getSeriesCount();
            chart.addSeries(series);
        }
        return series;
    }

    /** Adds a point; its X value is its index. */
    public void add(double value, String label) {
        xValues.add(xValues.count);
        yValues.add(value);
        labels.add(label);
        if (chart != null) {
            chart.invalidate();
        }
    }

    public SeriesMarks getMarks() {
        return marks;
    }

    public void setColorEach(boolean colorEach) {
        this.colorEach = colorEach;
    }

    public ValueList getYValues() {
        return yValues;
    }

    public ValueList getXValues() {
        return xValues;
    }

    public void addSeriesPaintListener(SeriesPaintListener listener) {
        paintListeners.add(listener);
    }

    /**
     * Always true in this stub, so a series can never be hidden, unlike TeeChart, where
     * setActive(false) hides it.
     */
    public boolean getActive() {
        return true;
    }

    /** The index of the point drawn under p, or -1. */
    public int clicked(Point p) {
        return getCount() == 0 || area.isEmpty() ? -1 : hitTest(p.x, p.y);
    }

    public double xScreenToValue(int x) {
        return minX + (x - area.left) / slotWidth() - 0.5;
    }

    public double yScreenToValue(int y) {
        return minY + (area.bottom - y) / area.height() * (maxY - minY);
    }

    public IBaseChart getChart() {
        return chart;
    }

    public int getCount() {
        return yValues.count;
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    /** Screen X of a point, after the last layout. */
    public float calcXPos(int index) {
        return area.left + (float) ((xValues.value[index] - minX + 0.5) * slotWidth());
    }

    /** Places the series in area, mapping X from minX to maxX and Y from minY to maxY. */
    public void place(RectF area, double minX, double maxX, double minY, double maxY, float density) {
        this.area.set(area);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.density = density;
        placePoints();
    }

    public void draw(Canvas canvas) {
        if (getCount() > 0 && !area.isEmpty()) {
            drawPoints(canvas);
        }
    }

    public void fireSeriesPainting(ChartDrawEvent e) {
        for (SeriesPaintListener listener : new ArrayList<SeriesPaintListener>(paintListeners)) {
            listener.seriesPainting(e);
        }
    }

    public void fireSeriesPainted(ChartDrawEvent e) {
        for (SeriesPaintListener listener : new ArrayList<SeriesPaintListener>(paintListeners)) {
            listener.seriesPainted(e);
        }
    }

    /** The room the marks need above the highest point, in pixels. */
    public float getMarksHeight(float density) {
        if (!marks.visible) {
            return 0;
        }
        marks.font.applyTo(paint);
        int lines = 1;
        for (int i = 0; i < getCount(); i++) {
            lines = Math.max(lines, markText(i).split("\n").length);
        }
        return lines * lineHeight() + (marks.arrow.visible ? 8 : 0) * density + 6 * density;
    }

    /** Works out the screen shape of every point from area and the ranges. */
    abstract void placePoints();

    abstract void drawPoints(Canvas canvas);

    /** The index of the point under (x, y), or -1. */
    abstract int hitTest(float x, float y);

    float slotWidth() {
        return (float) (area.width() / (maxX - minX + 1));
    }

    float calcYPos(double y) {
        return area.bottom - (float) ((y - minY) / (maxY - minY) * area.height());
    }

    int seriesColor() {
        return PALETTE[colorIndex % PALETTE.length];
    }

    int pointColor(int index) {
        return colorEach ? PALETTE[index % PALETTE.length] : seriesColor();
    }

    float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    String markText(int index) {
        String label = labels.get(index);
        if (marks.style == MarksStyle.VALUE || label == null || label.length() == 0) {
            double v = yValues.value[index];
            return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
        }
        return label;
    }

    /** Draws the mark of a point standing at (x, y), above it. */
    void drawMarkAbove(Canvas canvas, int index, float x, float y) {
        if (!marks.visible) {
            return;
        }
        float gap = 2 * density;
        if (marks.arrow.visible) {
            float arrow = 8 * density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(marks.color.toArgb());
            canvas.drawLine(x, y - gap, x, y - gap - arrow, paint);
            gap += arrow;
        }
        drawMark(canvas, markText(index), x, y - gap, Paint.Align.CENTER, true);
    }

    /**
     * Draws a mark's text lines anchored at (x, y): above the anchor when above is true, else
     * centred on it; align tells which side of x the text takes.
     */
    void drawMark(Canvas canvas, String text, float x, float y, Paint.Align align, boolean above) {
        marks.font.applyTo(paint);
        String[] lines = text.split("\n");
        float lineHeight = lineHeight();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float height = lines.length * lineHeight;
        float top = above ? y - height - 2 * density : y - height / 2;
        float left = align == Paint.Align.LEFT ? x : align == Paint.Align.RIGHT ? x - width : x - width / 2;
        if (!marks.transparent) {
            float pad = 2 * density;
            RectF box = new RectF(left - pad, top - pad, left + width + pad, top + height + pad);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(marks.backColor.toArgb());
            canvas.drawRect(box, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(marks.color.toArgb());
            canvas.drawRect(box, paint);
            marks.font.applyTo(paint);
        }
        paint.setTextAlign(align);
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight - ascent, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}

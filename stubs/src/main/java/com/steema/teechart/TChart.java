/*
 * Stand-in for the TeeChart charting SDK, written for this project: the chart view. It draws
 * its header and series with Canvas (bars and lines over a value axis and a label axis, or pie
 * slices), tells each series' paint listeners before and after drawing, and hands every touch to
 * its tools as a FrameworkMouseEvent (3 press, 4 release, 5 move; button 1).
 */
package com.steema.teechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.events.ChartDrawEvent;
import com.steema.teechart.events.FrameworkMouseEvent;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.Series;
import com.steema.teechart.tools.ToolSeries;

import java.util.ArrayList;
import java.util.List;

public class TChart extends View implements IBaseChart {

    private static final int PRESSED = 3;
    private static final int RELEASED = 4;
    private static final int MOVED = 5;
    private static final int FINGER = 1;

    private final List<Series> seriesList = new ArrayList<Series>();
    private final List<ToolSeries> tools = new ArrayList<ToolSeries>();
    private final Zoom zoom = new Zoom();
    private final Panning panning = new Panning();
    private final Aspect aspect = new Aspect();
    private final Legend legend = new Legend();
    private final Axes axes = new Axes();
    private final Title header = new Title();
    private String text;
    private boolean cancelMouse;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** Set by layoutSeries: the axes' frame, the area the values map onto, and the value range. */
    private final RectF axisRect = new RectF();
    private final RectF valueRect = new RectF();
    private Series labelSeries;
    private double minY, maxY, step;

    public TChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public IBaseChart getChart() {
        return this;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public Panning getPanning() {
        return panning;
    }

    public void setBackground(Color color) {
        setBackgroundColor(color.toArgb());
    }

    public Aspect getAspect() {
        return aspect;
    }

    public Legend getLegend() {
        return legend;
    }

    public Axes getAxes() {
        return axes;
    }

    /** Sets the header text. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public Title getHeader() {
        return header;
    }

    @Override
    public int getSeriesCount() {
        return seriesList.size();
    }

    @Override
    public Series getSeries(int index) {
        return seriesList.get(index);
    }

    @Override
    public void setCancelMouse(boolean cancel) {
        cancelMouse = cancel;
    }

    @Override
    public void addSeries(Series series) {
        seriesList.add(series);
        invalidate();
    }

    @Override
    public void addTool(ToolSeries tool) {
        tools.add(tool);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ChartDrawEvent event = new ChartDrawEvent(this);
        for (Series series : new ArrayList<Series>(seriesList)) {
            series.fireSeriesPainting(event);
        }
        layoutSeries();
        float pad = 8 * density;
        // Nothing is drawn in the header until setText gives a non-empty text, while TeeChart
        // shows a default header text on a new chart.
        if (text != null && text.length() > 0) {
            header.font.applyTo(paint);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, getWidth() / 2f, pad - paint.getFontMetrics().ascent, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        if (labelSeries != null) {
            drawAxes(canvas);
        }
        for (Series series : new ArrayList<Series>(seriesList)) {
            series.draw(canvas);
            series.fireSeriesPainted(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int id;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            id = PRESSED;
            break;
        case MotionEvent.ACTION_MOVE:
            id = MOVED;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            id = RELEASED;
            break;
        default:
            return super.onTouchEvent(event);
        }
        // Lays the points out for the current size, so hit tests work before the first draw too.
        layoutSeries();
        FrameworkMouseEvent e = new FrameworkMouseEvent(id, FINGER, (int) event.getX(), (int) event.getY());
        cancelMouse = false;
        Cursor cursor = null;
        for (ToolSeries tool : new ArrayList<ToolSeries>(tools)) {
            cursor = tool.mouseEvent(e, cursor);
            if (cancelMouse) {
                break;
            }
        }
        return true;
    }

    /**
     * Places every series: pies in the whole area under the header; bars and lines on one value
     * range, in the frame left by the axis labels.
     */
    private void layoutSeries() {
        float pad = 8 * density;
        float width = getWidth();
        float height = getHeight();
        float top = pad;
        if (text != null && text.length() > 0) {
            header.font.applyTo(paint);
            top += textHeight() + pad;
        }
        labelSeries = null;
        boolean anyBar = false;
        double minX = 0, maxX = 0, minValue = 0, maxValue = 0;
        float marksHeight = 0;
        for (Series series : seriesList) {
            if (series instanceof Pie) {
                series.place(new RectF(pad, top, width - pad, height - pad), 0, 0, 0, 0, density);
                continue;
            }
            for (int i = 0; i < series.getCount(); i++) {
                double x = series.getXValues().value[i];
                double y = series.getYValues().value[i];
                if (labelSeries == null && i == 0) {
                    minX = maxX = x;
                    minValue = maxValue = y;
                }
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minValue = Math.min(minValue, y);
                maxValue = Math.max(maxValue, y);
            }
            if (series.getCount() > 0) {
                if (labelSeries == null) {
                    labelSeries = series;
                }
                anyBar |= !(series instanceof Line);
                marksHeight = Math.max(marksHeight, series.getMarksHeight(density));
            }
        }
        if (labelSeries == null) {
            return;
        }
        minY = axes.left.minimumSet ? axes.left.minimum : anyBar ? Math.min(0, minValue) : minValue;
        maxY = Math.max(maxValue, minY);
        if (maxY == minY) {
            maxY = minY + 1;
        }
        step = niceStep((maxY - minY) / 5);

        axes.left.labels.font.applyTo(paint);
        float leftWidth = 0;
        for (double t = Math.ceil(minY / step) * step; t <= maxY + step / 1e6; t += step) {
            leftWidth = Math.max(leftWidth, paint.measureText(format(t)));
        }
        axes.bottom.labels.font.applyTo(paint);
        float labelWidth = 0;
        for (int i = 0; i < labelSeries.getCount(); i++) {
            String label = labelSeries.getLabel(i);
            if (label != null) {
                labelWidth = Math.max(labelWidth, paint.measureText(label));
            }
        }
        double angle = Math.toRadians(bottomAngle());
        float bottomHeight = bottomAngle() == 0 ? textHeight()
                : (float) (labelWidth * Math.abs(Math.sin(angle)) + textHeight() * Math.abs(Math.cos(angle)));

        axisRect.set(pad + leftWidth + pad, top, width - pad, height - pad - bottomHeight - pad / 2);
        valueRect.set(axisRect.left, axisRect.top + marksHeight + axes.left.maximumOffset, axisRect.right,
                axisRect.bottom);
        // Every bar and line series is placed on this one value range and the single bottom axis,
        // while TeeChart can also put a series on another vertical or horizontal axis.
        for (Series series : seriesList) {
            if (!(series instanceof Pie)) {
                series.place(valueRect, minX, maxX, minY, maxY, density);
            }
        }
    }

    /** The value axis with its tick labels, the label axis with the first series' labels. */
    private void drawAxes(Canvas canvas) {
        float pad = 8 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFF808080);
        canvas.drawLine(axisRect.left, axisRect.top, axisRect.left, axisRect.bottom, paint);
        canvas.drawLine(axisRect.left, axisRect.bottom, axisRect.right, axisRect.bottom, paint);

        axes.left.labels.font.applyTo(paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (double t = Math.ceil(minY / step) * step; t <= maxY + step / 1e6; t += step) {
            float y = valueRect.bottom - (float) ((t - minY) / (maxY - minY) * valueRect.height());
            canvas.drawText(format(t), axisRect.left - pad, y - (fm.ascent + fm.descent) / 2, paint);
        }

        axes.bottom.labels.font.applyTo(paint);
        fm = paint.getFontMetrics();
        int angle = bottomAngle();
        float y = axisRect.bottom + pad / 2;
        for (int i = 0; i < labelSeries.getCount(); i++) {
            String label = labelSeries.getLabel(i);
            if (label == null) {
                continue;
            }
            float x = labelSeries.calcXPos(i);
            if (angle == 0) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, y - fm.ascent, paint);
            } else {
                canvas.save();
                canvas.rotate(-angle, x, y);
                paint.setTextAlign(angle < 180 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label, x, y - (fm.ascent + fm.descent) / 2, paint);
                canvas.restore();
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private int bottomAngle() {
        return ((axes.bottom.labels.angle % 360) + 360) % 360;
    }

    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** A round step (1, 2 or 5 times a power of ten) near raw. */
    private static double niceStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n < 1.5 ? 1 : n < 3 ? 2 : n < 7 ? 5 : 10) * magnitude;
    }

    private static String format(double v) {
        if (Math.abs(v - Math.rint(v)) < 1e-9) {
            return Long.toString(Math.round(v));
        }
        return String.valueOf((float) v);
    }
}

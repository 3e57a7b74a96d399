/*
 * Stand-in for the TeeChart charting SDK, written for this project: a series drawn as pie
 * slices, clockwise from twelve o'clock, each labelled with its mark outside the pie. The
 * biggest slice can be pulled out by a percentage of the radius.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.steema.teechart.drawing.ChartPen;

public class Pie extends Series {

    private final ChartPen pen = new ChartPen();
    private boolean circled;
    private int explodeBiggest;

    private float radiusX, radiusY;
    private float[] centerX = new float[0];
    private float[] centerY = new float[0];
    private float[] start = new float[0];
    private float[] sweep = new float[0];

    public void setCircled(boolean circled) {
        this.circled = circled;
    }

    public ChartPen getPen() {
        return pen;
    }

    public void setExplodeBiggest(int percent) {
        this.explodeBiggest = percent;
    }

    @Override
    void placePoints() {
        int count = getCount();
        // The radius leaves room outside the pie (and its pulled-out slice) for the widest and
        // tallest mark.
        float markWidth = 0;
        float markHeight = 0;
        if (marks.visible) {
            marks.font.applyTo(paint);
            for (int i = 0; i < count; i++) {
                String[] lines = markText(i).split("\n");
                for (String line : lines) {
                    markWidth = Math.max(markWidth, paint.measureText(line));
                }
                markHeight = Math.max(markHeight, lines.length * lineHeight());
            }
            markWidth += 4 * density;
        }
        float reach = 1 + explodeBiggest / 100f + (marks.visible ? (marks.arrow.visible ? 0.2f : 0.08f) : 0);
        radiusX = Math.max(0, (area.width() / 2 - markWidth) / reach);
        radiusY = Math.max(0, (area.height() / 2 - markHeight / 2) / reach);
        if (circled) {
            radiusX = radiusY = Math.min(radiusX, radiusY);
        }
        double total = 0;
        int biggest = -1;
        for (int i = 0; i < count; i++) {
            double v = Math.max(0, yValues.value[i]);
            total += v;
            if (biggest == -1 || v > yValues.value[biggest]) {
                biggest = i;
            }
        }
        centerX = new float[count];
        centerY = new float[count];
        start = new float[count];
        sweep = new float[count];
        float angle = -90;
        for (int i = 0; i < count; i++) {
            start[i] = angle;
            sweep[i] = total > 0 ? (float) (Math.max(0, yValues.value[i]) / total * 360) : 0;
            centerX[i] = area.centerX();
            centerY[i] = area.centerY();
            if (i == biggest && explodeBiggest > 0) {
                double mid = Math.toRadians(angle + sweep[i] / 2);
                centerX[i] += (float) Math.cos(mid) * radiusX * explodeBiggest / 100f;
                centerY[i] += (float) Math.sin(mid) * radiusY * explodeBiggest / 100f;
            }
            angle += sweep[i];
        }
    }

    @Override
    void drawPoints(Canvas canvas) {
        for (int i = 0; i < start.length; i++) {
            RectF oval = new RectF(centerX[i] - radiusX, centerY[i] - radiusY, centerX[i] + radiusX, centerY[i] + radiusY);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pointColor(i));
            canvas.drawArc(oval, start[i], sweep[i], true, paint);
            if (pen.applyTo(paint)) {
                canvas.drawArc(oval, start[i], sweep[i], true, paint);
            }
        }
        if (!marks.visible) {
            return;
        }
        for (int i = 0; i < start.length; i++) {
            double mid = Math.toRadians(start[i] + sweep[i] / 2);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float x = centerX[i] + cos * radiusX * 1.08f;
            float y = centerY[i] + sin * radiusY * 1.08f;
            if (marks.arrow.visible) {
                float x2 = centerX[i] + cos * radiusX * 1.2f;
                float y2 = centerY[i] + sin * radiusY * 1.2f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(marks.color.toArgb());
                canvas.drawLine(centerX[i] + cos * radiusX, centerY[i] + sin * radiusY, x2, y2, paint);
                x = x2;
                y = y2;
            }
            drawMark(canvas, markText(i), x, y, cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT, false);
        }
    }

    @Override
    int hitTest(float x, float y) {
        if (radiusX <= 0 || radiusY <= 0) {
            return -1;
        }
        for (int i = 0; i < start.length; i++) {
            float dx = (x - centerX[i]) / radiusX;
            float dy = (y - centerY[i]) / radiusY;
            if (dx * dx + dy * dy > 1 || sweep[i] <= 0) {
                continue;
            }
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            float into = ((angle - start[i]) % 360 + 360) % 360;
            if (into < sweep[i] || sweep[i] >= 360) {
                return i;
            }
        }
        return -1;
    }
}

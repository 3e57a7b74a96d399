/*
 * Stand-in for the TeeChart charting SDK, written for this project: a series drawn as a line
 * through its points, in point order, with a marker on each point.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Line extends Series {

    private final SeriesPointer pointer = new SeriesPointer();
    private float[] xs = new float[0];
    private float[] ys = new float[0];

    public SeriesPointer getPointer() {
        return pointer;
    }

    @Override
    void placePoints() {
        int count = getCount();
        xs = new float[count];
        ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = calcXPos(i);
            ys[i] = calcYPos(yValues.value[i]);
        }
    }

    @Override
    void drawPoints(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(seriesColor());
        canvas.drawPath(path, paint);
        if (pointer.visible) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < xs.length; i++) {
                paint.setColor(pointer.color != null ? pointer.color.toArgb() : pointColor(i));
                // Markers are always filled circles of radius vertSize here, while TeeChart draws
                // a series pointer as a rectangle unless another style is chosen.
                canvas.drawCircle(xs[i], ys[i], pointer.vertSize, paint);
            }
        }
        for (int i = 0; i < xs.length; i++) {
            drawMarkAbove(canvas, i, xs[i], ys[i] - (pointer.visible ? pointer.vertSize : 0));
        }
    }

    /** The nearest point within a finger's reach (or the marker's size, if larger). */
    @Override
    int hitTest(float x, float y) {
        float reach = Math.max(16 * density, pointer.visible ? pointer.vertSize : 0);
        int found = -1;
        float best = reach * reach;
        for (int i = 0; i < xs.length; i++) {
            float dx = x - xs[i];
            float dy = y - ys[i];
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                found = i;
            }
        }
        return found;
    }
}

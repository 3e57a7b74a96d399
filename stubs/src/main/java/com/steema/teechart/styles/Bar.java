/*
 * Stand-in for the TeeChart charting SDK, written for this project: a series drawn as vertical
 * bars, one per point, standing on zero (or on the lowest value shown).
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Bar extends Series {

    private RectF[] bars = new RectF[0];

    @Override
    void placePoints() {
        int count = getCount();
        bars = new RectF[count];
        float half = slotWidth() * 0.35f;
        float base = calcYPos(Math.max(minY, Math.min(maxY, 0)));
        for (int i = 0; i < count; i++) {
            float x = calcXPos(i);
            float y = calcYPos(yValues.value[i]);
            bars[i] = new RectF(x - half, Math.min(y, base), x + half, Math.max(y, base));
        }
    }

    @Override
    void drawPoints(Canvas canvas) {
        for (int i = 0; i < bars.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pointColor(i));
            canvas.drawRect(bars[i], paint);
        }
        for (int i = 0; i < bars.length; i++) {
            drawMarkAbove(canvas, i, bars[i].centerX(), bars[i].top);
        }
    }

    /** A bar counts from its top, less a finger's reach for low bars, down to its base. */
    @Override
    int hitTest(float x, float y) {
        float reach = 16 * density;
        for (int i = 0; i < bars.length; i++) {
            RectF bar = bars[i];
            if (x >= bar.left && x <= bar.right && y >= Math.min(bar.top, bar.bottom - reach) && y <= bar.bottom) {
                return i;
            }
        }
        return -1;
    }
}

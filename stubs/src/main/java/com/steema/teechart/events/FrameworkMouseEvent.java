/*
 * Stand-in for the TeeChart charting SDK, written for this project: a touch on the chart as
 * its tools see it. Ids: 3 press, 4 release, 5 move. Button 1 is the finger.
 */
package com.steema.teechart.events;

import com.steema.teechart.drawing.Point;

public class FrameworkMouseEvent {

    private final int id;
    private final int button;
    private final int x;
    private final int y;

    public FrameworkMouseEvent(int id, int button, int x, int y) {
        this.id = id;
        this.button = button;
        this.x = x;
        this.y = y;
    }

    public int getID() {
        return id;
    }

    public int getButton() {
        return button;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Point getPoint() {
        return new Point(x, y);
    }
}

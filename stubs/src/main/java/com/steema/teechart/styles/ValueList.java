/*
 * Stand-in for the TeeChart charting SDK, written for this project: the X or Y values of a
 * series, by point index. Entries from count on are unused room.
 */
package com.steema.teechart.styles;

import java.util.Arrays;

public class ValueList {

    public double[] value = new double[8];
    int count;

    void add(double v) {
        if (count == value.length) {
            value = Arrays.copyOf(value, count * 2);
        }
        value[count++] = v;
    }

    public void setValue(int index, double v) {
        value[index] = v;
    }

    /** Sorts the values ascending. */
    public void sort() {
        // Sorts only this array, always ascending, while the other value list and the labels stay
        // in place; TeeChart's sort instead reorders whole points, by the list's Order setting.
        Arrays.sort(value, 0, count);
    }

    /** Sets the values to 0, 1, 2, ... */
    public void fillSequence() {
        for (int i = 0; i < count; i++) {
            value[i] = i;
        }
    }
}

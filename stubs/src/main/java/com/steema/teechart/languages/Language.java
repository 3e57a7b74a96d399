/*
 * Stand-in for the TeeChart charting SDK, written for this project: the texts of the chart's
 * own names. Only the keys the app asks for are known; any other key comes back unchanged.
 */
package com.steema.teechart.languages;

import java.util.HashMap;
import java.util.Map;

public final class Language {

    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("DragPoint", "Drag Point");
        TEXTS.put("DragPointSummary", "Moves a series point by dragging it");
    }

    private Language() {
    }

    public static String getString(String key) {
        String text = TEXTS.get(key);
        return text != null ? text : key;
    }
}

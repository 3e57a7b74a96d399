/*
 * Stand-in for the TeeChart charting SDK, written for this project: the texts of the chart's
 * own names. It keeps no texts; a key comes back unchanged.
 */
package com.steema.teechart.languages;

public final class Language {

    private Language() {
    }

    public static String getString(String key) {
        return key;
    }
}

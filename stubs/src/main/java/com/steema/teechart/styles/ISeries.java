/*
 * Stand-in for the TeeChart charting SDK, written for this project. The app uses it as a type
 * only; Series implements it.
 */
package com.steema.teechart.styles;

public interface ISeries {
}

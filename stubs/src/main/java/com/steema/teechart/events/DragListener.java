/*
 * Stand-in for the TeeChart charting SDK, written for this project. The app only registers
 * and removes drag listeners by this type and implements none, so it declares no callbacks.
 */
package com.steema.teechart.events;

import java.util.EventListener;

public interface DragListener extends EventListener {
}

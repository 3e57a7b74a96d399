/*
 * Callback receiving the previous and the new back action, both untyped.
 */
package com.pelderen.util;

/**
 * 后退事件触发器
 */
public interface OnBackActionChangedListener {
	
	public void OnBackActionChanged(Object oldAction, Object newAction);

}

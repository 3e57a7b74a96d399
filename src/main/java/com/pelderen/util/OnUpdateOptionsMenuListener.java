/*
 * Callback that lets a listener update an options menu using its inflater.
 */
package com.pelderen.util;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * 更新选项菜单的事件
 */
public interface OnUpdateOptionsMenuListener {
	
	public void OnUpdateOptionsMenu(Object object, Menu menu, MenuInflater menuInflater);

}

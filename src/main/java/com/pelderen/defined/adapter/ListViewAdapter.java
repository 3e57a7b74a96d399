package com.pelderen.defined.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器：按SimpleAdapter绑定数据，obj为持有它的界面
 */
public class ListViewAdapter extends SimpleAdapter {

	protected Object obj;
	protected LayoutInflater inflater;

	public ListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		inflater = LayoutInflater.from(context);
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	/** 释放资源，子类按需覆盖 */
	public void close() {
	}
}

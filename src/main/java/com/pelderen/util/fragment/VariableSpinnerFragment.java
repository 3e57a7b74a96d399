/*
 * Base for dialogs that let the user pick one string from a Spinner and report it to a Handler. A
 * subclass supplies getData to load the choices and execute to receive the reply, fills dataList,
 * and can bracket the load with startLoad and endLoad. The adapter reads dataList directly. The
 * dialog title and the label beside the spinner come from the constructor, and OK sends the last
 * selection under "data".
 */
package com.pelderen.util.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.bos.ReceiveTransData;

import java.util.ArrayList;
import java.util.HashMap;

/*****************************************************************************************************
 公共分类对话框，根据不同的传值显示不同的标题和标签, 通过Hander与外界通信, spinner实现可选
 *****************************************************************************************************/
@SuppressLint("ValidFragment")
public abstract class VariableSpinnerFragment extends DialogFragment implements ReceiveTransData, View.OnClickListener {

	protected final static String TAG = "VariableSpinnerFragment";
	/**
	 * Built on dataList itself, so items added to that list appear after
	 * adapter.notifyDataSetChanged().
	 */
	protected ArrayAdapter<String> adapter;
	protected Spinner dataSpinner = null;
	protected View view = null;
	/**
	 * Receives the chosen string as a Message with the key "data".
	 */
	protected Handler handler = null;
	/**
	 * The string selected last in the spinner; it stays null until something is selected.
	 */
	protected String data = null;
	protected String title = null;
	protected String filedName = null;
	protected TextView filedTextView = null;

	// 确定按钮
	protected Button okBtn = null;
	// 取消按钮
	protected Button cancelBtn = null;

	private ProgressBar bar = null;

	// 数据
	protected ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * Only this constructor sets handler, title and label.
	 */
	public VariableSpinnerFragment(Handler handler, String title, String filedName) {
		this.handler = handler;
		this.filedName = filedName;
		this.title = title;
	}

	/**
	 * The system uses this one when it rebuilds the dialog (rotation, restore), and onCreate then
	 * closes it.
	 */
	public VariableSpinnerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system, the dialog has no handler to report to: it closes, and the menu
		// asks again.
		if (handler == null)
			dismiss();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView()");

		// 获得当前布局
		view = inflater.inflate(R.layout.variabledialog_spinner, container, true);

		getDialog().setTitle(title);

		filedTextView = (TextView)view.findViewById(R.id.filed);
		filedTextView.setText(filedName);

		// 确定按钮定义
		okBtn = (Button)view.findViewById(R.id.setDataOk);
		okBtn.setOnClickListener(this);

		// 取消按钮定义
		cancelBtn = (Button)view.findViewById(R.id.setDataCancel);
		cancelBtn.setOnClickListener(this);

		dataSpinner = (Spinner)view.findViewById(R.id.dataSpinner);

		bar = (ProgressBar)view.findViewById(R.id.bar);

		adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, dataList);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		dataSpinner.setAdapter(adapter);

		// 添加事件Spinner事件监听
		dataSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		// 显示下拉列表
		dataSpinner.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Keeps the selected string in data; position indexes dataList, which backs the adapter.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			data = dataList.get(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Receives a reply map; the subclass decides how that reply fills dataList.
	 */
	@Override
	public abstract void execute(HashMap map);

	@Override
	public void onClick(View v) {

		Log.i(TAG, "onClick(View v)");

		switch (v.getId()) {
			// 确定
			case R.id.setDataOk:

				// 把数据加工成Bundle
				Bundle returnData = new Bundle();

				// With nothing selected, OK just closes the dialog; a sent message keeps what at
				// 0.
				if (data != null) {
					returnData.putString("data", data);

					// 把消息打包
					Message msg = new Message();
					msg.setData(returnData);
					// 向父窗体发送消息
					handler.sendMessage(msg);
				}

				dismiss();
				break;

			// 取消
			case R.id.setDataCancel:

				dismiss();
				break;
		}
	}

	/**
	 * Both methods need bar, which exists only after onCreateView.
	 */
	protected void startLoad() {
		bar.setVisibility(View.VISIBLE);
	}

	protected void endLoad() {
		bar.setVisibility(View.GONE);
	}

	/**
	 * Starts loading the choices; this class never calls it itself.
	 */
	public abstract void getData();
}

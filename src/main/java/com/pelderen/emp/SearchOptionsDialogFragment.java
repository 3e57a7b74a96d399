/*
 * A dialog in which the user picks a person library and three query switches: history, fuzzy
 * matching and second records. Each control is pre-filled from the caller's mark map. The library
 * names are fetched by an HTTP request whose reply reaches execute, where they fill the spinner
 * and restore the earlier choice. OK packs the current values into a Bundle and sends it through
 * the caller's Handler, and Cancel sends nothing.
 */
package com.pelderen.emp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询更多选项界面
 */
@SuppressLint("ValidFragment")
public class SearchOptionsDialogFragment extends DialogFragment implements ReceiveTransData {
	private ArrayAdapter<String> adapter; // 数据源适配器
	private Spinner spinner;// 人员库
	/**
	 * Holds the caller's values under the keys flagSpinner, mhistory, mSecond and mlike; they are
	 * read once, while the views are built.
	 */
	HashMap<String, Object> mark = new HashMap<String, Object>();
	private String pre = "";
	private boolean mhistory = false;//历史记录
	private boolean mlike = false;//模糊查询
	private boolean mSecond = true;//任职记录
	private int flagSpinner = 0;
	/**
	 * mPreList holds the raw library entries with "pre" and "name"; mPreListShow holds only their
	 * names, in the same order, for the spinner.
	 */
	private List<Map<String, Object>> mPreList = new ArrayList<Map<String, Object>>();
	private List<String> mPreListShow = new ArrayList<String>();
	private Handler handler;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment; so re-created,
	 * it has neither handler nor mark, and onCreate closes it.
	 */
	public SearchOptionsDialogFragment() {}
	public SearchOptionsDialogFragment(Handler handler, HashMap<String, Object> mark) {
		this.handler = handler;
		this.mark = mark;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system, nobody waits for the options: the dialog closes, the menu asks again.
		if (handler == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.emp_query_options, null);
		spinner(v);// 下拉列表
		checkBox(v);// 复选框
		// Runs after spinner(v), so the adapter and spinner exist when the reply reaches execute.
		initData();
		
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.search_options).setView(v)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The keys match those read by the caller's handler, which casts each value back
				// to its type.
				Bundle data = new Bundle();
				data.putString("pre", pre);
				data.putBoolean("mhistory", mhistory);
				data.putBoolean("mSecond", mSecond);
				data.putBoolean("mlike", mlike);
				data.putInt("flagSpinner", flagSpinner);
				Message msg = new Message();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ignore
			}
		})
		.create();
	}
	
	private void initData() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "4");
		// The reply comes back through execute with transType "4".
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	// 人员库下拉框
	private void spinner(View v) {
		spinner = (Spinner) v.findViewById(R.id.nbase_spinner);
		// 第一个参数为上下文,第二个参数为样式,第三个参数为数据源
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mPreListShow);
		// 设置下拉列表的风格(样式android.R.layout.simple_spinner_dropdown_item用的是系统自带的样式(系统资源))
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置数据源适配器
		spinner.setAdapter(adapter);
		
		// The list is still empty here, so this position is only applied once execute has loaded
		// the names.
		flagSpinner = (int) mark.get("flagSpinner");

		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(Spinner.VISIBLE);
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mPreList directly, because mPreListShow is built from it in the same
			// order.
			pre = (String) mPreList.get(position).get("pre");
			// Saved so that the next opening of the dialog selects the same entry.
			flagSpinner = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setVisibility(Spinner.VISIBLE);
		}

	}
	
	private void checkBox(View v) {
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.his_check);
		// Each box starts from the value passed in and updates its field as it is toggled; the
		// fields are read only when OK is pressed.
		mhistory = (boolean) mark.get("mhistory");
		if (mhistory)
			// 如果用户有选择过选项，则用选项中的记录
			checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					mhistory = true;
				} else {
					mhistory = false;
				}
			}
		});
		
		CheckBox checkBox1 = (CheckBox) v.findViewById(R.id.second_check);
		ApplicationEx app = (ApplicationEx)getActivity().getApplication();
		// The box is hidden when "4".endsWith the user's status, for example when the status is
		// "4".
		if ("4".endsWith(app.getUserview().getStatus())) {
			checkBox1.setVisibility(View.GONE);
		}
		// Inverted: a checked box means mSecond is false.
		mSecond = (Boolean) mark.get("mSecond");
		if (!mSecond)
			// 如果用户有选择过选项，则用选项中的记录
			checkBox1.setChecked(true);
		
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					mSecond = false;
				} else {
					mSecond = true;
				}
			}
		});

		CheckBox checkBox2 = (CheckBox) v.findViewById(R.id.like_check);
		mlike = (Boolean) mark.get("mlike");
		if (mlike)
			// 如果用户有选择过选项，则用选项中的记录
			checkBox2.setChecked(true);
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					mlike = true;
				} else {
					mlike = false;
				}
			}
		});
	}

	/**
	 * Maps each entry to its "name" in order, which keeps display positions equal to mPreList
	 * indexes.
	 */
	private ArrayList<String> getShow(List<Map<String, Object>> list) {
		ArrayList<String> listShow = new ArrayList<String>();
		Map<String, Object> a = new HashMap<String, Object>();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			a = list.get(i);
			listShow.add((String) a.get("name"));
		}
		return listShow;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			if ("4".equals(transType)) {
				mPreList = (List<Map<String, Object>>) map.get("libraryList");
				// A null or empty list leaves the spinner empty.
				if (mPreList != null && mPreList.size() > 0) {
					mPreListShow.addAll(getShow(mPreList));
					adapter.notifyDataSetChanged();
					// Position 0 is selected by default, so only a later position needs setting;
					// for example, flagSpinner 2 selects the third library.
					if (flagSpinner > 0) {
						spinner.setSelection(flagSpinner);
					}
				}
			}
		} else {
			// Failure shows the server's message, or a generic error string when there is none.
			String message = (String) map.get("message");
			if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
			}
		}  
	}
}

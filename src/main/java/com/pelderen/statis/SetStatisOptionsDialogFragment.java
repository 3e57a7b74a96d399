package com.pelderen.statis;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.fragment.SearchCodeDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计选项界面
 */
public class SetStatisOptionsDialogFragment extends DialogFragment implements ReceiveTransData {
	/**
	 * Statistics range options: the unit (mOrg, shown as itemdescs), the person library, the saved
	 * condition and whether to count in the last query result. It starts from its arguments and on
	 * OK hands mBase, mCondID, mOrg, itemdescs, lastResult and the two spinner positions (as
	 * strings) to TwoDimStatisActivity.setOptions.
	 */
	private String mOrg = "";
	private String itemdescs = "";
	private String mBase = "";
	private String mCondID = "";
	private int nbaseFlagSpinner = 0;
	private int condFlagSpinner = 0;
	private EditText orgEditText;
	private CheckBox lastResultCheck;
	private Spinner nbaseSpinner;// 人员库
	private Spinner condSpinner;// 常用条件
	private ArrayAdapter<String> nbaseAdapter;
	private ArrayAdapter<String> condAdapter;
	private List<Map<String, Object>> mPreList = new ArrayList<Map<String, Object>>();
	private List<String> mPreListShow = new ArrayList<String>();
	/** Condition ids in spinner order; once loaded, entry 0 is "no condition" (""). */
	private List<String> mCondIDList = new ArrayList<String>();
	private List<String> mCondListShow = new ArrayList<String>();

	public static SetStatisOptionsDialogFragment newInstance(Bundle bundle) {
		SetStatisOptionsDialogFragment dialogFragment = new SetStatisOptionsDialogFragment();
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.statis_options, null);
		Bundle args = getArguments();
		mOrg = string(args, "mOrg");
		itemdescs = string(args, "itemdescs");
		condFlagSpinner = Integer.valueOf(string(args, "condFlagSpinner"));
		nbaseFlagSpinner = Integer.valueOf(string(args, "nbaseFlagSpinner"));
		org(v);
		spinner(v);
		lastResultCheck = (CheckBox) v.findViewById(R.id.statis_lastresult_check);
		lastResultCheck.setChecked("true".equals(string(args, "lastResult")));
		initData();

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.setstatisrange).setView(v)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Bundle data = new Bundle();
				data.putString("mBase", mBase);
				data.putString("mCondID", mCondID);
				data.putString("mOrg", mOrg);
				data.putString("itemdescs", itemdescs);
				data.putString("lastResult", String.valueOf(lastResultCheck.isChecked()));
				data.putString("condFlagSpinner", String.valueOf(condFlagSpinner));
				data.putString("nbaseFlagSpinner", String.valueOf(nbaseFlagSpinner));
				((TwoDimStatisActivity) getActivity()).setOptions(data);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
	}

	private static String string(Bundle args, String key) {
		CharSequence value = args.getCharSequence(key);
		return value == null ? "" : value.toString();
	}

	// 统计机构：点击后从机构树中选择
	private void org(View v) {
		orgEditText = (EditText) v.findViewById(R.id.statis_org_editText);
		orgEditText.setText(itemdescs);
		orgEditText.setFocusable(false);
		orgEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Message 0 carries the chosen units; -1 (nothing chosen) clears the range.
						if (msg.what == 0) {
							itemdescs = (String) msg.getData().get("itemdescs");
							mOrg = (String) msg.getData().get("itemids");
						} else {
							itemdescs = "";
							mOrg = "";
						}
						orgEditText.setText(itemdescs);
						super.handleMessage(msg);
					}
				};
				SearchCodeDialogFragment searchCodeDialogFragment = SearchCodeDialogFragment
						.newInstance("UM", "", getResources().getString(R.string.statis_org), "1", false, handler);
				searchCodeDialogFragment.setStyle(SearchCodeDialogFragment.STYLE_NORMAL, 0);
				searchCodeDialogFragment.show(getFragmentManager(), "dialog");
			}
		});
	}

	// 人员库与常用条件下拉框
	private void spinner(View v) {
		nbaseSpinner = (Spinner) v.findViewById(R.id.statis_nbase_spinner);
		nbaseAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mPreListShow);
		nbaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nbaseSpinner.setAdapter(nbaseAdapter);
		nbaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mBase = (String) mPreList.get(position).get("pre");
				nbaseFlagSpinner = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		condSpinner = (Spinner) v.findViewById(R.id.statis_cond_spinner);
		condAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mCondListShow);
		condAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		condSpinner.setAdapter(condAdapter);
		condSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCondID = mCondIDList.get(position);
				condFlagSpinner = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// 人员库（4）与常用条件（9）
	private void initData() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "4");
		new HttpReqTask(new TransVo("9102003001", hm), this).execute();
		hm = new HashMap<String, Object>();
		hm.put("transType", "9");
		new HttpReqTask(new TransVo("9102003001", hm), this).execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			if ("4".equals(transType)) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("libraryList");
				if (list != null && list.size() > 0) {
					Map<String, Object> all = new HashMap<String, Object>();
					all.put("pre", "");
					all.put("name", getResources().getString(R.string.statis_all_nbase));
					list.add(0, all);
					mPreList = list;
					for (Map<String, Object> library : list) {
						mPreListShow.add((String) library.get("name"));
					}
					nbaseAdapter.notifyDataSetChanged();
					// The first entry is selected once data arrives; an earlier choice is restored.
					mBase = (String) mPreList.get(0).get("pre");
					if (nbaseFlagSpinner > 0 && nbaseFlagSpinner < list.size()) {
						nbaseSpinner.setSelection(nbaseFlagSpinner);
						mBase = (String) mPreList.get(nbaseFlagSpinner).get("pre");
					} else {
						nbaseFlagSpinner = 0;
					}
				}
			} else if ("9".equals(transType)) {
				// Saved conditions come grouped by category; the spinner lists them in order.
				List<List<Map<String, Object>>> lexprlist = (List<List<Map<String, Object>>>) map.get("lexprlist");
				if (lexprlist != null) {
					mCondIDList.add("");
					mCondListShow.add(getResources().getString(R.string.statis_no_cond));
					for (List<Map<String, Object>> group : lexprlist) {
						for (Map<String, Object> lexpr : group) {
							mCondIDList.add((String) lexpr.get("id"));
							mCondListShow.add((String) lexpr.get("name"));
						}
					}
					condAdapter.notifyDataSetChanged();
					if (condFlagSpinner > 0 && condFlagSpinner < mCondIDList.size()) {
						condSpinner.setSelection(condFlagSpinner);
						mCondID = mCondIDList.get(condFlagSpinner);
					} else {
						condFlagSpinner = 0;
					}
				}
			}
		} else {
			String message = (String) map.get("message");
			if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

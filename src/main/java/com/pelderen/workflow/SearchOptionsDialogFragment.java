/*
 * Collects task search options in a dialog: task state from a spinner, plus either a number of
 * recent days (default 30) or a start and end date. The radio buttons switch query_type between
 * the two modes and show the matching panel. On OK the choice is checked and sent as a map through
 * mMsg. cheatDialog keeps the dialog open after a refused OK, and each later OK or Cancel must
 * undo that hold for the dialog to close.
 */
package com.pelderen.workflow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.util.Message;
import com.pelderen.util.fragment.SetDateDialogFragment;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SearchOptionsDialogFragment extends DialogFragment {
	private LinearLayout statisrange_linearLayout,recently_linearLayout; // 统计范围,最近几天查询
	private RadioButton statisrange_rbtn,recently_rbtn;
	private EditText recentlyDays_editText; //最近几天的值
	private Message mMsg = null;
	/**
	 * 1 means recent days and 2 means date range; the radio buttons set it and OK reads it.
	 */
	private String query_type = "1";
	private EditText startDate_editText = null,endDate_editText=null;
	private Spinner task_spinner = null;//任务状态
	private ArrayAdapter<CharSequence> adapter;
	public void setmMsg(Message mMsg) {
		this.mMsg = mMsg;
	}
	
	/**
	 * With cheat true, the dialog looks already closed, so the dismiss after the button click does
	 * nothing and the dialog stays up; false lets the next click close it. If the reflective
	 * lookup on the dialog's superclass fails, the error is printed and the dialog closes as
	 * usual.
	 */
	public void cheatDialog(DialogInterface dialog, boolean cheat){
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭，点击按钮后对话框不会被关闭
			field.set(dialog, !cheat);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.flow_search_options, null);
		initUI(v);
		return new AlertDialog.Builder(getActivity())
				.setView(v)
				.setTitle(R.string.setting)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Without a listener, OK just closes the dialog.
								if (mMsg != null) {
									HashMap<String, String> map = new HashMap<String, String>();
									// Spinner position 0 sends task_type 1, and any other position
									// sends 3.
									if(task_spinner.getSelectedItemPosition() == 0){
										//待办
										map.put("task_type","1");
									}else{
										//已办
										map.put("task_type","3");
									}
									map.put("query_type", query_type);
									if(query_type.equals("1")){//按最近几天
										String recently_days=recentlyDays_editText.getText().toString();
										// Only an empty field is refused; any other text, such as
										// the default "30", is passed on as typed.
										if(recently_days.length() == 0){
											Toast.makeText(getActivity(), getResources().getString(R.string.fillIn) + getResources().getString(R.string.task_recently_day),Toast.LENGTH_LONG).show();
											cheatDialog(dialog, true);
											return;
										}
										map.put("recently_days", recently_days);
										// The unused mode's keys are sent as empty strings, so the
										// receiver gets all five keys in either mode.
										map.put("startDate", "");
										map.put("endDate", "");
									}else if(query_type.equals("2")){//按开始结束时间查询
										String  startDate_editText_value=startDate_editText.getText().toString();
										String  endDate_editText_value=endDate_editText.getText().toString();
										if(startDate_editText_value.length() == 0)
										{
											Toast.makeText(getActivity(), getResources().getString(R.string.fillIn) + getResources().getString(R.string.startDate),Toast.LENGTH_LONG).show();
											cheatDialog(dialog, true);
											return;
										}
										if(endDate_editText_value.length() == 0)
										{
											Toast.makeText(getActivity(), getResources().getString(R.string.fillIn) + getResources().getString(R.string.endDate),Toast.LENGTH_LONG).show();
											cheatDialog(dialog, true);
											return;
										}
										map.put("startDate", startDate_editText_value);
										map.put("endDate", endDate_editText.getText().toString());
										map.put("recently_days", "");
									}
									// Clears any hold left by an earlier refused click, so this
									// click closes the dialog.
									cheatDialog(dialog, false);
									mMsg.sendMessage(map);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Needed on Cancel too: after a refused OK, the dialog would
								// otherwise stay open.
								cheatDialog(dialog, false);
							}
						}).create();
	}
	
	private void initUI(View v){
		statisrange_linearLayout = (LinearLayout) v.findViewById(R.id.statisrange_linearLayout);
		statisrange_rbtn = (RadioButton) v.findViewById(R.id.statisrange_rbtn);
		recently_linearLayout = (LinearLayout) v.findViewById(R.id.recently_linearLayout);
		recently_rbtn = (RadioButton) v.findViewById(R.id.recently_rbtn);
		statisrange_rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					query_type = "2";
					recently_linearLayout.setVisibility(View.GONE);
					statisrange_linearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		recently_rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					query_type = "1";
					statisrange_linearLayout.setVisibility(View.GONE);
					recently_linearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		//最近几天--默认30天
		recentlyDays_editText = (EditText) v.findViewById(R.id.recentlyDays_editText);
		// Default for the recent-days mode, which matches query_type's initial "1".
		recentlyDays_editText.setText("30");
		//结束时间。
		endDate_editText = (EditText) v.findViewById(R.id.endDate_editText);
		endDate_editText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The date fields cannot take focus, so tapping opens the picker, which is handed
				// the tapped field.
				DialogFragment opts = new SetDateDialogFragment((EditText) v);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
			}
		});
		endDate_editText.setCursorVisible(false);
		endDate_editText.setFocusable(false);
		//开始时间
		startDate_editText = (EditText) v.findViewById(R.id.startDate_editText);
		startDate_editText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DialogFragment opts = new SetDateDialogFragment((EditText) v);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
			}
		});
		startDate_editText.setCursorVisible(false);
		startDate_editText.setFocusable(false);
		
		//任务状态
		task_spinner = (Spinner) v.findViewById(R.id.task_type_spinner);
		adapter = ArrayAdapter.createFromResource(v.getContext(), R.array.task_type_array, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	task_spinner.setAdapter(adapter);
	}
	
	/**
	 * Arguments are stored but not read in this class.
	 */
	public static SearchOptionsDialogFragment newInstance(Bundle bundle) {  
		SearchOptionsDialogFragment fragment = new SearchOptionsDialogFragment();  
	    fragment.setArguments(bundle);  
	    return fragment;  
	}  
}

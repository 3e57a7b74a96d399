/*
 * A dialog with a start date field and an end date field for choosing a period; both fields
 * default to today as yyyy-MM-dd. Tapping either field opens SetDateDialogFragment bound to that
 * field, and OK hands both texts to a Handler. The handler, the field being edited and that
 * field's name are static, so every instance shares them and they outlive a rebuilt dialog. The
 * stored name lets onCreateView point selectText at the new EditText after recreation, and
 * getSelectText exposes that field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelderen.R;

import java.util.Calendar;

/*****************************************************************************************************
 时间段选择对话框
 *****************************************************************************************************/
@SuppressLint("ValidFragment")
public class SetDatePeriodDialogFragment extends DialogFragment implements View.OnClickListener {

	protected final static String TAG = "SetDatePeriodDialogFragment";
	/**
	 * Static: the handler passed to the most recent constructor replaces the handler for every
	 * instance.
	 */
	private static EditText selectText = null;
	/**
	 * Survives recreation, which the EditText itself does not.
	 */
	private static String selectedFieldName = "";
	private static Handler handler = null;

	// 结束时间输入框
	private EditText endDateText = null;

	// 开始时间输入框
	private EditText startDateText = null;
	// 确定按钮
	private Button okBtn = null;
	// 取消按钮
	private Button cancelBtn = null;
	
	DialogFragment opts = null;
	
	/**
	 * Used when the system rebuilds the dialog; the static handler set by an earlier instance
	 * stays in place.
	 */
	public SetDatePeriodDialogFragment() {

	}

	public SetDatePeriodDialogFragment(Handler handler) {
		SetDatePeriodDialogFragment.handler = handler;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView()");

		// 获得当前布局
		View v = inflater.inflate(R.layout.setdateperioddialog, container, true);
		getDialog().setTitle(R.string.setstatisrange);

		// 确定按钮定义
		okBtn = (Button)v.findViewById(R.id.setDateOk);
		okBtn.setOnClickListener(this);

		// 取消按钮定义
		cancelBtn = (Button)v.findViewById(R.id.setDateCancel);
		cancelBtn.setOnClickListener(this);

		// 获得当前系统时间，并格式化
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String monthStr = "" + month;
		String dayStr = "" + day;
		// Pads to two digits: month 3 and day 7 become "03" and "07".
		if (month < 10) {
			monthStr = "0" + month;
		}
		if (day < 10) {
			dayStr = "0" + day;
		}
		String date = year + "-" + monthStr + "-" + dayStr;

		// 开始时间输入框定义，设置输入框不能聚焦，只有点击之后出来选择时间段窗体才能修改输入框内容，设置当前日期为默认值
		startDateText = (EditText)v.findViewById(R.id.startDate);
		startDateText.setCursorVisible(false);
		startDateText.setFocusable(false);
		startDateText.setOnClickListener(this);
		startDateText.setText(date);

		// 结束时间输入框定义，设置输入框不能聚焦，只有点击之后出来选择时间段窗体才能修改输入框内容，设置当前日期为默认值
		endDateText = (EditText)v.findViewById(R.id.endDate);
		endDateText.setCursorVisible(false);
		endDateText.setFocusable(false);
		endDateText.setOnClickListener(this);
		endDateText.setText(date);

		// After a rebuild this points selectText at the new field with the stored name. On first
		// open the name is empty, so selectText is left unchanged.
		if (selectedFieldName.equals("endDateText")) {
			selectText = endDateText;
		} else if (selectedFieldName.equals("startDateText")) {
			selectText = startDateText;
		}

		return v;
	}

	@Override
	public void onClick(View v) {

		Log.i(TAG, "onClick(View v)");

		switch (v.getId()) {
			case R.id.startDate:
				// Records which field is being edited, then opens the date picker on that field
				// under the tag "dialog".
				selectText = startDateText;
				selectedFieldName = "startDateText";

				opts = new SetDateDialogFragment(startDateText);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
				break;
			case R.id.endDate:
				selectText = endDateText;
				selectedFieldName = "endDateText";

				opts = new SetDateDialogFragment(endDateText);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
				break;
			case R.id.setDateOk:
				// The start field is checked first, so with both fields empty only the start
				// message shows. Only emptiness is checked; the two dates are not compared.
				if (startDateText.getText().toString().trim().length() == 0) {
					String message = getResources().getString(R.string.fillIn) + getResources().getString(R.string.startDate);
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				} else if (endDateText.getText().toString().trim().length() == 0) {
					String message = getResources().getString(R.string.fillIn) + getResources().getString(R.string.endDate);
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				} else {
					Bundle data = new Bundle();
					data.putString("endDate", endDateText.getText().toString());
					data.putString("startDate", startDateText.getText().toString());

					// The message keeps what at 0 and carries startDate and endDate exactly as
					// shown in the fields.
					Message msg = new Message();
					msg.setData(data);
					handler.sendMessage(msg);

					dismiss();
				}
				break;
			case R.id.setDateCancel:

				// Cancel sends nothing to the handler.
				dismiss();
				break;
		}
	}

	/**
	 * Returns the field chosen last, or null before any choice has been made in this process.
	 */
	public static EditText getSelectText() {
		return selectText;
	}

}

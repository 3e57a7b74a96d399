package com.pelderen.util.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pelderen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期，写入输入框（yyyy-MM-dd），或以Message(what=0, "date")发给Handler
 */
@SuppressLint("ValidFragment")
public class SetDateDialogFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	private EditText editText;
	private Handler handler;
	private String oldDate;
	private boolean showClearButton = false;

	public SetDateDialogFragment() {
	}

	public SetDateDialogFragment(EditText editText) {
		this(editText, editText.getText().toString());
	}

	public SetDateDialogFragment(EditText editText, String oldDate) {
		this.editText = editText;
		this.oldDate = oldDate;
	}

	public SetDateDialogFragment(Handler handler, String oldDate) {
		this.handler = handler;
		this.oldDate = oldDate;
	}

	public void setShowClearButton(boolean showClearButton) {
		this.showClearButton = showClearButton;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (oldDate != null && oldDate.trim().length() > 0) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
						.parse(oldDate.trim().replace('.', '-')));
			} catch (ParseException e) {
				// 原日期无法识别时取今天
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		if (showClearButton) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.date_clear),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							setDate("");
						}
					});
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		setDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}

	private void setDate(String date) {
		if (editText != null) {
			editText.setText(date);
		}
		if (handler != null) {
			android.os.Message msg = handler.obtainMessage(0);
			Bundle b = new Bundle();
			b.putString("date", date);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}

/*
 * Shows a dialog where the user picks a salary statistics period: a month, a quarter, a year, or a
 * start and end date. It then posts that choice to a Handler the caller supplies. The constructor
 * takes three inputs: a comma-separated year list, the Handler and a map of earlier choices.
 * onCreateView builds four spinners and two date fields from these and restores earlier spinner
 * positions from the map. Selection listeners store spinner positions in the int fields, and the
 * type spinner also switches which rows are visible. The OK button bundles the chosen values and
 * those positions, sends them as message 0 and dismisses the dialog.
 */
package com.pelderen.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.util.fragment.SetDateDialogFragment;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The lint check is silenced because of the three-argument constructor. The instance is retained,
 * so a rotation keeps its handler, mark and year list instead of rebuilding it through the empty
 * constructor.
 */
@SuppressLint("ValidFragment")
public class StaffSalaryOptionsFragment extends DialogFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private Spinner spn_type, spn_year, spn_month, spn_quarterly;
	private EditText et_thesdateqet, et_theedateqet;
	/**
	 * Spinner positions. They are sent back with the result so the caller can pass them in again
	 * through mark and reopen the dialog in the same state.
	 */
	private int typeID = 0, yearID = 0, monthID = 0, quarterlyID = 0;
	/**
	 * Filled only when the date range type is confirmed; every other type resets both to empty
	 * strings.
	 */
	private String startTimeID = "", endTimeID = "";
	private Button btn_close;
	/**
	 * onCreateView unboxes typeID, yearID, monthID and quarterlyID as Integer and calls toString
	 * on startTime and endTime, so all six keys must be present and non-null.
	 */
	HashMap mark = new HashMap();
	private String per_year_list_str;

	private Handler handler;
	private View v;

	/**
	 * Leaves the year list and handler null, and onCreateView and the OK button use both, so only
	 * the three-argument constructor gives a working dialog.
	 */
	public StaffSalaryOptionsFragment() {

	}

	public StaffSalaryOptionsFragment(String per_year_list_str, Handler handler, HashMap<String, Object> mark) {
		this.per_year_list_str = per_year_list_str;
		this.handler = handler;
		this.mark = mark;
		setRetainInstance(true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long row) {
		// Only the type spinner registers this listener, so pos here is always a type index from 0
		// to 3.
		typeID = pos;
		int parentid = parent.getId();
		switch (parentid) {
		case R.id.statictypeselect:
			String value = (String) parent.getSelectedItem();
			// Matches the localized labels built in onCreateView, so each branch depends on those
			// labels staying distinct.
			if (getString(R.string.month).equals(value)) {
				v.findViewById(R.id.monthLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.yaerLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.quarterLay).setVisibility(View.GONE);
				v.findViewById(R.id.startDateLay).setVisibility(View.GONE);
				v.findViewById(R.id.endDateLay).setVisibility(View.GONE);

			} else if (getString(R.string.quarterly).equals(value)) {
				v.findViewById(R.id.monthLay).setVisibility(View.GONE);
				v.findViewById(R.id.yaerLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.quarterLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.startDateLay).setVisibility(View.GONE);
				v.findViewById(R.id.endDateLay).setVisibility(View.GONE);

			} else if (getString(R.string.year).equals(value)) {
				v.findViewById(R.id.monthLay).setVisibility(View.GONE);
				v.findViewById(R.id.yaerLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.quarterLay).setVisibility(View.GONE);
				v.findViewById(R.id.startDateLay).setVisibility(View.GONE);
				v.findViewById(R.id.endDateLay).setVisibility(View.GONE);
			} else if (getString(R.string.statisrange).equals(value)) {
				v.findViewById(R.id.monthLay).setVisibility(View.GONE);
				v.findViewById(R.id.yaerLay).setVisibility(View.GONE);
				v.findViewById(R.id.quarterLay).setVisibility(View.GONE);
				v.findViewById(R.id.startDateLay).setVisibility(View.VISIBLE);
				v.findViewById(R.id.endDateLay).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.staffsalary_options, container, false);
		getDialog().setTitle(R.string.setstatisrange);
		// The array order fixes typeID: 0 month, 1 quarter, 2 year, 3 date range.
		String[] items = { getString(R.string.month), getString(R.string.quarterly), getString(R.string.year), getString(R.string.statisrange) };
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		spn_type = (Spinner) v.findViewById(R.id.statictypeselect);
		spn_type.setAdapter(adp);
		typeID = (Integer) mark.get("typeID");
		// Position 0 is the spinner's default, so only a non-zero stored index needs applying.
		if (typeID > 0) {
			spn_type.setSelection(typeID);
		}
		spn_type.setOnItemSelectedListener(this);

		spn_year = (Spinner) v.findViewById(R.id.theyearselect);
		// Any string shorter than four characters cannot hold even one year, so it is replaced by
		// the current year alone.
		if (per_year_list_str.length() < 4) {
			Calendar c = Calendar.getInstance();
			per_year_list_str = String.valueOf(c.get(Calendar.YEAR));
		}
		// For example, "2021,2022,2023" gives three entries, and yearID is an index into this list
		// rather than a year value.
		items = per_year_list_str.split(",");
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		spn_year.setAdapter(adp1);
		yearID = (Integer) mark.get("yearID");
		if (yearID > 0) {
			spn_year.setSelection(yearID);
		}
		spn_year.setOnItemSelectedListener(new SpinnerSelectedListener());

		spn_month = (Spinner) v.findViewById(R.id.themqselect);
		// Twelve month numbers plus a whole-year entry at index 12.
		String[] items1 = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", getString(R.string.allyear) };
		ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items1);
		spn_month.setAdapter(adp2);
		monthID = (Integer) mark.get("monthID");
		if (monthID > 0) {
			spn_month.setSelection(monthID);
		}
		spn_month.setOnItemSelectedListener(new SpinnerSelectedListener());

		spn_quarterly = (Spinner) v.findViewById(R.id.thequarterqselect);
		// Four quarters plus a whole-year entry at index 4.
		String[] items2 = { "1", "2", "3", "4", getString(R.string.allyear) };
		ArrayAdapter<String> adp3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items2);
		spn_quarterly.setAdapter(adp3);
		quarterlyID = (Integer) mark.get("quarterlyID");
		if (quarterlyID > 0) {
			spn_quarterly.setSelection(quarterlyID);
		}
		spn_quarterly.setOnItemSelectedListener(new SpinnerSelectedListener());

		String date;
		et_thesdateqet = (EditText) v.findViewById(R.id.thesdateqet);
		et_thesdateqet.setCursorVisible(false);
		et_thesdateqet.setFocusable(false);
		et_thesdateqet.setOnClickListener(this);
		// A stored start longer than four characters is shown unchanged; otherwise today's date is
		// built with Calendar.MONTH + 1 because that field counts from zero, and month and day are
		// not zero-padded.
		if (mark.get("startTime").toString().length() > 4) {
			date = (String) mark.get("startTime");
		} else {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			date = year + "-" + month + "-" + day;
		}
		et_thesdateqet.setText(date);
		
	
		et_theedateqet = (EditText) v.findViewById(R.id.theedateqet);
		et_theedateqet.setCursorVisible(false);
		et_theedateqet.setFocusable(false);
		et_theedateqet.setOnClickListener(this);
		// There is no separate fallback, so an end value that is missing or short shows the same
		// date as the start field.
		if (mark.get("endTime").toString().length() > 4) {
			date = (String) mark.get("endTime");
		} 
		et_theedateqet.setText(date);
		
		// Only the quarter and date rows are hidden here; the month and year rows keep their
		// layout visibility, which matches the month type at index 0.
		v.findViewById(R.id.quarterLay).setVisibility(View.GONE);
		v.findViewById(R.id.startDateLay).setVisibility(View.GONE);
		v.findViewById(R.id.endDateLay).setVisibility(View.GONE);
		btn_close = (Button) v.findViewById(R.id.cancel);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StaffSalaryOptionsFragment.this.dismiss();
			}

		});
		Button btn_ok = (Button) v.findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String value = (String) spn_type.getSelectedItem();
				Bundle data = new Bundle();
				data.putString("spn_type", value);
				if (getString(R.string.month).equals(value)) {
					data.putString("spn_year", (String) spn_year.getSelectedItem());
					data.putString("spn_month", (String) spn_month.getSelectedItem());
					// Positions that do not belong to the chosen type are cleared so they are not
					// restored the next time the dialog opens.
					quarterlyID = 0;
					startTimeID = "";
					endTimeID = "";
				} else if (getString(R.string.quarterly).equals(value)) {
					data.putString("spn_year", (String) spn_year.getSelectedItem());
					data.putString("spn_quarterly", (String) spn_quarterly.getSelectedItem());
					monthID = 0;
					startTimeID = "";
					endTimeID = "";
				} else if (getString(R.string.year).equals(value)) {
					data.putString("spn_year", (String) spn_year.getSelectedItem());
					monthID = 0;
					quarterlyID = 0;
					startTimeID = "";
					endTimeID = "";
				} else if (getString(R.string.statisrange).equals(value)) {
					data.putString("et_thesdateqet", et_thesdateqet.getText().toString());
					data.putString("et_theedateqet", et_theedateqet.getText().toString());
					startTimeID = et_thesdateqet.getText().toString();
					endTimeID = et_theedateqet.getText().toString();
					// The strings are compared as dates, padded or not. An end before the start
					// shows a toast and keeps the dialog open without sending anything.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					if (format.parse(startTimeID, new ParsePosition(0)).after(format.parse(endTimeID, new ParsePosition(0)))) {
						Toast.makeText(getActivity(), R.string.fillDateWrong, Toast.LENGTH_SHORT).show();
						return;
					}
					yearID = 0;
					monthID = 0;
					quarterlyID = 0;
				}
				// All four positions and both time strings are always sent, whichever type was
				// chosen, so the caller can store them as the next mark.
				data.putInt("typeID", typeID);
				data.putInt("yearID", yearID);
				data.putInt("monthID", monthID);
				data.putInt("quarterlyID", quarterlyID);
				data.putString("startTime", startTimeID);
				data.putString("endTime", endTimeID);
				Message msg = new Message();
				msg.what = 0;
				msg.setData(data);
				// The handler receives the result; the dialog closes only after sending, and
				// returns without sending when the range check fails.
				handler.sendMessage(msg);
				StaffSalaryOptionsFragment.this.dismiss();

			}

		});
		return v;
	}

	@Override
	public void onDestroyView() {
		// On rotation the old dialog's late dismiss message would remove the retained fragment.
		if (getDialog() != null)
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Both date fields open the same picker, bound to the field that was tapped.
		int id = v.getId();
		DialogFragment opts;
		switch (id) {
		case R.id.thesdateqet:

			// The picker is given the EditText itself, so the chosen date goes directly into that
			// field and is read back when OK is pressed.
			opts = new SetDateDialogFragment((EditText) v);
			opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
			opts.show(this.getFragmentManager(), "dialog");
			break;
		case R.id.theedateqet:
			opts = new SetDateDialogFragment((EditText) v);
			opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
			opts.show(this.getFragmentManager(), "dialog");
			break;
		}

	}

	/**
	 * Shared by the year, month and quarter spinners; each case writes the position to the
	 * matching field that OK sends.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			int parentid = parent.getId();
			switch (parentid) {
			case R.id.theyearselect:
				yearID = position;
				break;
			case R.id.themqselect:
				monthID = position;
				break;
			case R.id.thequarterqselect:
				quarterlyID = position;
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Makes the spinner visible again when its selection is cleared.
			parent.setVisibility(View.VISIBLE);
		}

	}

}

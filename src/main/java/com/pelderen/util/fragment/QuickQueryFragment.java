/*
 * Builds a query form at run time from a field list the server sends, and hands the entered values
 * back to the host activity. init starts the request, and execute receives the list and calls
 * addView. addView creates one row per field and picks text, number, code-picker or date-range
 * controls by "itemtype". The entries are later read back by view ID into the same field maps.
 * done or the OK button reports them with confirmed set to true. Cancel pops the back stack and
 * reports false, and every onPause reports null and false. The root view is kept across view
 * recreation, so the form is built and requested only once per fragment instance.
 */
package com.pelderen.util.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickQueryFragment extends Fragment implements ReceiveTransData {
	/**
	 * Stays null when the host does not implement OnQuickQueryListener, because onAttach only logs
	 * the failure.
	 */
	private OnQuickQueryListener activity;
	private int mTextViewLength;
	private int mEditTextLength;
	private View rootview;
	private ViewGroup mMainPanel;
	/**
	 * Text style applied to most labels, fields and buttons.
	 */
	private int resid = R.style.itemtext;
	/**
	 * Field maps from the server. Each one receives the entered "value" and "viewvalue" in place.
	 */
	private ArrayList<Map> list;
	private Button okbtn = null;
	private Button cancelbtn = null;
	private FragmentManager fragmentManager = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = (OnQuickQueryListener) activity;
		} catch (Exception e) {
			Log.e("QuickQueryFragment", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Sizes come from the shorter screen side: 1080x1920 gives 1080, then 972, so labels are
		// 291 and fields 486 pixels wide.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenShort;
		if (metric.widthPixels < metric.heightPixels)
			mScreenShort = metric.widthPixels;
		else
			mScreenShort = metric.heightPixels;

		mScreenShort = (int) (mScreenShort * 0.9);
		mTextViewLength = (int) (mScreenShort * 0.3);
		mEditTextLength = (int) (mScreenShort * 0.5);
		// Only the first call inflates, requests the field list and wires the buttons. Later calls
		// reuse the built form with its typed values.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.quick_query, container, false);
			mMainPanel = (ViewGroup) rootview.findViewById(R.id.mainpanel);
			init();
			fragmentManager = getFragmentManager();
			okbtn = (Button)rootview.findViewById(R.id.okbtn);
			cancelbtn = (Button)rootview.findViewById(R.id.cancelbtn);
			okbtn.setOnClickListener(listener);
			cancelbtn.setOnClickListener(listener);
		}
		
		Log.i("xxxxxxxxxx", "onCreateView");
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);
		}
		return rootview;
	}

	/**
	 * The reply arrives in execute.
	 */
	private void init() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "1");
		TransVo transvo = new TransVo("9102004002", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Also runs when the code picker replaces this fragment, so the host is told "not
		// confirmed" at that point as well.
		activity.onQuickQuery(null, false);
		Log.v("onPause", " Fragment 执行onPause");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 加这一行才会回调Fra中的 onCreateOptionsMenu
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While this form shows, the quick_query menu item is hidden and done is shown. The null
		// checks cover menus that lack either item.
		MenuItem item = menu.findItem(R.id.quick_query);
		if (item != null)
			item.setVisible(false);

		item = menu.findItem(R.id.done);
		if (item != null)
			item.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void execute(HashMap map) {
		// Anything but the exact string "true" leaves the form empty.
		String succeed = (String) map.get("succeed");
		if (succeed == null || !succeed.equals("true"))
			return;
		list = (ArrayList<Map>) map.get("fieldlist");
		if (list != null && list.size() > 0)
			addView();
	}

	public void done() {
		// Reads values back by view ID. Row i's main field has ID i and its second field has
		// i*100+1, e.g. row 3 uses 3 and 301. Until the field list is loaded there is no form.
		if (list == null)
			return;
		int n = list.size();
		for (int i = 0; i < n; i++) {
			Map<String, Object> item = list.get(i);
			String itemtype = (String) item.get("itemtype");
			String codesetid = (String) item.get("codesetid");
			// Date rows store the "from" field as value and the "to" field as viewvalue.
			if ("D".equals(itemtype)) {
				item.put("value", ((EditText) rootview.findViewById(i))
						.getText().toString());
				item.put("viewvalue",
						((EditText) rootview.findViewById(i * 100 + 1))
								.getText().toString());
			} else if ("A".equals(itemtype)) {
				// Code fields keep descriptions in the visible field (viewvalue) and codes in the
				// hidden one (value). A codesetid of "0" means a plain text field with value only.
				if (!codesetid.equalsIgnoreCase("0")) {
					item.put("viewvalue", ((EditText) rootview.findViewById(i))
							.getText().toString());
					item.put("value",
							((EditText) rootview.findViewById(i * 100 + 1))
									.getText().toString());
				} else {
					item.put("value", ((EditText) rootview.findViewById(i))
							.getText().toString());
				}
			} else {
				item.put("value", ((EditText) rootview.findViewById(i))
						.getText().toString());
			}
		}
		// The host receives the same list objects, now filled with the entries.
		activity.onQuickQuery(list, true);
	}

	private void addView() {
		if (list == null || list.size() == 0)
			return;
		// Row i's controls get view IDs built from i, which done and the OK button rely on.
		for (int i = 0; i < list.size(); i++) {
			Map hm = list.get(i);
			LinearLayout lplayout = new LinearLayout(getActivity());
			lplayout.setOrientation(LinearLayout.HORIZONTAL);
			lplayout.setBackgroundResource(R.drawable.border);
			LayoutParams layoutParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView txtview = new TextView(getActivity());
			txtview.setText((String) hm.get("itemdesc"));
			txtview.setWidth(mTextViewLength);
			txtview.setTextAppearance(getActivity(), resid);
			txtview.setGravity(Gravity.RIGHT);
			LinearLayout textViewLayout = new LinearLayout(getActivity());
			layoutParam.setMargins(10, 10, 10, 10);
			textViewLayout.setLayoutParams(layoutParam);
			textViewLayout.addView(txtview);
			lplayout.addView(textViewLayout);

			LinearLayout mainLinearLayout = new LinearLayout(getActivity());
			mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			layoutParam.setMargins(0, 10, 0, 10);
			mainLinearLayout.setLayoutParams(layoutParam);
			lplayout.addView(mainLinearLayout);
			// 控件
			String itemtype = (String) hm.get("itemtype");
			// Only "D" gets date controls. "A", "N" and any other type share addCharControls,
			// which then tells "N" and "A" apart.
			if (itemtype.equalsIgnoreCase("A"))
				addCharControls(mainLinearLayout, hm, i);
			else if (itemtype.equalsIgnoreCase("N"))
				addCharControls(mainLinearLayout, hm, i);
			else if (itemtype.equalsIgnoreCase("D"))
				addDateControls(mainLinearLayout, hm, i);
			else
				addCharControls(mainLinearLayout, hm, i);
			lplayout.setGravity(Gravity.CENTER_VERTICAL);
			mMainPanel.addView(lplayout);
		}
	}

	private void addCharControls(LinearLayout lplayout, Map hm, int row) {
		String itemtype = (String) hm.get("itemtype");
		final EditText edittxt = new EditText(getActivity());
		// The main field's ID is the row index.
		edittxt.setId(row);
		edittxt.setText((String) hm.get("value"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		edittxt.setWidth(mEditTextLength);
		edittxt.setTextAppearance(getActivity(), resid);
		lplayout.addView(edittxt, lp);
		final FragmentManager fragmentManager = getFragmentManager();
		if (itemtype.equalsIgnoreCase("N")) {
			// The value must be a Double. A missing or zero decimal width allows whole numbers
			// only, e.g. 2 also allows a decimal point.
			Double decimalwidth = (Double) hm.get("decimalwidth");
			if (decimalwidth == null || decimalwidth.intValue() == 0)
				edittxt.setInputType(InputType.TYPE_CLASS_NUMBER);
			else
				edittxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (itemtype.equalsIgnoreCase("A")) {
			final String codesetid = (String) hm.get("codesetid");
			// A codesetid other than "0" adds a hidden field with ID row*100+1 holding the codes,
			// while the visible field shows the descriptions, plus a "..." button.
			if (!codesetid.equalsIgnoreCase("0")) {
				final EditText editTxtHide = new EditText(getActivity());
				editTxtHide.setId(row * 100 + 1);
				editTxtHide.setVisibility(View.GONE);
				editTxtHide.setText((String) hm.get("value"));
				editTxtHide.setTextAppearance(getActivity(), resid);
				Log.i("viewvalue", (String) hm.get("viewvalue"));
				edittxt.setText((String) hm.get("viewvalue"));
				Log.i("edittxt", edittxt.getText().toString());
				lplayout.addView(editTxtHide);

				Button btn = new Button(getActivity());
				btn.setTextAppearance(getActivity(), resid);
				btn.setText("...");
				final String itemdesc = (String) hm.get("itemdesc");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Created in the click handler on the UI thread. Message 0 fills both
						// fields from "itemdescs" and "itemids", and -1 clears both.
						Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									Bundle b = msg.getData();
									String itemdescs = (String) b
											.get("itemdescs");
									String itemids = (String) b.get("itemids");
									edittxt.setText(itemdescs);
									editTxtHide.setText(itemids);
									break;
								case -1:
									edittxt.setText("");
									editTxtHide.setText("");
								default:
									break;
								}
							}
						};
						// The handler goes along with the picker. Whatever it receives decides
						// both fields of this row.
						Fragment fragment = SearchCodeFragment.newInstance(
								codesetid, "", itemdesc, "1", false, handler);
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						// The back stack entry lets Back return here. The kept root view then
						// brings back these same fields, which are updated by then.
						transaction.replace(R.id.content_frame, fragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				});
				lplayout.addView(btn, lp);
			}

		}
	}

	private void addDateControls(LinearLayout lplayout, Map hm, int row) {
		// Label width is 10% of the field width, or 30% when the from label reads "From". For 486
		// that gives 48/438 or 145/341.
		int txtViewWidth = (int) (mEditTextLength * 0.1);
		if ("From".equals(getString(R.string.from))) {
			txtViewWidth = (int) (mEditTextLength * 0.3);
		}

		int editTextWidth = mEditTextLength - txtViewWidth;

		LinearLayout date_layout = new LinearLayout(getActivity());
		date_layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout f_date_layout = new LinearLayout(getActivity());
		f_date_layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView f_txtview = new TextView(getActivity());
		f_txtview.setText(R.string.from);
		f_txtview.setWidth(txtViewWidth);
		f_txtview.setTextAppearance(getActivity(), R.style.itemtext);
		f_date_layout.addView(f_txtview);

		final EditText f_edittxt = new EditText(getActivity());
		// The start date uses the row ID and its "value". The end date below uses row*100+1 and
		// "viewvalue".
		f_edittxt.setId(row);
		f_edittxt.setInputType(InputType.TYPE_CLASS_DATETIME);
		f_edittxt.setWidth(editTextWidth);
		f_edittxt.setTextAppearance(getActivity(), resid);
		f_edittxt.setText((String) hm.get("value"));
		f_date_layout.addView(f_edittxt);
		Button f_btn = new Button(getActivity());
		f_btn.setText("...");
		f_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The date dialog is bound to this field.
				DialogFragment opts = new SetDateDialogFragment(f_edittxt);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
			}
		});
		f_date_layout.addView(f_btn);

		date_layout.addView(f_date_layout);

		LinearLayout s_date_layout = new LinearLayout(getActivity());
		s_date_layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView s_txtview = new TextView(getActivity());
		s_txtview.setText(R.string.to);
		s_txtview.setWidth(txtViewWidth);
		s_txtview.setTextAppearance(getActivity(), resid);
		s_date_layout.addView(s_txtview);

		final EditText s_edittxt = new EditText(getActivity());
		s_edittxt.setId(row * 100 + 1);
		s_edittxt.setWidth(editTextWidth);
		s_edittxt.setTextAppearance(getActivity(), resid);
		s_edittxt.setInputType(InputType.TYPE_CLASS_DATETIME);
		s_edittxt.setText((String) hm.get("viewvalue"));
		s_date_layout.addView(s_edittxt);
		Button s_btn = new Button(getActivity());
		s_btn.setText("...");
		s_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment opts = new SetDateDialogFragment(s_edittxt);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getFragmentManager(), "dialog");
			}
		});
		s_date_layout.addView(s_btn);

		date_layout.addView(s_date_layout);
		lplayout.addView(date_layout);
	}

	// Container Activity must implement this interface
	public interface OnQuickQueryListener {
		/**
		 * params is the field list with the entries, or null when sent from onPause. confirmed is
		 * true only from done and the OK button.
		 */
		public void onQuickQuery(List<Map> params, boolean confirmed);
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// OK does the same read-back as done.
			switch (v.getId()) {
			case R.id.okbtn:
				if (list == null)
					break;
				int n = list.size();
				for (int i = 0; i < n; i++) {
					Map<String, Object> item = list.get(i);
					String itemtype = (String) item.get("itemtype");
					String codesetid = (String) item.get("codesetid");
					if ("D".equals(itemtype)) {
						item.put("value", ((EditText) rootview.findViewById(i))
								.getText().toString());
						item.put("viewvalue",
								((EditText) rootview.findViewById(i * 100 + 1))
										.getText().toString());
					} else if ("A".equals(itemtype)) {
						if (!codesetid.equalsIgnoreCase("0")) {
							item.put("viewvalue", ((EditText) rootview.findViewById(i))
									.getText().toString());
							item.put("value",
									((EditText) rootview.findViewById(i * 100 + 1))
											.getText().toString());
						} else {
							item.put("value", ((EditText) rootview.findViewById(i))
									.getText().toString());
						}
					} else {
						item.put("value", ((EditText) rootview.findViewById(i))
								.getText().toString());
					}
				}
				activity.onQuickQuery(list, true);
				break;
			case R.id.cancelbtn:
				// Cancel leaves the form first, then reports the list unconfirmed, unchanged since
				// the last read-back.
				fragmentManager.popBackStack();
				activity.onQuickQuery(list, false);
				break;

			default:
				break;
			}
		}
	};
}

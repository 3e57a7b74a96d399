/*
 * Shows a two-dimensional statistics table. getData sends a request built from the current
 * options; execute receives the reply map, copies its labels, parameters and values into the
 * activity's lists and array, and showTable renders them as a TableLayout with a header row and
 * one row per row label. The options menu opens a multi-choice totals dialog (mSelected) and an
 * options dialog fragment whose result comes back through setOptions; both end in getData. When
 * infokind is "1", non-zero cells are underlined, and tapping one puts an EmpListFragment in
 * content_frame on the back stack, which getData pops before each reload.
 */
package com.pelderen.statis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.fragment.EmpListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 二维统计查询
 *
 */
public class TwoDimStatisActivity extends HJSJBaseActionBarActivity implements

ReceiveTransData{

	private String mTitle;
	private TableLayout mTableLayout = null;
	private LinearLayout loading = null;
	/**
	 * Column header labels from the reply, in display order; showTable makes one header cell for
	 * each entry, and one data cell for each entry in every row.
	 */
	private ArrayList colList = new ArrayList();
	/**
	 * Row header labels; each becomes one TableRow below the header row.
	 */
	private ArrayList rowList = new ArrayList();
	/**
	 * Row parameters, matched to rowList by index; a clicked cell's drill-down id starts with the
	 * entry for its row.
	 */
	private ArrayList rowParameterList = new ArrayList();
	/**
	 * Column parameters, matched to colList by index; they supply the second part of the
	 * drill-down id.
	 */
	private ArrayList colParameterList = new ArrayList();
	private TextView isEmpty = null;
	private ScrollView scrollView1 = null;
	/**
	 * Cell texts indexed [row][column], sized rowList by colList on each successful reply and set
	 * to null by reset.
	 */
	String[][] values = null;
	/**
	 * Totals chosen in the sum dialog: index 0 adds vtotal=1 and index 1 adds htotal=1 to the
	 * request.
	 */
	private boolean[] mSelected = new boolean[2];
	
	private String mBase = "";
	private String mCondID = "";
	private String mOrg = "";
	private String itemdescs = "";
	private String lastResult = "";
	/**
	 * The two spinner positions are only handed to the options dialog as decimal strings and read
	 * back in setOptions.
	 */
	private int nbaseFlagSpinner = 0;
	private int condFlagSpinner = 0;
	
	private String condid = "";
	/**
	 * Sent as the dim parameter and passed to EmpListFragment; it is never changed here.
	 */
	private String dim = "2";
	/**
	 * Replaced by the intent extra in onCreate; "1" enables the range menu item and the clickable
	 * cells.
	 */
	private String infokind = "1";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.two_dim_statis, menu);
		// The download item is hidden in every case; the range item stays visible only when
		// infokind equals "1", so a null infokind hides it too.
		MenuItem m=menu.findItem(R.id.download);
		m.setVisible(false);
		if(!"1".equals(infokind)){
			MenuItem m2=menu.findItem(R.id.statis_range);
			m2.setVisible(false);
		}
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.two_dim_sum://汇总设置
			showSumTypeOptionsDialog(this);
			break;
		case R.id.statis_range://统计选项
				showSetOptionsDialog();
			
			break;
		default:
			break;
		}
		// Handled items still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void showSumTypeOptionsDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.total) + getResources().getString(R.string.setting));
		// The dialog reads and writes mSelected directly, so a toggle stays set even when Cancel
		// is pressed; only OK reloads with the new totals.
		builder.setMultiChoiceItems(R.array.total_array, mSelected,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						mSelected[which] = isChecked;
					}
				});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				getData();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	private void showSetOptionsDialog() {
		Bundle bundle = new Bundle();
		// Passes the current options as strings under the same keys that setOptions reads back, so
		// the two must stay in step.
		bundle.putCharSequence("mOrg", mOrg);
		bundle.putCharSequence("itemdescs", itemdescs);
		bundle.putCharSequence("lastResult", lastResult);
		bundle.putCharSequence("condFlagSpinner", String.valueOf(condFlagSpinner));
		bundle.putCharSequence("nbaseFlagSpinner", String.valueOf(nbaseFlagSpinner));
    	SetStatisOptionsDialogFragment dialogFragment = SetStatisOptionsDialogFragment.newInstance(bundle);
		dialogFragment.show(getSupportFragmentManager(), "setoptions");
	}
	
	public void setOptions(Bundle bundle) {
		mBase = bundle.getString("mBase");
		mCondID = bundle.getString("mCondID");
		mOrg = bundle.getString("mOrg");
		itemdescs = bundle.getString("itemdescs");
		lastResult = bundle.getString("lastResult");
		// The spinner positions arrive as strings; a missing or non-numeric value makes
		// Integer.valueOf throw.
		condFlagSpinner = Integer.valueOf(bundle.getString("condFlagSpinner"));
		nbaseFlagSpinner = Integer.valueOf(bundle.getString("nbaseFlagSpinner"));
		getData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dim_statis);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		isEmpty = (TextView) findViewById(R.id.isEmpty);
		condid = this.getIntent().getExtras().getString("ID");
		mTitle = this.getIntent().getExtras().getString("NAME");
		setTitle(mTitle);
		mTableLayout = (TableLayout) findViewById(R.id.tableLayout);
		loading = (LinearLayout) findViewById(R.id.loading);

		// These extras decide the first request; the views above must be found before getData,
		// because getData and execute use loading, scrollView1 and isEmpty.
		condid = this.getIntent().getExtras().getString("condid");
		mBase = this.getIntent().getExtras().getString("mBase");		
		mCondID = this.getIntent().getExtras().getString("mCondID");
		mOrg = this.getIntent().getExtras().getString("mOrg");
		lastResult = this.getIntent().getExtras().getString("lastResult");	
		infokind = this.getIntent().getExtras().getString("infokind");	
		getData();
	}

	private void getData() {
		// 清空回退栈
		getSupportFragmentManager().popBackStack(0,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		loading.setVisibility(View.VISIBLE);
		HashMap hm = new HashMap();
		// The total keys are added only when selected, so an unselected total sends no key at all.
		hm.put("transType", "4");
		hm.put("dim", dim);
		hm.put("condid", condid);
		hm.put("mBase", mBase);
		hm.put("mCondID", mCondID);
		hm.put("mOrg", mOrg);
		hm.put("lastResult", lastResult);
		hm.put("infokind", infokind);
		if (mSelected[0]) {
			hm.put("vtotal", "1");
		}
		if (mSelected[1]) {
			hm.put("htotal", "1");
		}
		TransVo transvo = new TransVo("9102006001", hm);
		// The activity passes itself as the ReceiveTransData receiver, so the reply arrives in
		// execute(HashMap).
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * Clears the previous reply before new data is copied in; it is called only on success, so a
	 * failed request leaves the old table on screen.
	 */
	private void reset() {
		rowList.clear();
		colList.clear();
		colParameterList.clear();
		rowParameterList.clear();
		values = null;
		mTableLayout.removeAllViews();
	}

	@Override
	public void execute(HashMap map) {
		// Any succeed value other than "true", including null, takes the message toast branch.
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			reset();
			ArrayList newRowList = (ArrayList) map.get("rowList");
			ArrayList newColList = (ArrayList) map.get("colList");
			ArrayList newRowParameterList = (ArrayList) map
					.get("rowParameterList");
			ArrayList newColParameterList = (ArrayList) map
					.get("colParameterList");
			ArrayList values = (ArrayList) map.get("values");
			// Any missing list counts as a server error: the table area is hidden and the error
			// text is shown instead.
			if (newRowList == null || newColList == null
					|| newRowParameterList == null
					|| newColParameterList == null || values == null) {
				scrollView1.setVisibility(View.GONE);
				isEmpty.setText(R.string.serverError);
				isEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(this, R.string.serverError, Toast.LENGTH_LONG)
						.show();
				loading.setVisibility(View.GONE);
				return;
			}
			scrollView1.setVisibility(View.VISIBLE);
			isEmpty.setVisibility(View.GONE);
			rowList.addAll(newRowList);
			rowParameterList.addAll(newRowParameterList);
			colList.addAll(newColList);
			colParameterList.addAll(newColParameterList);

			// The reply's values list is column-major: entry i is column i and its element j is
			// row j, so it is stored transposed as [j][i]. It must have no more entries than
			// colList, and each inner list no more than rowList.
			this.values = new String[rowList.size()][colList.size()];
			for (int i = 0; i < values.size(); i++) {
				ArrayList list = (ArrayList) values.get(i);
				for (int j = 0; j < list.size(); j++) {
					String value = list.get(j).toString();
					// Each value is parsed as a double and truncated toward zero, e.g. "12.7"
					// becomes "12" and "-3.9" becomes "-3"; a non-numeric string throws.
					value = "" + (int) Double.parseDouble(value);
					this.values[j][i] = value;
				}
			}
			showTable();
		} else {
			Toast.makeText(getApplicationContext(), (String) map.get("message"),
					Toast.LENGTH_SHORT).show();
		}
		// Hides the spinner on both the success and the message path; the missing-list path hides
		// it before returning.
		loading.setVisibility(View.GONE);
	}

	/**
	 * 显示表格
	 */
	private void showTable() {
		mTableLayout.setStretchAllColumns(true);
		TableRow tableRow = new TableRow(this);
		// 左上角空格子
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("");
		tv.setHeight(56);
		tv.setBackgroundResource(R.drawable.border);
		tableRow.addView(tv);
		// 列标题
		for (int col = 0; col < colList.size(); col++) {
			tv = new TextView(this);
			tv.setText((String) colList.get(col));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setHeight(56);
			tv.setBackgroundResource(R.drawable.border);
			tableRow.addView(tv);
		}
		TableLayout.LayoutParams rowlayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, 80);
		// 添加第一行
		mTableLayout.addView(tableRow, rowlayout);

		// 行标题
		for (int row = 0; row < rowList.size(); row++) {
			tableRow = new TableRow(this);
			tv = new TextView(this);
			tv.setText((String) rowList.get(row));
			tv.setHeight(56);
			tv.setTextSize(16);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setBackgroundResource(R.drawable.border);
			tableRow.addView(tv);
			TableLayout.LayoutParams rowlayout1 = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			// 添加第一列
			mTableLayout.addView(tableRow, rowlayout1);
		}

		// 数据
		int nrow = mTableLayout.getChildCount();
		for (int i = 1; i < nrow; i++) {
			tableRow = (TableRow) mTableLayout.getChildAt(i);
			for (int j = 0; j < colList.size(); j++) {
				tv = new TextView(this);
				tv.setText(values[i-1][j]);
				tv.setTextSize(16);
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tv.setHeight(56);
				tv.setWidth(200);
				tv.setTextColor(Color.BLUE);
				final String value = values[i-1][j];
				final int m = i-1;
				final int k = j;
				tv.setBackgroundResource(R.drawable.border);
				tableRow.addView(tv);
				final String id;
				
				// Only non-zero cells with infokind "1" get an id, an underline and a click
				// listener; every other cell stays plain text. The id joins row parameter, column
				// parameter and condid with commas, e.g. "A", "B" and "7" give "A,B,7".
				if(!value.equals("0") && "1".equals(infokind)){
					id = (String) rowParameterList.get(m) + "," + (String) colParameterList.get(k)
							+ "," + condid;
				}else{
					continue;
				}
				tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//设置文字下划线
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EmpListFragment empListFragment = EmpListFragment.statisChartQuery(id, dim, infokind, mBase, mCondID, mOrg,lastResult);
						// The fragment replaces content_frame and goes on the back stack, so Back
						// returns to the table and the next getData pops it.
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.content_frame, empListFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				});
			}
		}

	}
}

/*
 * Shows a fixed list of seven subset labels, one per row, each bound to its row button through the
 * fieldsetdesc key. onCreate fills the list before it builds the adapter, and the view binder
 * resets each bound row. onItemClick then toggles the clicked row's button, fills or clears that
 * row's detail layout, and swaps the icon of the more_opt_btn view.
 */
package com.pelderen.emp;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ReceiveTransData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the employee information subsets. Clicking a row toggles its button and shows or removes
 * detail lines in that row.
 */
public class EmpInfoActivity extends HJSJBaseActionBarActivity implements
		ReceiveTransData, AdapterView.OnItemClickListener {
	private String tag = "EmpInfoActivity";
	private ListView listview = null;
	/**
	 * The adapter reads this list as it is, so the list must be filled before the adapter is
	 * created.
	 */
	private List<Map<String, Object>> resultlist = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_info_result);
		listview = (ListView) findViewById(R.id.subset_listview);
		init_test_data();
		SimpleAdapter adapter = new SimpleAdapter(this, resultlist,
				R.layout.emp_info_result_subset, new String[] { "fieldsetdesc" },
				new int[] { R.id.subsetid_btn });
		// A reused row view starts closed, without the detail lines of the row it showed before.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				view.setVisibility(View.VISIBLE);
				((LinearLayout) ((View) view.getParent()).findViewById(R.id.subset_layout)).removeAllViews();
				// Returning false lets SimpleAdapter still set the button text itself, after the
				// reset above.
				return false;
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	private void init_test_data(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "职务子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "培训子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "学历子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "兼职子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "档案子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "工资子集");
		resultlist.add(map);
		map = new HashMap<String, Object>();
		map.put("fieldsetdesc", "绩效子集");
		resultlist.add(map);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.		
		getMenuInflater().inflate(R.menu.emp_info, menu);
		return true;
	}

	/**
	 * This screen does nothing with incoming data.
	 */
	@Override
	public void execute(HashMap map) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Button subset_bt = (Button)view.findViewById(R.id.subsetid_btn);
		LinearLayout subset_layout = (LinearLayout)view.findViewById(R.id.subset_layout);
		// Read before the toggle, because the loop below uses this old state.
		int isVisibi = subset_bt.getVisibility();
		// Looked up in the whole activity layout rather than in the clicked row, so this returns
		// the first view with that id.
		Button btn = (Button)findViewById(R.id.more_opt_btn);
		// A hidden button is shown and gets the expand icon; a visible one is hidden and gets the
		// collapse icon.
		if(isVisibi==View.GONE){
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_expand, 0, 0, 0);
			subset_bt.setVisibility(View.VISIBLE);
		}else{
			subset_bt.setVisibility(View.GONE);
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_collapse, 0, 0, 0);
		}
		// The row shows five detail lines while its button is hidden; showing the button again
		// removes them.
		subset_layout.removeAllViews();
		for(int i=0;isVisibi!=View.GONE&&i<5;i++){
			TextView tv = new TextView(this);
			// The lines are numbered 0 to 4.
			tv.setText("职务级别：副局级"+i);
			subset_layout.addView(tv);
		}
	}

}

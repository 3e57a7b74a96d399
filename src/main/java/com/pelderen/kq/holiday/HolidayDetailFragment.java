/*
 * Shows the signed-in user's holiday detail list for one year, loaded from the server a page at a
 * time into list, which the adapter displays. getData sends the request for the next page. execute
 * takes the reply, appends its rows and clears loadingData, and loadable() blocks new requests
 * until then and stops them once an empty page arrives. Picking a year in the dialog opened from
 * the menu reaches handler, which resets paging and loads that year from page one.
 * onActivityCreated looks up child views in view, so it needs onCreateView to have run first.
 */
package com.pelderen.kq.holiday;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.holiday.adapter.MyTransferHolidayListViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HolidayDetailFragment extends Fragment implements ReceiveTransData {

	private final String TAG = "HolidayDetailFragment";
	private ListView listView = null;
	private ListViewAdapter listAdapter = null;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public View view = null;
	private TextView kqHolidayDetailIsEmpty = null;
	public String year = "2012";
	private DialogFragment dialogFragment = null;
	private LinearLayout kqHolidayDetailLoading = null; 

	private int pageIndex = 0;
	public int pageSize = 10;
	/**
	 * True from the moment a request is sent until its reply is handled. existData turns false
	 * once the server returns an empty page.
	 */
	private boolean loadingData = false;
	private boolean existData = true;
	/** Replies still due for requests sent before the last reset; they come in order and are dropped. */
	private int staleReplies = 0;
	
	/**
	 * Static, and replaced on each onResume, so it always refers to the most recently resumed
	 * instance.
	 */
	public static Handler handler = null;
	
	public boolean loadable(){
		return !loadingData && existData;
	}

	/**
	 * Call this before loading another year, otherwise new rows are appended to the old ones and
	 * paging continues from the old page. A pending request's reply is dropped, so the next
	 * getData is sent at once.
	 */
	public void reset() {
		pageIndex = 0;
		existData = true;
		if (loadingData) staleReplies++;
		loadingData = false;
		list.clear();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.kq_mytransferholiday, container, false);

		return view;
	}
	
	@Override  
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
		
		// 添加菜单项到actionbar
		inflater.inflate(R.menu.kq_holiday_items, menu); 
		
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	public void onActivityCreated(Bundle savedInstanceState) { 
		
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) view
				.findViewById(R.id.kqMyTransferHolidayListView);
		kqHolidayDetailIsEmpty = (TextView) view
				.findViewById(R.id.kqMyTransferHolidayIsEmpty);
		kqHolidayDetailLoading = (LinearLayout) view
				.findViewById(R.id.myTransferHolidayLoading);

		listAdapter = new MyTransferHolidayListViewAdapter(view
				.getContext(), list, R.layout.kq_mytransferholiday_list_item,
				new String[] { "date", "week", "holidayDetailInfo" }, new int[] { R.id.date,
						R.id.week, R.id.transferInfo });
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
		
		listAdapter.setObj(this);
		// reset calls notifyDataSetChanged, so it has to come after the adapter is created.
		reset();
		
		// The first load uses the current calendar year instead of the field's initial value.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		this.year = year + "";
		
		getData();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected");
		int id = item.getItemId();

		switch (id) {
		case R.id.searchHolidayByYear_menu:
			
			// dialogFragment is only created in onResume, so this needs the fragment to have
			// resumed before the menu is used.
			dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
			dialogFragment.show(getFragmentManager(), "dialog");
			
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onResume(){
		super.onResume();
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// Message 0 carries the chosen year as a string under "data". reset drops any
				// reply still pending, so getData at once requests page 1 of the new year.
				case 0:
					HolidayDetailFragment.this.year = (String) msg.getData().get("data");
					reset();
					getData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// The dialog is handed the handler just created, so it is rebuilt together with the
		// handler.
		dialogFragment = new SetHolidayYearSpinnerFragment(handler, getResources().getString(R.string.statisrange), getResources().getString(R.string.year));
		
	}
	
	public void getData() {
		Log.i(TAG, "getData");
		
		// Calls made while a request is running, or after the last page, do nothing. For example,
		// after reset the first call sends pageIndex 1 and the next allowed call sends 2, each
		// with pageSize 10.
		if (loadable()){
			loadingData = true;
			kqHolidayDetailLoading.setVisibility(View.VISIBLE);

			ApplicationEx app = ApplicationEx.getInstance();
			User user = app.getUserview();
			String a0100 = user.getA0100();
			String unit_id = user.getUnit_id();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("a0100", a0100);
			hm.put("unit_id", unit_id);
			hm.put("pageSize", pageSize + "");
			hm.put("pageIndex", ++pageIndex + "");
			hm.put("nbase", user.getDbname());
			hm.put("year", this.year);
			hm.put("transType", "5");

			// The fragment passes itself as the receiver, and loadingData stays true until execute
			// handles the reply.
			TransVo transvo = new TransVo("9102002101", hm);
			HttpReqTask reqtask = new HttpReqTask(transvo, this);
			reqtask.execute();
		}

	}

	@Override
	public void execute(HashMap map) {
		Log.i(TAG, "execute");
		if (staleReplies > 0) { staleReplies--; return; }
		
		String succeed = (String) map.get("succeed");
		String message = (String) map.get("message");

		// Only the exact string "true" counts as success; a missing succeed value is handled as a
		// failure.
		if (succeed != null && succeed.equals("true")) {
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> newlist = (ArrayList<HashMap<String, String>>) map
					.get("holidayDetailList");
			if (newlist != null) {
				// A non-empty page is appended after earlier pages. An empty page marks the end,
				// and the empty notice appears only when no page has produced any rows.
				if (newlist.size() != 0) {
					list.addAll(newlist);
					
					listAdapter.notifyDataSetChanged();
					
					listView.setVisibility(View.VISIBLE);
					kqHolidayDetailIsEmpty.setVisibility(View.GONE);
				} else {
					existData = false;
					if ((list.size() == 0)) {
						listView.setVisibility(View.GONE);
						kqHolidayDetailIsEmpty.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A success reply without holidayDetailList is shown as a server error, and the
				// list is hidden even if earlier pages had loaded.
				listView.setVisibility(View.GONE);
				kqHolidayDetailIsEmpty.setText(R.string.serverError);
				kqHolidayDetailIsEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(view.getContext(), R.string.serverError,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// The server's message is preferred over the generic error text, and the toast repeats
			// whichever text was set.
			if (message != null && message.length() != 0) {
				kqHolidayDetailIsEmpty.setText(message);
			} else {
				kqHolidayDetailIsEmpty.setText(R.string.serverError);
			}
			listView.setVisibility(View.GONE);
			kqHolidayDetailIsEmpty.setVisibility(View.VISIBLE);
			Toast.makeText(view.getContext(),
					kqHolidayDetailIsEmpty.getText().toString(), Toast.LENGTH_LONG)
					.show();
		}
		// Runs on every reply path but a dropped stale one's. After an error, existData stays
		// true, so the last-row paging can try again.
		kqHolidayDetailLoading.setVisibility(View.GONE);
		loadingData = false;
	}

}

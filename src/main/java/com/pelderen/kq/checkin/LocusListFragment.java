/*
 * Shows the logged-in user's own check-in location records for a date period as a list filled one
 * server page at a time. onCreateView inflates the layout into view, and onActivityCreated, which
 * runs after it, looks up the widgets, sets the period to the current month, resets paging and
 * calls getData. getData sends a page request whose reply is handled in execute. loadingData and
 * existData, read through loadable, allow one request at a time and stop loading after an empty
 * page. The date-period dialog made in onResume posts RELOAD_LISTVIEW to the static handler, which
 * resets and reloads with the chosen dates.
 */
package com.pelderen.kq.checkin;

import android.content.Intent;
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

import com.google.gson.internal.LinkedTreeMap;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.checkin.adapter.LocusListViewAdapter;
import com.pelderen.util.fragment.SetDatePeriodDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public  class LocusListFragment extends Fragment implements ReceiveTransData {
	protected static final String TAG = "CheckinPointListFragment";
	/**更新ListView*/
	public static final int RELOAD_LISTVIEW = 0;
	
	/**
	 * Replaced by a new Handler on each onResume and passed to the SetDatePeriodDialogFragment
	 * built right after it, so reload messages reach this fragment's current fields.
	 */
	public static Handler handler = null;
	private ListView listView = null;
	private String endDate; // 结束时间
	private String startDate; // 开始时间
	/**
	 * Backing list shared with the adapter: execute appends pages and reset clears it. The click
	 * handlers cast rows to LinkedTreeMap, so rows are expected to be those maps from locusList.
	 */
	private ArrayList<HashMap<String, String>> list  = new ArrayList<HashMap<String, String>>();
	private ListViewAdapter listAdapter = null;
	private TextView locusIsEmpty = null;
	private DialogFragment dialogFragment = null;
	/**
	 * Root view set in onCreateView. onActivityCreated, the click listener and the error toast get
	 * widgets or a Context through it, so it must be set before they run, which the fragment
	 * lifecycle order ensures.
	 */
	public View view = null;
	/**
	 * Last page requested; getData increments it before sending, so a reset makes the next request
	 * ask for page 1.
	 */
	private int pageIndex = 0;
	private int itemViewHeight = 0;
	public int pageSize = 10;
	
	private LinearLayout kqLocusLoading = null;
	private boolean loadingData = false;
	/** Replies still due for requests sent before the last reset; they come in order and are dropped. */
	private int staleReplies = 0;
	/**
	 * Turns false after an empty page, so loadable blocks getData until reset.
	 */
	private boolean existData = true;
		
	/**
	 * 能否加载、刷新
	 * @return
	 */
	public boolean loadable(){
		return !loadingData && isExistData();
	}
	
	
	/**
	 * 从新加载数据
	 */
	public void reset(){
		pageIndex = 0;
		existData = true;
		// A request in flight would answer after the reset with rows from the old period; counting
		// it makes execute drop that reply. Clearing loadingData lets the following getData send.
		if (loadingData) staleReplies++;
		loadingData = false;
		list.clear();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		Intent intent=null;
		switch (id) {
		case R.id.searchSelfLocus_menu:
			dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
			// Uses the dialog built in onResume, shown through this fragment's fragment manager.
			dialogFragment.show(this.getFragmentManager(), "dialog");
			break;
		case R.id.searchPerson_menu:
			intent=new Intent();
			intent.setClass(view.getContext(), SearchPersonListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(
				R.layout.kq_activity_locuslist, container, false);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.kq_locus_items,menu);
		// The search-person item is always hidden here; requests always use the logged-in user's
		// a0100.
		menu.findItem(R.id.searchPerson_menu).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listView = (ListView)view.findViewById(R.id.locusListView);
		locusIsEmpty = (TextView) view.findViewById(R.id.locusIsEmpty);
		kqLocusLoading=(LinearLayout)view.findViewById(R.id.kqLocusLoading);
		String keys[] = { "date", "week", "name","addr",  "time", "desc","longitude","latitude","location"};
		int ids[] = { R.id.kq_date, R.id.kq_week, R.id.name,R.id.addr, R.id.time, R.id.desc};
		listAdapter = new LocusListViewAdapter(view.getContext(), list,
				R.layout.kq_locus_list_item, keys, ids);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinkedTreeMap<String, String> map=(LinkedTreeMap<String, String>)listView.getItemAtPosition(position);
				String longitude=map.get("longitude");
				String latitude=map.get("latitude");
				String addr=map.get("addr");
				String date=map.get("date");
				String time=map.get("time");
				String desc=map.get("desc");
				String iscommon=map.get("iscommon");
				Intent intent = new Intent();
				intent.setClass(view.getContext(),
						LocusLocationActivity.class);
				intent.putExtra("longitude", longitude);	
				intent.putExtra("latitude", latitude);
				intent.putExtra("addr", addr);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("desc", desc);
				intent.putExtra("iscommon", iscommon);
				// The detail title is always the kq_myCkeckInRecord text; no name is substituted.
				String title=getResources().getString(R.string.kq_myCkeckInRecord);
				intent.putExtra("title",title);
				startActivity(intent);
			}	
		});	
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
					long id) {
				LinkedTreeMap<String, String> map=(LinkedTreeMap<String, String>)listView.getItemAtPosition(pos);
				String addr=map.get("addr");
				String date=map.get("date");
				String time=map.get("time");
				String desc=map.get("desc");
				String iscommon=map.get("iscommon");
				String title=getResources().getString(R.string.kq_myCkeckInRecord);
				 DialogFragment newFragment = new LocusDetailDialogFragment(title,addr,date + " " + time,desc,iscommon);
				 newFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
				 newFragment.show(getFragmentManager(), "dialog");
				 return true;
			}
			  
		});	
		listAdapter.setObj(this);
        // The default period is the whole current month, with month and day zero-padded: a 30-day
        // April in year Y yields "Y.04.01" to "Y.04.30".
        Calendar c=Calendar.getInstance();//可以对每个时间域单独修改
        int year=c.get(Calendar.YEAR); 
        int month=c.get(Calendar.MONTH)+1; 
        int endDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String tempMonth=String.valueOf(month);
        String tempDay=String.valueOf(endDay);
	    if(month<10){
	      tempMonth="0" + month;                         
	    }
	    if(endDay<10){
	       tempDay="0" + endDay;                         
	    }
	    startDate=year + "." + tempMonth + ".01";
	    endDate=year + "." + tempMonth + "." + tempDay;
		
		// Reset before the first load clears any rows this fragment instance still holds from an
		// earlier view and counts a request still in flight as stale. listAdapter was built above,
		// so notifyDataSetChanged has a target.
		reset();
		getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocusListFragment.handler=new Handler() { 
			@Override 
			public void handleMessage(Message msg) { 
				switch (msg.what) {
				case RELOAD_LISTVIEW:
					
					endDate =(String)msg.getData().get("endDate"); 
					startDate =(String)msg.getData().get("startDate"); 
					// The dialog's '-' separators become '.', so "Y-03-05" becomes "Y.03.05",
					// before paging restarts from page 1.
					endDate=endDate.replace("-", ".");
					startDate=startDate.replace("-", ".");
					existData=true;
					reset();
					getData();
					break;
	
				default:
					break;
				}
				super.handleMessage(msg);
			} 
		}; 
		
		/**
		 * 传递Handler句柄对象
		 */
		dialogFragment = new SetDatePeriodDialogFragment(LocusListFragment.handler);
	}
	
	public void getData(){
		String a0100Num = ApplicationEx.getInstance().getUserview().getA0100();
		// A missing or blank a0100 for the logged-in user shows a toast and sends nothing, leaving
		// the loading state as it was.
		if(a0100Num==null || a0100Num.trim().length()==0){
			Toast.makeText(getActivity(), R.string.nonsupported_noself_operation, Toast.LENGTH_LONG).show();
		}else{
			if(loadable()){
				
				loadingData = true;
				kqLocusLoading.setVisibility(View.VISIBLE);
				
				ApplicationEx app = ApplicationEx.getInstance();
				User user = app.getUserview();
				// Always the logged-in user's a0100, whatever the host passed.
				String a0100 = user.getA0100();
	
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("pageSize", String.valueOf(pageSize));
				hm.put("pageIndex", String.valueOf(++pageIndex));
				hm.put("a0100", a0100);
				hm.put("nbase", user.getDbname());
				hm.put("startDate", startDate);
				hm.put("endDate", endDate);
				hm.put("transType", "2");
				user.getKqmanagepriv().toString();
				user.getManagepriv().toString();
	
				TransVo transvo = new TransVo("9102002101", hm);
				// HttpReqTask receives this fragment as its ReceiveTransData, and the reply map is
				// handled in execute.
				HttpReqTask reqtask = new HttpReqTask(transvo, this);
				reqtask.execute();
	
			}
		}
	}
	
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void execute(HashMap map) {
		Log.i(TAG, "execute(HashMap map)");
		// Drops one reply for each request written off by reset. The loading state stays set
		// because the newer request is still pending.
		if (staleReplies > 0) { staleReplies--; return; }
		String succeed = (String) map.get("succeed");
		String message = (String) map.get("message");
		// Only the exact string "true" counts as success, and a null locusList leaves the rows
		// unchanged.
		if (succeed != null && succeed.equals("true")) {
			ArrayList<HashMap<String, String>> newlist = (ArrayList<HashMap<String, String>>) map.get("locusList");
			if (newlist != null) {
				if(newlist.size()!=0){
					list.addAll(newlist);
					// 重新装载数据
					listAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					locusIsEmpty.setVisibility(View.GONE);
				}else{
					// An empty page ends paging. The empty text appears only if no earlier page
					// was loaded.
					existData = false;
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						locusIsEmpty.setVisibility(View.VISIBLE);
					}
				}		
			}
		} else {
			// On failure, the server message, or serverError when the message is missing or empty,
			// replaces the list and is toasted. existData is untouched, so loading may be tried
			// again.
			if(message!=null && message.length()!=0){
				locusIsEmpty.setText(message);
			} else {
				locusIsEmpty.setText(R.string.serverError);
			}
			listView.setVisibility(View.GONE);
			locusIsEmpty.setVisibility(View.VISIBLE);
			Toast.makeText(view.getContext(), locusIsEmpty.getText().toString(), Toast.LENGTH_LONG).show();
		}
		// Reached on every path but a dropped stale reply's, so loading can resume.
		kqLocusLoading.setVisibility(View.GONE);
		loadingData = false;
	}


	public boolean isExistData() {
		return existData;
	}


	public void setExistData(boolean existData) {
		this.existData = existData;
	}
	
}

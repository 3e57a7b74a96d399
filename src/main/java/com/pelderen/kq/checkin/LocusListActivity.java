/*
 * Shows a user's check-in location records for a date period as a list that is filled one server
 * page at a time. onCreate builds the list, sets the period to the current month and calls
 * getData, which sends a page request through HttpReqTask. The reply comes back in execute, which
 * appends rows or shows the empty or error text. The flags loadingData and existData, read through
 * loadable, keep one request in flight and stop loading once a page comes back empty; reset
 * restarts paging. The date-period dialog made in onResume posts RELOAD_LISTVIEW to the static
 * handler, which resets and reloads with the chosen dates.
 */
package com.pelderen.kq.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.pelderen.HJSJBaseActionBarActivity;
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

public class LocusListActivity extends HJSJBaseActionBarActivity implements ReceiveTransData  {
	protected static final String TAG = "LocusListActivity";
	/**更新ListView*/
	public static final int RELOAD_LISTVIEW = 0;
	/**
	 * Replaced by a new Handler on each onResume, and the SetDatePeriodDialogFragment built right
	 * after it is given that same instance, so reload messages reach this activity's current
	 * fields.
	 */
	public static Handler handler = null;
	private ListView listView = null;
	private String endDate; // 结束时间
	private String startDate; // 开始时间
	/**
	 * Backing list shared with the adapter: execute appends each page to it and reset clears it,
	 * each followed by notifyDataSetChanged. The click handlers cast rows to LinkedTreeMap, so
	 * rows are expected to be those maps as delivered in locusList.
	 */
	private ArrayList<HashMap<String, String>> list  = new ArrayList<HashMap<String, String>>();
	private ListViewAdapter listAdapter = null;
	private TextView locusIsEmpty = null;
	private DialogFragment opts = null;
	/**
	 * Number of the last page requested. getData increments it before sending, so after reset the
	 * first request asks for page 1 and the next one for page 2.
	 */
	private int pageIndex = 0;
	public int pageSize = 10;
	
	private LinearLayout kqLocusLoading = null;
	private boolean loadingData = false;
	/** Replies still due for requests sent before the last reset; they come in order and are dropped. */
	private int staleReplies = 0;
	/**
	 * Turns false when a page comes back empty, after which loadable blocks getData until reset
	 * sets it true again.
	 */
	private boolean existData = true;
		
	/**
	 * 能否加载、刷新
	 * @return
	 */
	public boolean loadable(){
		// True only when no request is in flight and the last page was not empty; getData sends
		// nothing otherwise.
		return !loadingData && isExistData();
	}
	
	
	/**
	 * 从新加载数据
	 */
	public void reset(){
		pageIndex = 0;
		existData = true;
		// A request still in flight will answer after the reset and would append rows from the old
		// period, so it is counted here and execute drops its reply. For example, while page 2 of
		// one month is loading the user picks another period: staleReplies becomes 1, page 1 of
		// the new period is requested, and the old reply, which arrives first, is discarded.
		if (loadingData) staleReplies++;
		// Cleared so the getData call that follows a reset is not blocked by the request just
		// written off.
		loadingData = false;
		list.clear();
		listAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate(Bundle savedInstanceState)");
		setContentView(R.layout.kq_activity_locuslist);
		kqLocusLoading=(LinearLayout)findViewById(R.id.kqLocusLoading);
		listView = (ListView) findViewById(R.id.locusListView);
		locusIsEmpty = (TextView) findViewById(R.id.locusIsEmpty);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String keys[] = { "date", "week", "name","addr",  "time", "desc","longitude","latitude"};
		int ids[] = { R.id.kq_date, R.id.kq_week, R.id.name,R.id.addr, R.id.time, R.id.desc};
		listAdapter = new LocusListViewAdapter(LocusListActivity.this, list,
				R.layout.kq_locus_list_item, keys, ids);
		listView.setAdapter(listAdapter);
		listAdapter.setObj(this);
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
				String name=map.get("name");
				String iscommon=map.get("iscommon");
				Intent intent = new Intent();
				intent.setClass(LocusListActivity.this,
						LocusLocationActivity.class);
				intent.putExtra("longitude", longitude);	
				intent.putExtra("latitude", latitude);
				intent.putExtra("addr", addr);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("desc", desc);
				intent.putExtra("iscommon", iscommon);
				// When the current title is the kq_myEmpCkeckInRecord text, the detail screen gets
				// the row's employee name followed by the kq_CkeckInRecord text instead.
				String title=getSupportActionBar().getTitle().toString();
				if(getResources().getString(R.string.kq_myEmpCkeckInRecord).equals(title)){
					title=name + ApplicationEx.getInstance().getValue(R.string.kq_CkeckInRecord);
				}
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
				String name=map.get("name");
				String iscommon=map.get("iscommon");
				String title=getSupportActionBar().getTitle().toString();
				if(getResources().getString(R.string.kq_myEmpCkeckInRecord).equals(title)){
					// Here the name is joined with the last two characters of the current title,
					// so a title ending in "XY" yields name + "XY".
					title=name + title.substring(title.length()-2);
				}
				 DialogFragment newFragment = new LocusDetailDialogFragment(title,addr,date + " " + time,desc,iscommon);
				 newFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
				 newFragment.show(getSupportFragmentManager(), "dialog");
				 return true;
			}
			  
		});	
        // The default period is the whole current month. The month is 1-based after the +1, and
        // getActualMaximum gives the month's real length, so a 28-day February in year Y yields
        // "Y.02.01" to "Y.02.28"; month and day are zero-padded to two digits.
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
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocusListActivity.handler=new Handler() { 
			@Override 
			public void handleMessage(Message msg) { 
				switch (msg.what) {
				case RELOAD_LISTVIEW:
					// The dialog supplies dates with '-' separators. They are converted to the '.'
					// form used by the default period, so "Y-03-05" becomes "Y.03.05", before
					// reset and getData reload from page 1.
					endDate =(String)msg.getData().get("endDate"); 
					startDate = (String)msg.getData().get("startDate");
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
		opts = new SetDatePeriodDialogFragment(LocusListActivity.handler);
	}
	
	public void getData(){
		if(loadable()){
			
			loadingData = true;
			kqLocusLoading.setVisibility(View.VISIBLE);
			
			ApplicationEx app = (ApplicationEx) getApplication();
			User user = app.getUserview();
			
		    // With no a0100 extra, the logged-in user's own records are requested and the title is
		    // left alone. With one, that value is sent instead, and the title becomes the name
		    // extra plus the kq_CkeckInRecord text, or the kq_myEmpCkeckInRecord text when no name
		    // is given.
		    Intent intent=getIntent();
		    String a0100=(String) intent.getSerializableExtra("a0100");
		    String name=(String) intent.getSerializableExtra("name");
		    if(a0100==null) a0100=user.getA0100();
		    else{
		      if(name!=null){
		        String title=name + ApplicationEx.getInstance().getValue(R.string.kq_CkeckInRecord);
		        getSupportActionBar().setTitle(title);
		      } else {
		    	  getSupportActionBar().setTitle(R.string.kq_myEmpCkeckInRecord);
		      }
		    }
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("pageSize", String.valueOf(pageSize));
			// pageIndex is incremented here, before sending, and stays incremented even if the
			// reply reports failure.
			hm.put("pageIndex", String.valueOf(++pageIndex));
			hm.put("a0100", a0100);
			hm.put("nbase", user.getDbname());
			hm.put("startDate", startDate);
			hm.put("endDate", endDate);
			hm.put("transType", "2");
	
			TransVo transvo = new TransVo("9102002101", hm);
			// HttpReqTask receives this activity as its ReceiveTransData, and the reply map is
			// handled in execute.
			HttpReqTask reqtask = new HttpReqTask(transvo, this);
			reqtask.execute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.kq_locus_items,menu);
		MenuItem m = menu.findItem(R.id.searchPerson_menu);
		String a0100=(String) getIntent().getSerializableExtra("a0100");
		// The search-person item stays visible only when the a0100 extra is exactly "myEmpLocus";
		// with no extra, or any other value, it is hidden.
		if (!"myEmpLocus".equals(a0100)) {
			m.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected");
		int id=item.getItemId();
		Intent intent=null;
		switch (id) {
		case R.id.searchSelfLocus_menu:
			opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
			opts.show(getSupportFragmentManager(), "dialog");
			break;
		case R.id.searchPerson_menu:
			intent=new Intent();
			intent.setClass(this, SearchPersonListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = getIntent();
		// Clears these extras from this activity's intent once it closes; a relaunch after
		// rotation reads them again.
		if (isFinishing()) {
			intent.removeExtra("a0100");
			intent.removeExtra("name");
		}
	}
	
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void execute(HashMap map) {
		Log.i(TAG, "execute(HashMap map)");
		// Drops one reply for each request written off by reset, in order. loadingData and the
		// spinner are left as they are because the newer request is still pending.
		if (staleReplies > 0) { staleReplies--; return; }
		String succeed = (String) map.get("succeed");
		String message = (String) map.get("message");
		
		// Only the exact string "true" counts as success; a missing succeed key goes to the error
		// branch.
		if (succeed != null && succeed.equals("true")) {
			ArrayList<HashMap<String, String>> newlist = (ArrayList<HashMap<String, String>>) map.get("locusList");
			// A null locusList changes neither the rows nor existData; only the loading state at
			// the end is cleared.
			if (newlist != null) {
				if(newlist.size()!=0){
					list.addAll(newlist);
					// 重新装载数据
					listAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					locusIsEmpty.setVisibility(View.GONE);
				}else{
					// An empty page means no more data. The empty text replaces the list only when
					// nothing was loaded before, so earlier pages stay on screen.
					existData = false;
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						locusIsEmpty.setVisibility(View.VISIBLE);
					}
				}		
			}
		} else {
			// On failure, the server message is shown in place of the list and as a toast, or the
			// serverError text when the message is missing or empty. existData is untouched, so a
			// later getData may request again.
			if(message!=null && message.length()!=0){
				locusIsEmpty.setText(message);
			} else {
				locusIsEmpty.setText(R.string.serverError);
			}
			listView.setVisibility(View.GONE);
			locusIsEmpty.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), locusIsEmpty.getText().toString(), Toast.LENGTH_LONG).show();

		}
		
		// Runs on every path but a dropped stale reply's, including a null locusList, so later
		// getData calls are not blocked.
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

/*
 * Shows the signed-in user's time-off-in-lieu records for one year as a flat list filled page by
 * page. onActivityCreated builds the adapter over the shared list, resets paging, sets year to the
 * current year and calls getData. getData sends a request for the next page only when loadable()
 * allows it. execute appends the returned rows; on an empty page it sets existData false, so no
 * more pages are requested. A year chosen in the dialog reaches handler, which resets and loads
 * page 1 for that year. reset, getData and execute use the views found in onActivityCreated, so it
 * must run first.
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

/**
 * 我的调休信息
 *
 */
public class MyTransferHolidayFragment extends Fragment implements 
ReceiveTransData
{
	private final String TAG="MyTransferHolidayFragment";
	private ListView listView=null;
	private ListViewAdapter listAdapter=null;
	/**
	 * Rows shown by the adapter, read under "date", "week" and "transferInfo". They are appended
	 * page by page and cleared only by reset.
	 */
	private ArrayList<HashMap<String, String>> list=
			new ArrayList<HashMap<String,String>>();	

	public View view=null;
	private TextView kqMyTransferHolidayIsEmpty=null; //无信息
	public Handler handler=null; //刷新数据
	/**
	 * onActivityCreated replaces this with the current year before the first request.
	 */
	public String year="2012";
	private DialogFragment dialogFragment=null; //按年筛选对话框
	private LinearLayout kqMyTransferHolidayLoading=null; //loading 圆圈	
	/**
	 * Number of the last page requested; 0 means none yet. getData pre-increments it, so the first
	 * request asks for page 1.
	 */
	private int pageIndex=0;
	public int pageSize=10;
	private boolean loadingData=false;
	/** Replies still due for requests sent before the last reset; they come in order and are dropped. */
	private int staleReplies=0;
	//用于表示列表已经到达底部，不存在更多的数据
	private boolean existData=true;
	//0:假期  1：调休
	private String typeHoliday="1";

	/**
	 * getData sends nothing unless this is true: no request is pending and no empty page has
	 * arrived since the last reset.
	 */
	public boolean loadable()
	{
		return !loadingData&&existData;
	}
	/**
	 * 重置数据
	 */
	public void reset()
	{
		pageIndex = 0;
		existData=true;
		// The pending request's reply will be dropped; otherwise rows for the previous year or
		// page could be appended after the reset.
		if(loadingData) staleReplies++;
		loadingData=false;
		list.clear();
		listAdapter.notifyDataSetChanged();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.kq_mytransferholiday, container, false);
        return view;
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.kq_holiday_items, menu);
		super.onCreateOptionsMenu(menu, inflater);
	} 
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        listView=(ListView)view.findViewById(R.id.kqMyTransferHolidayListView);   
        kqMyTransferHolidayIsEmpty=(TextView)view.findViewById(R.id.kqMyTransferHolidayIsEmpty);
        kqMyTransferHolidayLoading=(LinearLayout)view.findViewById(R.id.myTransferHolidayLoading);
        listAdapter=new MyTransferHolidayListViewAdapter(
         		   view.getContext(),list,
         		   R.layout.kq_mytransferholiday_list_item,   					
         		   new String[]      { "date","week","transferInfo" },                        
         		   new int[] { R.id.date,R.id.week,R.id.transferInfo }     					
         				);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
        listAdapter.setObj(this);
        // Sets pageIndex to 0 and clears the flags before the first request. reset needs
        // listAdapter, so it comes after the adapter is built.
        reset();
        
        Calendar c = Calendar.getInstance();  
        int year=c.get(Calendar.YEAR);
        this.year=year+"";        
        getData();
    }
    
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected");
		
		switch (item.getItemId()) {

		case R.id.searchHolidayByYear_menu: //按年查询
			// dialogFragment is created in onResume, so this relies on onResume having run.
			dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
			dialogFragment.show(getFragmentManager(), "dialog");
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        handler=new Handler(){
    		public void handleMessage(Message msg) {
    				
    				switch (msg.what) {
    				case 0:				
    					MyTransferHolidayFragment.this.year=(String)msg.getData().get("data");
    					// getData here doesn't reset, unlike MyHolidayFragment.getData, so this
    					// call is what restarts at page 1, empties the old year's rows and clears
    					// the flags. Without it, loadable() could stay false and the new year
    					// would be ignored, or its rows would be appended to the old ones.
    					MyTransferHolidayFragment.this.reset();
    					getData();
    					break;

    				} //switch
    				super.handleMessage(msg);
    		} //handleMessage
        };
        
        dialogFragment=new SetHolidayYearSpinnerFragment(handler,
        		getResources().getString(R.string.statisrange),
        		getResources().getString(R.string.year),typeHoliday);
    }
	
    public void getData(){
		Log.i(TAG, "getData");	

    	// A call made while a page is loading, or after an empty page, returns without sending, so
    	// repeated calls don't request the same page twice.
    	if ( loadable() ) {
    		loadingData=true;
    		kqMyTransferHolidayLoading.setVisibility(View.VISIBLE);
      		
      		ApplicationEx app=ApplicationEx.getInstance();
      		User user=app.getUserview();
      		String a0100=user.getA0100();
      		String unit_id=user.getUnit_id();
      		
      		HashMap hm=new HashMap();
      		hm.put("a0100",a0100);
      		hm.put("unit_id", unit_id);
      		hm.put("pageSize", pageSize+"");
      		// pageIndex advances when the request is sent, so the next call asks for the following
      		// page whatever this reply turns out to be. After reset, three calls send pages 1, 2
      		// and 3, each with pageSize 10.
      		hm.put("pageIndex", ++pageIndex+"");  
      		hm.put("nbase", user.getDbname());
      		hm.put("year", year);
      		// transType "4" marks this as the paged time-off request; the other requests in these
      		// files use "3", "6" and "7".
      		hm.put("transType","4");
      		
      		TransVo transvo=new TransVo("9102002101",hm);
      		
      		HttpReqTask reqtask=new HttpReqTask(transvo,this);
      		reqtask.execute();
       		
    	}
	}
	
    /**
     * 处理服务器返回的调休信息
     */
	@Override
	public void execute(HashMap map) {
		Log.i(TAG, "execute");
		// Replies to requests counted by reset are discarded before they can touch the list, the
		// paging flags or the spinner.
		if(staleReplies>0) { staleReplies--; return; }
		
		String succeed=(String)map.get("succeed");
		if(succeed!=null&&succeed.equals("true")){  //服务器返回成功
			ArrayList<HashMap<String, String>> newlist=(ArrayList)map.get("transferHolidayList");
			
			if (newlist!=null) {
				if (newlist.size()!=0) {
					// A non-empty page is appended after the rows already shown.
					list.addAll(newlist);
					listAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					kqMyTransferHolidayIsEmpty.setVisibility(View.GONE);
				}
				else {  

					// An empty page ends paging. With pageSize 10, suppose pages 1 to 3 return 10,
					// 10 and 3 rows and page 4 returns an empty list: existData goes false and all
					// 23 rows stay visible. The empty-state text shows only when not a single row
					// was loaded.
					existData=false;
					if (list.size()==0) {
							listView.setVisibility(View.GONE);
							kqMyTransferHolidayIsEmpty.setVisibility(View.VISIBLE);
					}
				}									
			}
			else {
				// A success reply without "transferHolidayList" is shown the same way as a server
				// error.
				listView.setVisibility(View.GONE);
				kqMyTransferHolidayIsEmpty.setText(R.string.serverError);
				kqMyTransferHolidayIsEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(view.getContext()
			    		, R.string.serverError
			    		, Toast.LENGTH_LONG).show();				
			}
		}else{
			listView.setVisibility(View.GONE);
			kqMyTransferHolidayIsEmpty.setText(R.string.serverError);
			kqMyTransferHolidayIsEmpty.setVisibility(View.VISIBLE);
  		    Toast.makeText(view.getContext()
  		    		, R.string.serverError
  		    		, Toast.LENGTH_LONG).show();	
		}
		
  		// Runs for every reply that wasn't dropped, so loadable() turns true again unless an empty
  		// page set existData false.
  		kqMyTransferHolidayLoading.setVisibility(View.GONE);
  		loadingData=false;
	} 

}

/*
 * Shows the signed-in user's leave records for one year as an expandable list, with one group per
 * leave type and field/value rows under each group. onActivityCreated builds the adapter over the
 * shared lists holidayTypes and holidayTypesData, sets year to the current year and calls getData.
 * getData resets both lists and sends one request for that year, with this fragment as the
 * receiver; execute fills the same lists from the reply. The year dialog made in onResume reports
 * a chosen year through handler, which stores it and calls getData again. onActivityCreated must
 * run before reset or getData, and onResume must run before the menu item is used.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的请假条
 *
 */
public class MyHolidayFragment extends Fragment implements 
ReceiveTransData
{
	private final String TAG="MyHolidayFragment";
	private ExpandableListView listView=null;
	private SimpleExpandableListAdapter listAdapter=null;
	public View view=null;
	private TextView kqMyHolidayIsEmpty=null; //无信息
	public Handler handler=null; //刷新数据
	private DialogFragment dialogFragment=null; //按年筛选对话框
	public String year=null;
	private LinearLayout myHolidayLoading=null; //loading 圆圈
	private boolean loadingData=false;
	/** Replies still due for requests sent before the last reset; they come in order and are dropped. */
	private int staleReplies=0;
	//用于表示列表已经到达底部，不存在更多的数据
	private boolean existData=true;
	//0:假期  1：调休
	private String typeHoliday="0";
	/**
	 * Group rows for the adapter, each map read under the key "holidayType". The adapter keeps
	 * this list object, so it is only cleared and refilled in place, never replaced.
	 */
	List<Map<String,String>> holidayTypes=new ArrayList<Map<String,String>>();
	/**
	 * Child rows: one inner list per group, in the same order as holidayTypes, with each map read
	 * under "fieldItem" and "fieldItemValue".
	 */
	List<List<Map<String, String>>> holidayTypesData=new ArrayList<List<Map<String, String>>>();

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.kq_myholiday, container, false);
        return view;
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.kq_holiday_items, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * True only when no request is pending and the last successful reply was not empty.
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
		existData=true;
		// A request still in flight is counted so that its reply is dropped. For example, if
		// getData runs twice quickly, staleReplies goes to 1; the first reply only decrements it
		// back to 0, and the second reply fills the list.
		if(loadingData) staleReplies++;
		loadingData=false;

		// Expanded groups are collapsed while the old groups still exist, so expanded state the
		// list view holds for old group positions doesn't carry over to the next year's groups.
		int count=listAdapter.getGroupCount();
		for (int i = 0; i < count; i++) { 
			listView.collapseGroup(i);			   
		}
		holidayTypesData.clear();
		holidayTypes.clear();
		listAdapter.notifyDataSetChanged();
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated(savedInstanceState)");
        
        listView=(ExpandableListView)view.findViewById(R.id.kqMyHolidayListView);
        kqMyHolidayIsEmpty=(TextView)view.findViewById(R.id.kqMyHolidayIsEmpty);
        myHolidayLoading=(LinearLayout)view.findViewById(R.id.myHolidayLoading);
        listAdapter= new SimpleExpandableListAdapter( 
                view.getContext(),holidayTypes,R.layout.kq_myholiday_list_header,
                new String[] { "holidayType" },new int[] {R.id.kqmyholidaylist_header},                
                holidayTypesData,R.layout.kq_myholiday_list_item,
                new String[] { "fieldItem" ,"fieldItemValue"}, 
                new int[] { R.id.kqMyHolidayList_fieldItem,R.id.kqMyHolidayList_fieldItemValue }
               ); 		
        listView.setAdapter(listAdapter);
        
        // The first load is for the current calendar year in the device's default time zone; the
        // dialog can change it later.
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
			// dialogFragment is created in onResume, so this item relies on onResume having run.
			dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
			dialogFragment.show(getFragmentManager(), "dialog");
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}    
    @Override
    public void onResume() {
    	super.onResume();
    	
        // A message with what 0 carries the chosen year as a String under "data". The handler and
        // the dialog are rebuilt together on each resume, so the dialog made alongside this
        // handler reports to it.
        handler=new Handler(){
    		public void handleMessage(Message msg) {
    				
    				switch (msg.what) {
    				case 0:				
    					MyHolidayFragment.this.year=(String)msg.getData().get("data");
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
    
    private void getData(){
    	Log.i(TAG, "getData()");
    	// Resetting before sending clears the previous year's rows and marks any pending request
    	// as stale, so only this request's reply is shown.
    	reset();
    	loadingData=true;
    	myHolidayLoading.setVisibility(View.VISIBLE);
  		
  		ApplicationEx app=ApplicationEx.getInstance();
  		User user=app.getUserview();
  		String a0100=user.getA0100();
  		String unit_id=user.getUnit_id();
  		
  		HashMap hm=new HashMap();
  		hm.put("a0100",a0100);
  		hm.put("unit_id", unit_id);
  		hm.put("nbase", user.getDbname());
  		hm.put("year", year);
  		// transType "3" tells this request apart from the others sent under the same transaction
  		// code, which use "4", "6" and "7".
  		hm.put("transType","3");
  		
  		TransVo transvo=new TransVo("9102002101",hm);
  		
  		HttpReqTask reqtask=new HttpReqTask(transvo,this);
  		reqtask.execute();
     }

    /**
     * 处理服务器返回的请假条信息
     */
	@Override
	public void execute(HashMap map) {
		Log.i(TAG, "execute(HashMap map)");
		// Replies to requests counted by reset are discarded before they can touch the lists or
		// the loading state.
		if(staleReplies>0) { staleReplies--; return; }
		
		String succeed=(String)map.get("succeed");
		if(succeed!=null&&succeed.equals("true")){  //服务器返回成功
			
			// Appends into the adapter's own lists. reset in getData emptied them, so they end up
			// holding exactly this reply.
			holidayTypes.addAll((List)map.get("holidayTypes"));
			holidayTypesData.addAll((List)map.get("holidayTypesData"));
			
			// If either list is empty, the reply counts as no data: existData goes false and the
			// empty-state text replaces the list.
			if (holidayTypesData.size()==0 || holidayTypes.size()==0) {
				existData=false;
				listView.setVisibility(View.GONE);
				kqMyHolidayIsEmpty.setVisibility(View.VISIBLE);
			}
			else {

				listAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				// Group 0 exists in this branch, since holidayTypes is non-empty.
				listView.expandGroup(0); //默认展开第一个分组
				kqMyHolidayIsEmpty.setVisibility(View.GONE);

			}
		}else{
			listView.setVisibility(View.GONE);
			// On failure, the empty-state view shows the server-error text and a toast shows the
			// server's message.
			kqMyHolidayIsEmpty.setText(R.string.serverError);
			kqMyHolidayIsEmpty.setVisibility(View.VISIBLE);
			String message=(String)map.get("message");
  		    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
		}
		
		// Every reply that wasn't dropped reaches this point, so the spinner hides and loadable()
		// can return true again.
		myHolidayLoading.setVisibility(View.GONE);
		loadingData=false;		
	} 

}

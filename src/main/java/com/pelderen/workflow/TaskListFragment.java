/*
 * Shows the user's pending workflow tasks as a paged, pull-to-refresh list filled from a server
 * transaction, and opens a tapped task in ApprovalFormActivity. Every reload goes through reset()
 * and then getData(). reset() clears the filters, the page counter and the rows, and getData()
 * sends the current filters with the next page number. Replies come back through execute(), which
 * appends rows to the list the adapter shares or marks that no more pages exist. Filters arrive
 * from the search dialog through sendMessage() or from the search box, and a RESULT_OK from the
 * form reloads the list.
 */
package com.pelderen.workflow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.util.ListViewPullRefresh;
import com.pelderen.util.Message;
import com.pelderen.workflow.adapter.TaskListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**待办任务
 * <p>Title:TaskListFragment.java</p>
 *
 */
public class TaskListFragment extends Fragment implements Message,AdapterView.OnItemClickListener, ReceiveTransData {
	private ListViewPullRefresh mListView = null;//我的待办工作listview
	/**
	 * The same list object is handed to the adapter, so rows are added or cleared here and then
	 * shown after notifyDataSetChanged(); it is never replaced.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();// 信息列表
	private ListViewAdapter adapter;
	private TextView taskIsEmpty;
	/**
	 * Last page number requested; it is 0 after reset(), so getData() asks for page 1, then 2, and
	 * so on.
	 */
	private int pageIndex = 0;
	/**
	 * Sent with every request as the page size; execute() uses the same count of 10 as its
	 * threshold for showing the search panel.
	 */
	public int pageSize = 10;
	private EditText search_value;
	private LinearLayout search_panel;
    private String query_type = "1";//全部类型
    private String task_type = "1";//待办
    private String recently_days = ""; //全部时间
    private String startDate = "";//开始日期
    private String endDate = "";//结束日期
    private String taskFormName = "";//任务名称
    private String businessId = "1";
    private String mSelfApply = "0";//是否为自助申请
    /**
     * Set false by execute() when a page comes back empty or without a list, which makes getData()
     * do nothing until reset() sets it true again.
     */
    private boolean existData = true;//还有数据
    private int query = 0; // counts the queries reset() starts; a page of an earlier one is dropped
	/**
	 * Lets other code check whether another page may still be requested.
	 */
	public boolean isExistData() {
		return existData;
	}

	/**
	 * The bundle's "id" string becomes the business id in onCreateView().
	 */
	public static TaskListFragment newInstance(Bundle bundle){
		TaskListFragment fragment = new TaskListFragment();
		fragment.setArguments(bundle);
		return fragment;
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.flow_tasklist, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();//获取用户点击了那一项
		switch(id){
		case R.id.search_task://点击了搜索
			showSearchOptionsDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The dialog gets this fragment as its Message target, so the filters chosen there come back
	 * through sendMessage().
	 */
	private void showSearchOptionsDialog() {
		 Bundle  bundle = new Bundle();
		 SearchOptionsDialogFragment dialogFragment = SearchOptionsDialogFragment.newInstance(bundle);
		 dialogFragment.setmMsg(this);
		 dialogFragment.show(getFragmentManager(), "setoptions");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//获取传递过来的id，为空时默认为1
		if(getArguments()!=null){
			businessId = getArguments().getString("id");
			// Missing arguments, a null id and an empty id all fall back to "1".
			businessId = (businessId==null || businessId.length()==0)?"1":businessId;
		}
	    View rootview = inflater.inflate(R.layout.flow_tasklist, container,false);//待办工作fragment
		mListView = (ListViewPullRefresh) rootview.findViewById(R.id.mytasklistview);
		taskIsEmpty = (TextView) rootview.findViewById(R.id.taskIsEmpty);
		search_panel = (LinearLayout)rootview.findViewById(R.id.search_panel);//查询框面板
		ImageView search_btn = (ImageView)rootview.findViewById(R.id.search_btn);
		search_value = (EditText)rootview.findViewById(R.id.search_value);
		//点击搜索按钮
		search_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// reset() clears taskFormName, so the typed text must be read after it; any
				// filters chosen earlier in the dialog are dropped by this search.
				reset();
				taskFormName = search_value.getText().toString().trim();
				getData();//调接口
			}
		});
		// The adapter must exist before the reset() call below, because reset() calls its
		// notifyDataSetChanged().
		adapter = new TaskListViewAdapter(getActivity(), mDataList,R.layout.flow_tasklist_item, new String[] { "task_topic","senduser", "receive_time", "state","task_pri","tabid" },
									new int[] { R.id.task_topic_textView,R.id.senduser_textView, R.id.receive_time_textView, R.id.state_textView});
		adapter.setObj(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	    mListView.setOnRefreshListener(new ListViewPullRefresh.OnRefreshListener() {
				@Override
				public void onRefresh() {
					reset();
					getData();
					mListView.onRefreshComplete();
					Log.v("刷新", "shuax111111111");
				}
			});
		reset();
		getData();
		return rootview;
	}

	
	/**
	 * Each call asks for one more page with the current filters; when existData is false nothing
	 * is sent.
	 */
	public void getData(){
		if(existData){
			HashMap<String, String> hm=new HashMap<String, String>();
			hm.put("transType", businessId);
			hm.put("query_type",query_type);
			hm.put("bs_flag", task_type);
			hm.put("pageSize", String.valueOf(pageSize));
			// Pre-increment, so the first call after reset() sends page "1" and the second sends
			// "2".
			hm.put("pageIndex", String.valueOf(++pageIndex));
			hm.put("startDate", startDate);
			hm.put("endDate", endDate);
			hm.put("days", recently_days);
			hm.put("taskFormName", taskFormName);
			TransVo transvo = new TransVo("9102009001", hm);
			// Captures the query count at send time; a reset() before the reply arrives raises
			// query, so that stale page never reaches execute().
			final int sent = query;
			HttpReqTask reqtask = new HttpReqTask(transvo,new ReceiveTransData() {
				public void execute(HashMap map) {
					if (sent == query) // a page of the list before the last reset is dropped
						TaskListFragment.this.execute(map);
				}
			});
			reqtask.execute();
		}
	}
	
	/**
	 * Besides clearing filters and rows, it raises query so replies to earlier requests are
	 * ignored, and restores existData so paging can start again.
	 */
	public void reset(){//重置查询条件
	    query_type = "1";
	    task_type = "1";
	    recently_days = "";
	    startDate = "";
	    endDate = "";
	    pageIndex = 0;
		existData = true;
		taskFormName = "";
		mDataList.clear();
		adapter.notifyDataSetChanged();
		query++;
	}
	@Override
	public void sendMessage(HashMap map) {
		// reset() runs first so the dialog's values survive it; taskFormName stays empty, so a
		// name search is never combined with dialog filters.
		reset();
		recently_days = (String) map.get("recently_days");
		task_type = (String) map.get("task_type");
		query_type = (String) map.get("query_type");
		startDate = (String) map.get("startDate");
		endDate = (String) map.get("endDate");
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 列表带有下拉刷新头部，位置需减1
		Map<String, Object> map = mDataList.get(position-1);
		// The row maps are the ones execute() appended from the server reply, so these keys are
		// read as the server sent them.
		String  value = (String) map.get("task_topic");
		String tabid = (String) map.get("tabid");
		String task_id = (String) map.get("task_id");
		String ins_id = (String) map.get("ins_id");
		String infor_type = (String) map.get("infor_type");
		String factorFlag = (String) map.get("factorFlag");//自助申请标识
		String operationType = (String) map.get("operationtype");
		try{
			Bundle bundle = new Bundle();
			bundle.putString("businessId", businessId);
			bundle.putString("selfapply", mSelfApply);
			bundle.putString("tabid", tabid);
			bundle.putString("task_id", task_id);
			bundle.putString("ins_id", ins_id);
			bundle.putString("task_topic", value);
			bundle.putString("infor_type", infor_type);
			bundle.putString("factorFlag", factorFlag);//自助申请标识
			bundle.putString("operationType", operationType);
			bundle.putString("isResetData", "true");
			Intent intent=new Intent(view.getContext(),ApprovalFormActivity.class);
			 intent.putExtras(bundle);
			 // Request code 1 is the one onActivityResult() checks before reloading the list.
			 startActivityForResult(intent , 1);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
		
	}

		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 reloads, and the reload starts again at page 1 with
		// all filters cleared.
		switch(resultCode){
		case Activity.RESULT_OK:
			switch(requestCode){
			case 1:
				reset();
		        getData();
				break;
			}
		}
	}
	
	//初始化测试数据
	private void initTestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "人员调入单");
		map.put("user", "张三");
		map.put("time", "2013-10-10 09:23");
		map.put("img", "1");
		mDataList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "请假单");
		map1.put("user", "xxx");
		map1.put("time", "2013-10-10 10:13");
		map1.put("img", "2");
		mDataList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "加班单");
		map2.put("user", "xxx");
		map2.put("time", "2013-10-10 09:35");
		map2.put("img", "3");
		mDataList.add(map2);
	}


	@Override
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		// Anything but the string "true", including a missing key, takes the error branch below.
		if(null!=succeed&&succeed.equals("true")){
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> newlist = (ArrayList<HashMap<String, Object>>) map.get("inWaitingTaskList");
			if(newlist!=null){
				if(newlist.size()>0){
					mDataList.addAll(newlist);// 把新增的数据加入到原来list中
					adapter.notifyDataSetChanged();//更新adapter
					mListView.setVisibility(View.VISIBLE);
					taskIsEmpty.setVisibility(View.GONE);
				}else{
					// An empty page ends paging; the empty notice shows only if no earlier page
					// added rows, so a list that runs out after page 2 stays visible.
					existData = false;
					if(mDataList.size()==0){
						mListView.setVisibility(View.GONE);
						taskIsEmpty.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// A successful reply without the list is treated as a server error and also stops
				// paging.
				existData = false;
				mListView.setVisibility(View.GONE);
				taskIsEmpty.setText(R.string.serverError);
				taskIsEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_LONG).show();
			}
			// Example: a first page of 10 rows shows the panel and one of 7 does not; nothing in
			// this class hides it again.
			if(mDataList.size()>=10){
				search_panel.setVisibility(View.VISIBLE);
			}

		}else{
			// A failed reply hides the list even when earlier pages had rows, and leaves existData
			// as it was.
			String message = (String) map.get("message");
			mListView.setVisibility(View.GONE);
			taskIsEmpty.setVisibility(View.VISIBLE);
			if(message!=null&&message.trim().length()!=0){
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				taskIsEmpty.setText(message);
			}else{
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
				taskIsEmpty.setText(R.string.serverError);
			}
		}
		
	}

}

/*
 * Shows a paged, pull-to-refresh list of workflow tasks whose kind comes from the "id" argument.
 * Every new query calls initialize, which empties the list, resets paging and bumps a query
 * counter, then getData. getData sends the next page request only while existData allows it.
 * Replies tagged with an older counter are dropped, and execute appends each page and decides
 * whether more remain. Search text, pull-down, scrolling to the end and the dialogs via
 * sendMessage all go through this pair, and a tapped row opens ApprovalFormActivity.
 */
package com.pelderen.workflow;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.ListViewAdapter;
import com.pelderen.util.ListViewPullRefresh;
import com.pelderen.util.Message;
import com.pelderen.util.fragment.ListDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**   
 * <p>Description: 待办或已办工作流</p>     
 */
public class ApprovedTaskListFragment extends Fragment implements Message, ReceiveTransData,AdapterView.OnItemClickListener{

	private ListViewPullRefresh mListView;
	private ListViewAdapter listViewAdapter;
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private TextView taskIsEmpty;
	/**
	 * Also acts as a lock: getData clears it before sending, so further scroll events send nothing
	 * until execute sets it true again after a full page.
	 */
	private boolean existData=true;	//true：有数据;false：没有数据
	private int query = 0; // counts the queries initialize() starts; a page of an earlier one is dropped
	private String mBusinessId="1";//1-待办；2-已办；3-待阅
	private String mSelfApply; //是否自助申请，0-否；1-是
	//以下用于分页
	private int pageIndex=0;
	/**
	 * Sent as text with each request; initialize sets it back to 10.
	 */
	public int pageSize=10;
	
	//以下查询条件的类型
	private String query_type="1";//0-待办，1-已办
	private String recently_days="";//最近几天
	private String startDate="";//开始时间
	private String endDate="";//结束时间
	private String taskFormName="";//模板名称
	private String query_method="0";//排序方式，0-按任务提交时间降序1-按任务提交时间升序2-按申请人代码号升序3-按申请人代码号降序
	private String task_type="1";//业务类型0-流程1-申请单
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview=inflater.inflate(R.layout.flow_tasklist, container,false);
		// Arguments override the default business id, which is sent as transType and compared with
		// the reply's transType.
		Bundle bundle=getArguments();
		if(bundle!=null){
			mBusinessId=bundle.getString("id");
			mSelfApply=bundle.getString("selfapply");
		}
		// initialize uses taskIsEmpty, mListView and listViewAdapter, so it must run after
		// initListViewUI has set them.
		initSearch(rootview);
		initListViewUI(rootview);
		initialize();
		getData();
		return rootview;
	}

	//初始化查询UI
	private void initSearch(View rootView){
		ImageView btnok= (ImageView) rootView.findViewById(R.id.search_btn);
		final EditText searchText=(EditText)rootView.findViewById(R.id.search_value);
		searchText.setText(null);
		btnok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The search text becomes the form-name filter, and the list restarts from page 1
				// under a new query counter.
				taskFormName=searchText.getText().toString();
				initialize();
				getData();
			}
		});
	}
	
	//初始化列表UI
	private void initListViewUI(View rootview) {
		taskIsEmpty = (TextView)rootview.findViewById(R.id.taskIsEmpty);
		taskIsEmpty.setVisibility(View.GONE);

		// The adapter maps the five keys of each row map to the five text views in order and reads
		// mList directly, so any change to mList needs notifyDataSetChanged.
		listViewAdapter = new ListViewAdapter(getActivity(), mList, R.layout.flow_approved_tasklist_item,
				new String[]{"title","user","time","curr_user","task_state"}, 
				new int[]{R.id.formname_textView,R.id.user_textView,R.id.time_textView,R.id.curr_user_textView,R.id.task_state_textView});
		mListView = (ListViewPullRefresh) rootview.findViewById(R.id.mytasklistview);
		mListView.setAdapter(listViewAdapter);
		mListView.setOnItemClickListener(this);
		
		//listView下拉刷新监听接口
		mListView.setOnRefreshListener(new ListViewPullRefresh.OnRefreshListener(){
			public void onRefresh() {
				initialize();
				getData();
				mListView.onRefreshComplete();
				Log.v("刷新","shuax111111111");
			}
		});
		
		//listView上拉加载更多监听接口
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			// Fires on every scroll. When the last item is in view and the list is not empty,
			// getData asks for the next page. For example, 0 first visible plus 10 visible equals
			// a total of 10. existData keeps repeated calls from sending duplicate requests.
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//这段代码绝对不能少
                mListView.setFirstItemIndex(firstVisibleItem);
				
				//是否滚到最后一行
				if (firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0) {
					//如果后台还有数据,加载下一页
					getData();
				}
				
			}
		});
	}
	
	//初始化数据
	protected void initialize() {
		// Resets view state and paging. query++ makes any reply to an earlier request fail the
		// sent == query check in getData's callback. Nothing loads until getData is called
		// afterwards.
		taskIsEmpty.setVisibility(View.GONE);
		taskIsEmpty.setText(R.string.noRecord);
		mListView.setVisibility(View.VISIBLE);
		existData=true;
		pageIndex=0;
		pageSize=10;
		mList.clear();
		listViewAdapter.notifyDataSetChanged();
		query++;
	}
	
	//加载数据
	protected void getData() {
		if(existData){
			existData=false;
			HashMap<String,String> hm = new HashMap<String,String>();
			// mBusinessId goes out as transType, so execute accepts only replies that echo the
			// same value.
			hm.put("transType", mBusinessId);
			hm.put("pageSize", pageSize+"");
			// Pre-increment means the pages sent are numbered 1, 2, 3 and so on.
			hm.put("pageIndex", ++pageIndex+"");
			hm.put("query_type", query_type);
			hm.put("bs_flag", task_type);
			hm.put("startDate", startDate);
			hm.put("endDate", endDate);
			hm.put("days", recently_days);
			hm.put("query_method", query_method);
			hm.put("taskFormName", taskFormName);
			TransVo transvo = new TransVo("9102009001",hm);
			// Captures the counter at send time. If initialize runs before the reply, for example
			// sent is 3 while query is now 4, that page is discarded. initialize has already reset
			// existData to true, so the discard does not block the new query.
			final int sent = query;
			HttpReqTask reqtask = new HttpReqTask(transvo, new ReceiveTransData() {
				public void execute(HashMap map) {
					if (sent == query) // a page of the list before the last reset is dropped
						ApprovedTaskListFragment.this.execute(map);
				}
			});
			reqtask.execute();
		}
	}
	
	//测试数据
	private void initTestData(){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("title", "人员调入单");
		map.put("user", "张三");
		map.put("time", "2013-10-10 09:23~2013-10-11 10:13");
		map.put("curr_user", "李xx");
		map.put("task_state", "等待");
		map.put("img", R.drawable.ic_action_red);
		mList.add(map);
		map=new HashMap<String,Object>();
		map.put("title", "请假单");
		map.put("user", "xxx");
		map.put("time", "2013-10-10 10:13~2013-10-11 10:13");
		map.put("curr_user", "王五");
		map.put("task_state", "等待");
		map.put("img", R.drawable.ic_action_yellow);
		mList.add(map);
		map=new HashMap<String,Object>();
		map.put("title", "加班单");
		map.put("user", "xxx");
		map.put("time", "2013-10-10 09:35~2013-10-11 10:13");
		map.put("curr_user", "任xx");
		map.put("task_state", "等待");
		map.put("img", R.drawable.ic_action_green);
		mList.add(map);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one before indexing mList, so clicked position 1 maps to the
		// first loaded row.
		Map<String,Object> map=mList.get(position-1);
		String value = (String)map.get("task_topic");
		String tabid = (String)map.get("tabid");//模版号
		String task_id = (String)map.get("task_id");//步骤号
		String ins_id = (String)map.get("ins_id");//流程id
		String factorFlag = (String)map.get("factorFlag");//是否允许再次发起报批
		String  operationType =(String)map.get("operationtype"); //是否允许操作
		String infor_type=(String)map.get("infor_type");
		try {
			Bundle bundle = new Bundle();
			bundle.putString("businessId", mBusinessId);
			bundle.putString("selfapply", mSelfApply);
			bundle.putString("tabid", tabid);	
			bundle.putString("task_id", task_id);
			bundle.putString("ins_id", ins_id);
			bundle.putString("task_topic", value);
			bundle.putString("factorFlag", factorFlag);
			bundle.putString("operationType", operationType);
			bundle.putString("infor_type", infor_type);
			bundle.putInt("read", 1);
			Intent intent = new Intent(view.getContext(), ApprovalFormActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} catch (ActivityNotFoundException e) {			
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.flow_tasklist, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		switch (id) {
		
		// Only the search item triggers an action here; every item still goes to the superclass.
		case R.id.search_task:
			showSearchOptionsDialog();
			break;
			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	//弹出搜索菜单
	private void showSearchOptionsDialog() {
		// The done list ("2") opens the filter dialog. The to-read list ("3") opens a two-choice
		// list whose picked position becomes query_method. Other kinds open nothing.
		if("2".equals(mBusinessId)){//已办
			
			Bundle bundle=new Bundle();
			SearchOptionsDialogFragment dialogFragment=SearchOptionsDialogFragment.newInstance(bundle);
			dialogFragment.setmMsg(this);
			dialogFragment.show(getFragmentManager(), "setoptions");
			
		}else if("3".equals(mBusinessId)){//待阅

			String title=getString(R.string.task_state);
			// Both choices are joined by a backtick into the single items string that
			// ListDialogFragment.newInstance takes.
			String items=getString(R.string.approved_in_service)+"`"+getString(R.string.approved_finish);
			ListDialogFragment listDialogFragment=ListDialogFragment.newInstance(title, items);
			listDialogFragment.setmMsg(this);
			listDialogFragment.show(getFragmentManager(), "setoptions");
			
		}
	}

	//接收设置的查询条件
	@SuppressWarnings("rawtypes")
	public void sendMessage(HashMap item) {
		// initialize runs first so the new filter starts at page 1 and drops replies to the
		// previous query. Which keys the map carries depends on the dialog that sent it.
		initialize();
		if("2".equals(mBusinessId)){//已办
			
			recently_days =(String) item.get("recently_days");
			query_type=(String) item.get("query_type");
			startDate=(String) item.get("startDate");
			task_type=(String) item.get("task_type");
			endDate=(String) item.get("endDate");
			
		}else if("3".equals(mBusinessId)){//待阅
			
			// String.valueOf turns the chosen position into text whatever its boxed type; for
			// example, position 1 sends "1".
			query_method=String.valueOf(item.get("position"));
			
		}
		
		getData();
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		// Success requires "succeed" to equal "true", and replies whose transType differs from
		// mBusinessId are ignored.
		String succeed = (String)map.get("succeed");
		if(succeed!=null&&succeed.equals("true")){
			String transType = (String)map.get("transType");
			if(mBusinessId.equals(transType)){
				ArrayList<HashMap<String,Object>> newlist = (ArrayList<HashMap<String,Object>>)map.get("resloveTaskList");
				if(newlist!=null){
					// The page is appended. Fewer than 10 rows stops paging and 10 or more allows
					// the next load, matching the pageSize that initialize sets. For example, 10
					// rows then 4 rows stops after page 2.
					mList.addAll(newlist);
					listViewAdapter.notifyDataSetChanged();
					if(newlist.size()!=0){
						if(newlist.size()<10){
							existData=false;//没数据
						}else{
							existData=true;//有数据
						}
					}else{
						existData=false;//没数据
						// An empty page shows the empty notice only when no earlier page loaded
						// any rows.
						if(mList.size()==0){
							mListView.setVisibility(View.GONE);
							taskIsEmpty.setVisibility(View.VISIBLE);
						}
					}

				}else{
					// A reply without the list key is treated as having no records.
					existData=false;//没数据
					taskIsEmpty.setText(R.string.noRecord);
					mListView.setVisibility(View.GONE);
					taskIsEmpty.setVisibility(View.VISIBLE);
				}
				
			}
		}else{
			// On failure the list is hidden and a non-blank server message replaces the notice
			// text. existData stays false, so scrolling won't retry until initialize runs.
			mListView.setVisibility(View.GONE);
			taskIsEmpty.setVisibility(View.VISIBLE);			
			String message = (String)map.get("message");
			if(message!=null&&message.trim().length()!=0){
				taskIsEmpty.setText(message);
			}else{
				taskIsEmpty.setText(R.string.serverError);
			}
		}		
	}

}

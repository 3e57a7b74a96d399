/*
 * Shows a paged, single-select list of people fetched from a server and passes the tapped person
 * to the host activity as an Intent. onCreateView wires the search box, the error and total bars
 * and the list, whose style comes from the "userShow" argument. getData increments pageIndex and
 * sends one page request, and execute routes each reply: list pages go to addList and transType
 * "5" sets the search hint. Scrolling to the bottom asks for the next page while loadable() holds,
 * and a new search or organization first resets everything through initialize().
 */
package com.pelderen.util.selectusers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.ListViewAdapter;
import com.pelderen.util.tree.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-select person list. Results are fetched a page at a time through HttpReqTask and come
 * back, unless a new query cancelled them, through execute(), which routes each response by its
 * transType.
 */
public class SelectUsersSingletonFragment extends Fragment implements ReceiveTransData{
	/**
	 * The host activity must implement this, since onAttach casts to it. A tap hands it an Intent
	 * with the "name", "a0100" and "dbpre" extras.
	 */
	public interface OnSingleSelectListListener{
		public void OnSingleSelectList(Intent intent);//单选对象
	}
	/**
	 * This is the list the adapter shows. initialize clears it and addList appends to it, and the
	 * adapter must be notified after each change.
	 */
	private List<Map<String, Object>> mUserslist = new ArrayList<Map<String, Object>>();//人员列表
	private ListViewAdapter adapter;//列表适配器
	private OnSingleSelectListListener mCallback;//回调
	/**
	 * This is set by getData and cleared only by addList. While it is set, onScroll sends no
	 * further page.
	 */
	private boolean loadingData = false;//是否正在加载数据
	/**
	 * This turns false once a page comes back empty or null, which ends paging until initialize
	 * runs.
	 */
	private boolean existData = true;//是否有数据刷新
	private int pageSize = 10;//每页的数据条数
	/**
	 * Zero means no page has been sent yet. getData pre-increments it, so the first request
	 * carries "1".
	 */
	private int pageIndex = 0;//页码
	private String mUnitID = "";//组织机构ID
	private LinearLayout usersIsError;//错误或为空提示
	private TextView usersIsErrorTV;//错误或为空信息
	private LinearLayout usersSum;//结果总计
	private TextView usersSumTV;//结果统计信息
	private EditText searchText;
	private String keywords = "";
	/**
	 * This turns true only when the last page arrives after earlier rows. From then on onScroll
	 * shows the total bar at the bottom of the list and hides it elsewhere.
	 */
	private boolean sumShow = false;
	/**
	 * The request is kept so that initialize can cancel a page of an earlier query.
	 */
	private HttpReqTask reqtask;//当前的页请求
	/**
	 * 显示方式：
	 * 1：显示分组后人员信息的标准列表,
	 * 2：显示分组后人员信息的简单列表,
	 */
	private String mUserShow;//显示方式1：标准，2：简单
	private String mDbpreFlag;//编制库标识
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mCallback = (OnSingleSelectListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUsersListSelectedListener");
        }
	}
	/**
	 * The keys "userShow" and "dbpreFlag" are the ones initListView reads back.
	 */
	public static SelectUsersSingletonFragment newInstance(String userShow,String dbpreFlag){
		SelectUsersSingletonFragment usersListFragment = new SelectUsersSingletonFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("userShow", userShow);
		bundle.putCharSequence("dbpreFlag", dbpreFlag);
		usersListFragment.setArguments(bundle);
		return usersListFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.selectusers_list, container, false);
		// search() only registers the click and starts the hint request. The views that
		// initialize() touches are found by initUI and initListView before any tap can reach them.
		search(rootView);
		initUI(rootView);
		initListView(rootView);
		return rootView;
	}
	/**
	 * 搜索功能
	 * @param rootView
	 */
	 private void search(View rootView){
		searchText = (EditText) rootView.findViewById(R.id.search_value_edittxt);
		ImageView searchButton = (ImageView) rootView.findViewById(R.id.search_btn);
    	searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keywords = searchText.getText().toString();
				initialize();
	    		getData();
			}
		});
        // This request uses a local task, not the field, so initialize never cancels it. execute
        // sends its reply, tagged "5", to setSearchValueHint.
        HashMap<String, Object> hm = new HashMap<String, Object>();
    	hm.put("transType", "5");
        TransVo transvo = new TransVo("9102007001",hm);
        HttpReqTask reqtask = new HttpReqTask(transvo,this);
        reqtask.execute();
    }
	 /**
	  * 初始化控件状态
	  * @param view
	  */
	 private void initUI(View view){
		 usersIsError = (LinearLayout) view.findViewById(R.id.error_users);
	     usersIsError.setVisibility(View.GONE);
	     usersIsErrorTV = (TextView) view.findViewById(R.id.error_users_tv);
	     usersSum = (LinearLayout) view.findViewById(R.id.sum_users);
		 usersSum.setVisibility(View.GONE);
		 usersSumTV = (TextView) view.findViewById(R.id.sum_users_tv);
	 }
	 /**
	  * 根据不同的列表展示风格，分别处理
	  */
	 private void initListView(View rootView) {
		// The arguments are read before getData below, so the first request carries the style as
		// transType and the flag.
		mUserShow = getArguments().getString("userShow");
    	mDbpreFlag = getArguments().getString("dbpreFlag");//编制库标识
		// Only a one-character style builds the list. Otherwise no adapter or listeners are set.
		if(mUserShow != null && mUserShow.length() == 1){
			ListView listview = (ListView) rootView.findViewById(R.id.userslistview);
			// The first page is requested with mUnitID and keywords still empty.
			getData();
			if("1".equals(mUserShow)){
				adapter = new ListViewAdapter(getActivity(), mUserslist, R.layout.selectusers_list_emp_item, 
		                new String[] {"name", "pos", "org", "photo"}, new int[] { R.id.username_txtView, 
		                R.id.pos_txtView, R.id.org_txtView, R.id.photo});
			}else if("2".equals(mUserShow)){
				adapter = new ListViewAdapter(getActivity(), mUserslist, R.layout.selectusers_list_emp_item, 
		                new String[] {"name"}, new int[] { R.id.username_txtView});
			}
			adapter.setListView(listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	// position indexes mUserslist directly, because the adapter is backed by
		            	// that same list.
		            	Map<String, Object> map = mUserslist.get(position);
		            	Intent intent = new Intent();
		            	intent.putExtra("name", (String) map.get("name"));
		            	intent.putExtra("a0100", (String) map.get("a0100"));
		            	intent.putExtra("dbpre", (String) map.get("dbpre"));
		            	mCallback.OnSingleSelectList(intent);
		            }
		        });
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {  
		            @Override  
		            public void onScrollStateChanged(AbsListView view, int scrollState) {  
		            	adapter.setmScroll(scrollState);
		            }  
		            @Override  
		            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
		            	// Rows 5 to 9 visible of 10 gives 5 + 5 == 10, so the bottom has been
		            	// reached and the next page is requested if loadable.
		            	if(loadable() && firstVisibleItem + visibleItemCount == totalItemCount) {  
		    	        	getData();
		            	} else if(sumShow && firstVisibleItem + visibleItemCount == totalItemCount) {
		            		usersSum.setVisibility(View.VISIBLE);
		            	} else if(sumShow) {
		            		usersSum.setVisibility(View.GONE);
		            	}
		            }  
	        });
		}
	}
	 /**
	  * 获取组织机构节点的所有人员列表
	  * @param node
	  */
	  public void getContactDataByOrganization(Node node){
		  // For codesetid "UN" and id "01" this becomes "UN`01".
		  mUnitID = node.getCodesetid() + "`" + node.getId();
		  initialize();
		  getData();
	  }
	  /**
	   * 初始化列表的各种状态
	   */
	  private void initialize(){
		  // Resets the paging state, so the next getData() sends pageIndex "1" and the error and
		  // total bars start hidden. A page request of the earlier query still in flight is
		  // cancelled, so its rows are not added to the new list.
		  if(reqtask != null){
			  reqtask.closeProgressDialog();
			  reqtask.cancel(false);
		  }
		  mUserslist.clear();
		  adapter.notifyDataSetChanged();
		  pageSize = 10;
		  pageIndex = 0;
		  sumShow = false;
		  loadingData = false;//是否正在加载数据
		  existData = true;
		  usersIsError.setVisibility(View.GONE);
		  // The text goes back to the empty-data message, because execute or addList may have left
		  // a server message in it.
		  usersIsErrorTV.setText(R.string.selectusers_data_isEmpty);
		  usersSum.setVisibility(View.GONE);
	  }
	  /**
	   * 判断该列表是否可以加载
	   * @return
	   */
	  public boolean loadable() {
		  return (existData && !loadingData);
	  }
	  /**
	   * 业务处理，数据交互，对后台发出请求
	   */
	 private void getData(){
		 // This is set before sending, so repeated onScroll calls during the request send no
		 // duplicate page.
		 loadingData = true;
		 //请求URL和参数
	        HashMap<String, Object> hm = new HashMap<String, Object>();
	    	hm.put("pageSize", pageSize + "");
	    	hm.put("pageIndex", ++pageIndex + "");
	    	hm.put("url", ApplicationEx.url+":"+ApplicationEx.port);
	    	// The style is sent as transType. execute routes replies whose transType is "1" or "2"
	    	// to addList.
	    	hm.put("transType", mUserShow);
	    	hm.put("unitID", mUnitID);
	    	hm.put("keywords", keywords);
	    	hm.put("dbpreFlag", mDbpreFlag);
	        TransVo transvo = new TransVo("9102004003",hm);
	        reqtask = new HttpReqTask(transvo,this);
	        reqtask.execute();
	 }
	/**
	 * 回调函数，展示列表
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		 String succeed = (String)map.get("succeed");
		 // Only the exact string "true" counts as success. A missing "succeed" falls into the
		 // error branch.
		 if(succeed!=null&&succeed.equals("true")){
			 String transType = (String)map.get("transType");
			 // Successful replies with any other transType are ignored.
			 if("1".equals(transType) || "2".equals(transType)){
				 ArrayList<Map<String, Object>>  list = (ArrayList<Map<String, Object>>) map.get("usersList");
				 addList(list);
			 }else if("5".equals(transType)){
				 setSearchValueHint(map);
			 }
		 }else {
			 // On failure the error bar shows the server's message, or the serverError string when
			 // there is none.
			 String message = (String)map.get("message");
			 usersIsError.setVisibility(View.VISIBLE);
			 if(message!=null){
				 usersIsErrorTV.setText(message);
			 }else {
				 usersIsErrorTV.setText(R.string.serverError);
			 }
		 }
	 }
	/**
	 * 设置检索栏提示信息
	 * @param map
	 */
	private void setSearchValueHint(HashMap map) {
		String hintinfo = (String)map.get("hintinfo");
		searchText.setHint(hintinfo);
	}
	/**
	 * 把列表数据加入到列表中
	 */
	private void addList(ArrayList<Map<String, Object>> list){
		  // A page came back, so paging may continue unless the checks below turn existData off.
		  loadingData = false;
		  if(list != null) {//有数据返回
			  mUserslist.addAll(list);
		      // A non-empty page is appended and redrawn. An empty page with no rows so far shows
		      // the error bar. An empty page after earlier rows ends paging and shows the total.
		      if(list.size() != 0) {
		          adapter.notifyDataSetChanged();
		      } else if(mUserslist.size() == 0) {
		    	  usersIsError.setVisibility(View.VISIBLE);
		    	  existData = false;
		      } else {
		    	  existData = false;
		    	  sumShow = true;
		    	  usersSum.setVisibility(View.VISIBLE);
		    	  String count = mUserslist.size() + "";
		    	  // With 23 rows, "{0}" in countperson becomes "23".
		    	  String sumText = getString(R.string.countperson).replace("{0}", count);
		    	  usersSumTV.setText(sumText);
		      }
		  } else {
			  // A null list is treated as a server error and stops paging.
			  usersIsError.setVisibility(View.VISIBLE);
			  usersIsErrorTV.setText(R.string.serverError);
			  existData = false;
		  }
	}
}

/*
 * Shows a paged, searchable employee list and opens an employee's detail or salary screen from it.
 * getData requests pages, and execute routes each reply by transType to addList; a transType 5
 * request sent at view creation fills the search hint. The paging state (pageIndex, loadingData,
 * existData, sumShow) is shared by the scroll listener, getData and addList. initialize resets
 * that state before each new keyword or unit search. flag, the menu callbacks and
 * staffSalary_manage keep the salary menu item shown only while an EmpMainInfoFragment is on
 * screen.
 */
package com.pelderen.myteam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.ListViewAdapter;
import com.pelderen.util.OnBackActionChangedListener;
import com.pelderen.util.OnUpdateOptionsMenuListener;
import com.pelderen.util.fragment.EmpMainInfoFragment;
import com.pelderen.util.tree.Node;
import com.pelderen.view.fragment.StaffSalaryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpResultListFragment extends Fragment implements ReceiveTransData, 
		OnBackActionChangedListener, OnUpdateOptionsMenuListener {
	
	private ListView listview;
	private ListViewAdapter adapter;
	private List<Map<String,Object>> mEmplist = new ArrayList<Map<String,Object>>();
	private TextView myTeamIsErrorTV;
	private TextView myTeamSumTV;
	private LinearLayout loading_pb;
	private FragmentManager mFragmentManager;
	private Map<String,Object> mSelectedEmpMap = new HashMap<String, Object>();
	private HJSJBaseActionBarActivity mActivity;
	
	private int pageSize=10;
	/**
	 * Holds the last page requested; getData pre-increments it, so the first request after a reset
	 * asks for page 1.
	 */
	private int pageIndex=0;
	private String keywords = "";
	private String mUnitID = "";
	/**
	 * True between sending a page request and handling its reply; it stops the scroll listener
	 * from sending duplicates.
	 */
	private boolean loadingData = false;
	// Counts the searches initialize() starts; a page of an earlier one is dropped.
	private int query = 0;
	/**
	 * Cleared once a short, empty, missing or failed page shows there is nothing more to fetch.
	 */
	private boolean existData = true;
	/**
	 * "0" while the list is shown and "1" after a row opens the detail screen; onCreateOptionsMenu
	 * hides the salary item for "0".
	 */
	private String flag = "0";
	/**
	 * Set once the final count is known, so the scroll listener shows the total only when the list
	 * is scrolled to its bottom.
	 */
	private boolean sumShow = false;
	
	private LinearLayout myTeamSearch;
	private EditText searchText;
	private LinearLayout myTeamIsError;
	private LinearLayout myTeamSum;
	
	private MenuItem staffSalary;
	
	/**
	 * 用于员工/部门查询新建Fragment
	 * @param bundle
	 * @return
	 */
	public static EmpResultListFragment newInstance(Bundle bundle){
		EmpResultListFragment fragment = new EmpResultListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity is not an HJSJBaseActionBarActivity, the exception is printed and
			// mActivity stays null.
			mActivity = (HJSJBaseActionBarActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
    }
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		staffSalary = menu.findItem(R.id.myteam_staff_salary);
		if(staffSalary != null && "0".equals(flag)){
			staffSalary.setVisible(false);
		}
	}

	/**
	 * 保存返回时传回的员工信息，供查看员工薪资时使用
	 */
	@Override
	public void OnBackActionChanged(Object objectClass, Object result) {
		mSelectedEmpMap = (Map<String,Object>)result;
	}

	@Override
	public void OnUpdateOptionsMenu(Object objectClass, Menu menu,
			MenuInflater inflater) {
		Fragment fragment = (Fragment)objectClass;
		if(fragment!=null && fragment instanceof EmpMainInfoFragment){
			// Only a detail screen gets the salary item; any other fragment reporting here hides
			// it.
			this.staffSalary_manage(View.VISIBLE);
		}else{
			this.staffSalary_manage(View.GONE);
		}
	}
	
	public void init_onStart(){
		flag = "0";
		this.staffSalary_manage(View.GONE);
		listview.setVisibility(View.VISIBLE);
		myTeamSearch.setVisibility(View.VISIBLE);
	}

	public void staffSalary_manage(int visibility){
		if(staffSalary != null){
			// Only VISIBLE and GONE change the item; any other value, or a menu not yet built,
			// leaves it as it is.
			switch(visibility){
				case View.VISIBLE:
					staffSalary.setVisible(true);
					break;
				case View.GONE:
					staffSalary.setVisible(false);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case R.id.myteam_staff_salary:
				mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.myteam_staff_salary));
				Bundle bundle = new Bundle();
				// mSelectedEmpMap comes from the clicked row or from the map the detail screen
				// passes back through OnBackActionChanged.
				bundle.putCharSequence("a0100", (String)mSelectedEmpMap.get("a0100"));
				bundle.putCharSequence("dbpre",(String)mSelectedEmpMap.get("dbpre"));
	    		bundle.putCharSequence("b0110",(String)mSelectedEmpMap.get("b0110"));
				Fragment stafffragment = StaffSalaryFragment.newInstance(bundle);
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, stafffragment);
				transaction.addToBackStack(null);
				transaction.commit();
				break;
		}
	     
		return super.onOptionsItemSelected(item);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        View rootView = inflater.inflate(R.layout.myteam_list, container, false);
        this.mFragmentManager = getFragmentManager();
        
        search(rootView);
        initEmpListUI(rootView);
        return rootView;
    }	
	       
    //查找
    private void search(final View rootView){
    	myTeamSearch = (LinearLayout)rootView.findViewById(R.id.search_myteam);
    	searchText = (EditText)rootView.findViewById(R.id.search_value_edittxt);
    	myTeamIsError = (LinearLayout)rootView.findViewById(R.id.error_myteam);
    	
    	ImageView searchButton = (ImageView)rootView.findViewById(R.id.search_btn);
    	searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// initialize must run before getData so that pageIndex restarts at 0 and replies
				// of the previous search are dropped.
				keywords = searchText.getText().toString();
				initialize();
				init_onStart();
				getData();
			}
        });
    	
    	//请求查询参数
		HashMap<String,Object> hm = new HashMap<String,Object>();
		hm.put("transType","5");
		TransVo transvo = new TransVo("9102007001", hm);
		// This reply goes straight to execute, without the query check that page replies pass
		// through.
		HttpReqTask reqtask = new HttpReqTask(transvo,this);
		reqtask.execute();
    }
    
    private void initialize(){
    	this.query++;
    	// The adapter is built in initEmpListUI, so this method can only run after the view is
    	// created.
    	this.mEmplist.clear();
    	this.adapter.notifyDataSetChanged();
    	this.flag = "0";
    	this.pageSize=10;
		this.pageIndex=0;
		
		this.sumShow = false;
		this.loadingData=false;
		this.existData=true;
		
		this.myTeamIsError.setVisibility(View.GONE);
		this.myTeamSum.setVisibility(View.GONE);
    }
	
	//初始化数据
	private void initEmpListUI(View view){
		loading_pb = (LinearLayout)view.findViewById(R.id.Loading_layout);  
		
		myTeamIsError = (LinearLayout)view.findViewById(R.id.error_myteam);
        this.myTeamIsError.setVisibility(View.GONE);
        this.myTeamIsErrorTV = (TextView)view.findViewById(R.id.error_myteam_tv);
        
        this.myTeamSum = (LinearLayout)view.findViewById(R.id.sum_myteam);
        this.myTeamSum.setVisibility(View.GONE);
	    this.myTeamSumTV = (TextView)view.findViewById(R.id.sum_myteam_tv);
	    
        listview = (ListView) view.findViewById(R.id.myteamlistview);
        
        // The first page is requested before the adapter is created; addList uses the adapter only
        // when a reply is handled.
        getData();
        
        adapter = new ListViewAdapter(getActivity(),mEmplist,R.layout.emp_query_objlist_item, 
				new String[] {"name","info","org","photo" }, 
				new int[] {R.id.username_txtView, R.id.desc_txtView, R.id.org_txtView, R.id.flag_imageView});
        adapter.setListView(listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		// The list and search bar are hidden so that only the detail screen shows. The
        		// fragment is registered as both listeners so the detail screen can switch the
        		// salary item and pass back the employee map.
        		flag = "1";
        		//只显示详细信息
        		listview.setVisibility(View.GONE);
        		myTeamSearch.setVisibility(View.GONE);
        		mSelectedEmpMap=mEmplist.get(position);
				final String a0100 = (String)mSelectedEmpMap.get("a0100");
				final String dbpre = (String)mSelectedEmpMap.get("dbpre");
				final FragmentTransaction transaction = mFragmentManager.beginTransaction();
				final Bundle bundle = new Bundle();
				bundle.putCharSequence("A0100",a0100);
				bundle.putCharSequence("NBASE",dbpre);
				bundle.putCharSequence("QUERYTYPE","myteam");
				bundle.putBoolean("SHOW_CONTACT", true);
				EmpMainInfoFragment empfragment = EmpMainInfoFragment.newInstance(bundle);
				empfragment.setOnUpdateOptionsMenuListener(EmpResultListFragment.this);
				empfragment.setOnBackActionChangedListener(EmpResultListFragment.this);
				transaction.replace(R.id.content_frame, empfragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
        });
        
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	
            	// The bottom is reached when firstVisibleItem + visibleItemCount equals
            	// totalItemCount; for example, 4 + 6 with 10 items starts the next page.
            	if (loadable()&&firstVisibleItem+visibleItemCount==totalItemCount)
                	getData();
                else if(sumShow && firstVisibleItem+visibleItemCount==totalItemCount){
                	myTeamSum.setVisibility(View.VISIBLE);
                }else if(sumShow){
                	myTeamSum.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }
        });
	}
	
	protected boolean loadable(){
		// A request is allowed only if more data may exist and none is already pending.
		return existData&&!loadingData;
	}
	
	protected void getData() {
		loading_pb.setVisibility(View.VISIBLE);
		loadingData = true;
		
		HashMap<String,Object> hm = new HashMap<String,Object>();
		hm.put("pageSize",String.valueOf(pageSize));
		hm.put("pageIndex",String.valueOf(++pageIndex));
		hm.put("url",ApplicationEx.url+":"+ApplicationEx.port);
		hm.put("transType","1");
		hm.put("mUnitID",mUnitID);
		hm.put("keywords",keywords);
		
		TransVo transvo = new TransVo("9102008001",hm);
		// Captures the search number at send time; if initialize runs before the reply arrives,
		// the reply is ignored.
		final int sent = query;
		HttpReqTask reqtask = new HttpReqTask(transvo,new ReceiveTransData() {
			public void execute(HashMap map) {
				if (sent == query)
					EmpResultListFragment.this.execute(map);
			}
		});
		reqtask.execute();
	}
	
	public void getEmpDataByOrganization(Node node){
		// The code set id and node id are joined by a backtick to make the unit filter sent with
		// each page.
		mUnitID=node.getCodesetid()+"`"+node.getId();
		initialize();
		
		init_onStart();
		getData();
	}
	
	@Override
	public void execute(HashMap map) {
		// The screen was left (or rebuilt) before the reply came.
		if (getActivity() == null)
			return;
		// Only the exact string "true" counts as success.
		String succeed = (String)map.get("succeed");
		if(succeed != null && succeed.equals("true")){
			String transType = (String)map.get("transType");
			if("1".equals(transType)){
				addList(map);
				this.staffSalary_manage(View.GONE);
			}else if("5".equals(transType)){
				setSearchValueHint(map);
			}
		}else{
			// A failed page ends its loading, and paging stops as for a missing list (addList)
			// until initialize() runs.
			if("1".equals(map.get("transType"))){
				loading_pb.setVisibility(View.GONE);
				loadingData=false;
				existData=false;
			}
			String message = (String)map.get("message");
			if(message != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void addList(HashMap map){
		ArrayList<Map<String,Object>> list = (ArrayList<Map<String,Object>>)map.get("mEmplist");
		//移除进度条
		loading_pb.setVisibility(View.GONE);
		
		loadingData=false;
		if(list != null){
			// Rows are appended before the size checks, so mEmplist.size() below already counts
			// this page.
			mEmplist.addAll(list);
			if(list.size() == 0){
				//考虑到mEmplist.size()=0的初始状态。当mEmplist.size()=0，则没有查询到员工信息。
				if(mEmplist.size()==0){
					myTeamIsError.setVisibility(View.VISIBLE);
					myTeamIsErrorTV.setText(getString(R.string.myteam_data_isEmpty));
					existData=false;
				}else{
					existData=false;
					this.sumShow = true;
					myTeamSum.setVisibility(View.VISIBLE);
					myTeamSumTV.setText(getString(R.string.countperson).replace("{0}", String.valueOf(mEmplist.size())));
				}
			}else { 
				adapter.notifyDataSetChanged();
				// A short page is the last one: with 23 employees, pages of 10, 10 and 3 end
				// paging, and the text shows 23 in place of {0}.
				if(list.size()<pageSize){
					existData=false;
					this.sumShow = true;
				    myTeamSum.setVisibility(View.VISIBLE);
					myTeamSumTV.setText(getString(R.string.countperson).replace("{0}", String.valueOf(mEmplist.size())));
				}
			}
		}else{
			Toast.makeText(getActivity(), R.string.serverError, 1000).show();
			// A reply without a list also stops paging until initialize runs.
			existData=false;
		}
	}
	
	//设置搜索文本框内hint内容
	private void setSearchValueHint(HashMap map){
		String hintinfo = (String)map.get("hintinfo");
		// The hint is whatever text the transType 5 reply carries under hintinfo.
		searchText.setHint(hintinfo);
	}
}

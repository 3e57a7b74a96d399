/*
 * Shows a paged list of people fetched from a server transaction, set up through the arguments
 * bundle that the static factories at the end fill in. onResume copies those arguments into fields
 * and calls getData, which sends one page request through HttpReqTask. Replies come back to
 * execute, which appends rows to resultlist, the list the adapter displays, and stops paging once
 * a page is empty or missing. The search button stores keywords, calls reset and requests page one
 * again, and the query counter makes replies to pages sent before that reset get ignored.
 * onCreateView also sends a transType "8" request whose reply becomes the search box hint, and
 * tapping a row opens a detail fragment on the back stack.
 */
package com.pelderen.util.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.emp.adapter.EmpListViewAdapter;
import com.pelderen.util.OnBackActionChangedListener;
import com.pelderen.util.OnUpdateOptionsMenuListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives two kinds of reply in execute: the hint request passes this fragment directly, while
 * page requests wrap it in a callback that filters on query.
 */
public class EmpListFragment extends Fragment implements AdapterView.OnItemClickListener,ReceiveTransData,View.OnClickListener{
	/**人员姓名主键*/
	public static final String PREA0100 = "PREA0100";
	/**查询条件主键*/
	public static final String QUERY_ID="ID";
	/**查询类别*/
	public static final String QUERY_TYPE="QUERY_TYPE";
	/**查询库*/
	public static final String QUERY_PRE="QUERY_PRE";
	/**是否历史库*/
	public static final String QUERY_HISTORY="QUERY_HISTORY";
	/**是否模糊查询*/
	public static final String QUERY_LIKE="QUERY_LIKE";
	/**是否在上次结果中查询*/
	public static final String QUERY_RESULT="QUERY_RESULT";
	
	/**统计-横向坐标单元格*/
	public static final String STATIS_DIM="STATIS_DIM";
	
	/**统计-主键*/
	public static final String STATIS_SLEGENDID="STATIS_SLEGENDID";
	
	/**统计-单位*/
	public static final String STATIS_ORG="STATIS_ORG";

	private View rootView;
	/**
	 * Set in onCreateView and used as the context for the adapter and the server-error toast.
	 */
	private Activity activity;

	private ListView listview;
	/**
	 * Built on resultlist itself, so every addAll or clear on that list must be followed by
	 * notifyDataSetChanged for the rows on screen to follow.
	 */
	private EmpListViewAdapter adapter;
	private EditText empSearchPersonText;
	
	/**统计-横向坐标名称*/
	private String statisDim = "";
	
	/**统计-单位*/
	private String statisOgr = "";
	
	/**统计-主键*/
	private String statisSLegendID = "";
	
	/**统计-指标分类*/
	private static final String STATIS_INFOKIND="STATIS_INFOKIND";
	/**
	 * Sent only with the other statistics fields, when statisDim is exactly one character long.
	 */
	private String statisInfokind="";
	
	/**查询条件主键*/
	private String lexprid = "0";
	/**查询结果数据集*/
	private List<Map<String, Object>> resultlist = new ArrayList<Map<String, Object>>();
	/**是否加载数据*/
	private boolean loadingData = false;
	/**Counts the queries reset() starts; a page reply of an earlier one is dropped*/
	private int query = 0;
	/**是否有数据*/
	private boolean existData = true;
	/**
	 * True only once rows were loaded and a later page came back empty; while true, execute leaves
	 * Loading_layout visible so it keeps showing the total count.
	 */
	private boolean isendData = false;
	/**
	 * Shown when a page request starts and hidden after its reply, unless the end of the data was
	 * reached.
	 */
	private LinearLayout Loading_layout = null;
	/*请求数据的数量*/
	private int pageSize=10;
	/*请求数据的页数*/
	private int pageIndex=0;
	private HJSJBaseActionBarActivity mActivity;
	/**查询数据标识*/
	private boolean mhistory = false;
	private boolean mSecond = false;
	/**
	 * The true default does not last: onResume overwrites it with getBoolean, which gives false
	 * when the key is absent, as with businessQuery.
	 */
	private boolean mlike = true;
	private String pre = "";
	/**
	 * "0", "1", "2", "statis" or a business type such as "staff"; it is sent to the server and
	 * also chooses the title in onResume.
	 */
	private String querytype="0";
	private TextView personIsEmpty = null;
	/**
	 * Only businessQuery puts this in the arguments; for other queries it is read back as null and
	 * sent as null.
	 */
	private String prea0100;
	
	/**关键字-人员查询*/
	private String keywords;
	/**快速查询列表*/
	private List fieldlist;
	
	public List getFieldlist() {
		return fieldlist;
	}

	public void setFieldlist(List fieldlist) {
		this.fieldlist = fieldlist;
	}

	public boolean isIsendData() {
		return isendData;
	}

	public void setIsendData(boolean isendData) {
		this.isendData = isendData;
	}

	/**
	 * True when no request is pending and the last reply did not end paging.
	 */
	public boolean loadable(){
		return (!this.loadingData) 
					&& isExistData(); 
	}
	
	/**
	 * Pages are requested one at a time. loadingData blocks a second request until execute()
	 * or reset() clears it, and existData turns false once a page comes back empty or fails, which stops
	 * further paging until reset().
	 */
	public void getData(){
		if (loadable()){
			loadingData = true;
			Loading_layout.setVisibility(View.VISIBLE);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pageSize", pageSize+"");
			// Pre-increment: after reset the request carries page 1, and the next call carries
			// page 2.
			hm.put("pageIndex", ++pageIndex+"");
			hm.put("url", ApplicationEx.url+":"+ApplicationEx.port);
			hm.put("transType", "1");
			hm.put("mpre", pre+"");
			hm.put("mhistory", mhistory+"");
			hm.put("mlike", mlike+"");
			hm.put("msecond", mSecond+"");
			hm.put("lexprid", lexprid);
			hm.put("querytype", querytype);
			hm.put("fieldlist", fieldlist);
			hm.put("prea0100",prea0100);
			hm.put("keywords",keywords);
			
			// Same one-character test as onResume, so the statistics keys travel only for chart
			// queries whose dimension passed it.
			if(statisDim != null && statisDim.length()==1){
				hm.put("statisDim", statisDim);
				hm.put("statisOgr", statisOgr);
				hm.put("statisSLegendID",statisSLegendID);
				hm.put("statisInfokind",statisInfokind);
			}
			
			TransVo transvo = new TransVo("9102003001", hm);
			// Captures the counter at send time; if reset runs before the reply arrives, query no
			// longer matches and the reply is ignored, leaving loadingData as reset set it.
			final int sent = query;
			HttpReqTask reqtask = new HttpReqTask(transvo, new ReceiveTransData() {
				public void execute(HashMap map) {
					if (sent == query)
						EmpListFragment.this.execute(map);
				}
			});
			reqtask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// mActivity is later used in onResume to set the action bar title.
			mActivity = (HJSJBaseActionBarActivity) activity;
		} catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	private OnUpdateOptionsMenuListener onUpdateOptionsMenuListener;
	public void setOnUpdateOptionsMenuListener(
			OnUpdateOptionsMenuListener menuListener) {
		this.onUpdateOptionsMenuListener = menuListener;
	}
	
	private OnBackActionChangedListener onBackActionChangedListener; 
	public void setOnBackActionChangedListener (
			OnBackActionChangedListener listener) {
		this.onBackActionChangedListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
		// Runs again when the fragment returns from the back stack, and the adapter is rebuilt on
		// the same resultlist, so rows already loaded reappear.
		rootView = inflater.inflate(
				R.layout.emp_query_objlist, container, false);
		activity = getActivity();
		listview = (ListView) rootView
				.findViewById(R.id.search_result_listview);

		Loading_layout = (LinearLayout) rootView
				.findViewById(R.id.Loading_layout);
		personIsEmpty = (TextView)rootView
				.findViewById(R.id.personIsEmpty);
		// Maps the row keys name, org and info onto the three text views; "photo" has no matching
		// view id in this array.
		adapter = new EmpListViewAdapter(activity, resultlist,
				R.layout.emp_query_objlist_item, new String[] { "name", "org",
						"info", "photo" }, new int[] { R.id.username_txtView,
						R.id.org_txtView, R.id.desc_txtView }, rootView);
		adapter.setObj(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		rootView.findViewById(R.id.empSearchPersonButton).setOnClickListener(this);
		empSearchPersonText = (EditText)rootView.findViewById(R.id.empSearchPersonText);
		//获取人员查提示信息
		getHitInfo();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Arguments are read on every resume, so a change made to them in onClick is still in
		// effect after coming back from a person's details.
		statisDim = getArguments().getString(STATIS_DIM);
		if(statisDim != null && statisDim.length()==1){
			statisOgr = getArguments().getString(STATIS_ORG);
			statisSLegendID = getArguments().getString(STATIS_SLEGENDID);
			statisInfokind = getArguments().getString(STATIS_INFOKIND);
		}
		lexprid = getArguments().getString(QUERY_ID);
		querytype = getArguments().getString(QUERY_TYPE);
		// Common ("1") and quick ("2") queries start without a typed keyword.
		if("1".endsWith(querytype)||"2".endsWith(querytype)){
			empSearchPersonText.setText(null);
			keywords = null;
		}
		pre = getArguments().getString(QUERY_PRE);	
		mhistory = getArguments().getBoolean(QUERY_HISTORY);
		mlike = getArguments().getBoolean(QUERY_LIKE);
		mSecond = getArguments().getBoolean(QUERY_RESULT);
		prea0100 = getArguments().getString(PREA0100);
		// On a return from the back stack this asks for the page after the last one loaded, unless
		// paging already ended or a request is pending.
		getData();
		//动态设置标题头
		if	("leader".equals(querytype)){//领导管理
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_leader_title));	
		} else if("staff".equals(querytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staff_title));
		} else if("staffadd".equals(querytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staffadd_title));
		} else if("staffminus".equals(querytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staffminus_title));
		} else if("0".equals(querytype)||"1".equals(querytype)||"2".equals(querytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.title_activity_emp_query));
		} else if("statis".equals(querytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.title_activity_static));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called at all; the menu items themselves come from
		// the listener.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (onUpdateOptionsMenuListener != null){
			onUpdateOptionsMenuListener.OnUpdateOptionsMenu(this, menu, inflater);
		}
	}

	public View getRootView() {
		return rootView;
	}
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row is a map from the server reply; its string fields are copied into the detail
		// fragment's arguments.
		Map<String, String> map = (Map) listview.getItemAtPosition(position);
		final String a0100 = map.get("a0100");
		final String dbpre = map.get("dbpre");
		String posname = map.get("posname");
		final String info = map.get("info");
		String a0101 = map.get("name");
		String unitdeptname = map.get("unitdeptname");
		String photo = map.get("photo");
		
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("A0100", a0100);
		bundle.putCharSequence("NBASE", dbpre);
		bundle.putCharSequence("QUERYTYPE", querytype);
		bundle.putCharSequence("a0101", a0101);
		bundle.putCharSequence("posname", posname);
		bundle.putCharSequence("unitdeptname", unitdeptname);
		bundle.putCharSequence("info", info);
		bundle.putCharSequence("photo", photo);
		bundle.putBoolean("SHOW_CONTACT", true);
		EmpMainInfoFragment empfragment = EmpMainInfoFragment.newInstance(bundle);
		empfragment.setOnUpdateOptionsMenuListener(onUpdateOptionsMenuListener);
		// The back listener is told about the chosen row before the detail fragment replaces this
		// list.
		if (onBackActionChangedListener != null){
			empfragment.setOnBackActionChangedListener(onBackActionChangedListener);
			onBackActionChangedListener.OnBackActionChanged(this, map);
		}
		transaction.replace(R.id.content_frame, empfragment);
		// Back navigation pops the detail fragment and brings this same instance back, with its
		// fields and rows kept.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public boolean isExistData() {
		return existData;
	}

	public void setExistData(boolean existData) {
		this.existData = existData;
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void execute(HashMap map) {
		// The screen was left (or rebuilt) before the reply came.
		if (getActivity() == null)
			return;
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			// "1" marks a page of people; "8" marks the hint reply sent by getHitInfo.
			if("1".equals(transType)){
				ArrayList personinfolist = (ArrayList) map.get("personInfoList");
				if (personinfolist != null) {
					// Added before the size check; an empty page adds nothing and ends paging
					// below.
					resultlist.addAll(personinfolist);
					if(personinfolist.size() != 0){
						adapter.notifyDataSetChanged();
						listview.setVisibility(View.VISIBLE);
						personIsEmpty.setVisibility(View.GONE);
					} else {
						/*加载结束，总结果数*/
						if(resultlist.size() > 0){
							existData = false;
							listview.setVisibility(View.VISIBLE); 
							TextView loading_tv = (TextView) Loading_layout.findViewById(R.id.loading_tv);
							loading_tv.setText(getString(R.string.countperson).replace("{0}", String.valueOf(resultlist.size())));
							ProgressBar loading_pb = (ProgressBar)Loading_layout.findViewById(R.id.loading_pb); 
							loading_pb.setVisibility(View.GONE);
							personIsEmpty.setVisibility(View.GONE);
							isendData = true;
						} else {//没有数据
							// The first page was already empty, so only the empty-list text is
							// shown.
							existData = false;
							listview.setVisibility(View.GONE);
							personIsEmpty.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// A successful reply with no personInfoList also stops paging and reports a
					// server error.
					existData = false;
					listview.setVisibility(View.GONE);
					personIsEmpty.setText(R.string.serverError);
					personIsEmpty.setVisibility(View.VISIBLE);
					Toast.makeText(activity, R.string.serverError, Toast.LENGTH_LONG).show();
				}
			} else if("8".equals(transType)){//获取人员查询提示信息
				String hintinfo = (String) map.get("hintinfo");
				empSearchPersonText.setHint(hintinfo);
			}
		} else {
			// existData is not changed on this path, so a later getData call asks again, for the
			// next page number.
			String message = (String) map.get("message");
			if(message != null && message.trim().length() !=0){
				personIsEmpty.setText(message);
			} else {
				personIsEmpty.setText(R.string.serverError);
			}
			listview.setVisibility(View.GONE);
			personIsEmpty.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), personIsEmpty.getText().toString(), Toast.LENGTH_SHORT).show();
		}
		// The search hint's reply leaves the paging as it is.
		if ("8".equals(map.get("transType")))
			return;
		// When the end was reached, the footer stays visible to keep showing the count.
		if (!isendData)
		    Loading_layout.setVisibility(View.GONE);
		// Cleared only for page replies, so a hint reply that arrives while a page is pending does
		// not unblock paging.
		loadingData = false;
	}
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

	public void reset(){
		// A page still on its way belongs to the old query: it is dropped, and the new query sent.
		query++;
		// Clearing this lets the new query's getData run at once, even if an old page is still in
		// flight.
		loadingData = false;
		pageIndex=0;
    	isendData=false;
    	existData = true;
    	// The adapter holds this same list, so it is notified straight away to empty the screen.
    	resultlist.clear();
    	adapter.notifyDataSetChanged();
    	// Puts back the loading text that the end-of-data branch of execute replaced with the
    	// count.
    	TextView loading_tv = (TextView) Loading_layout.findViewById(R.id.loading_tv);
		loading_tv.setText(getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();		
		switch (id) {
		case R.id.empSearchPersonButton:		
			// Trimmed text; an empty box sends an empty keyword rather than null.
			keywords = empSearchPersonText.getText().toString().trim();
			reset();
			/*开启查询按钮如果当前有指标的要不初始化，常用查询需清楚常用查询的条件*/
			if("1".endsWith(querytype)||"2".endsWith(querytype)){
				// Turns a common or quick query into a plain keyword query, which also keeps
				// onResume from clearing the keyword.
				querytype="0";
				// onResume (back from a person) reads the type again: the keyword search stays.
				getArguments().putString(QUERY_TYPE, querytype);
			}
			getData();			
			break;
		}
	}
	  
	private void getHitInfo(){
		//获取人员查询时提示信息
		HashMap hm = new HashMap();
		hm.put("transType", "8");
		TransVo transvo = new TransVo("9102003001", hm);
		// Passed without the query filter, so its reply goes straight to execute's transType "8"
		// branch.
		HttpReqTask reqtask = new HttpReqTask(transvo,EmpListFragment.this);
		reqtask.execute();
	}
	
	/**
	 * Every factory below builds its bundle and goes through this method, so onResume always finds
	 * arguments set.
	 */
	public static EmpListFragment newInstance(Bundle bundle){
        EmpListFragment objListFragment = new EmpListFragment();
        objListFragment.setArguments(bundle);
        return objListFragment;
    }
	/**
	 * 自定义列表查询
	 */
	public static EmpListFragment queryList(String pre,boolean mhistory,boolean mlike,boolean mSecond){
		Bundle args = new Bundle();
		// No QUERY_ID is put here, so onResume reads lexprid as null.
		args.putString(QUERY_TYPE, "0");
		args.putBoolean(QUERY_HISTORY, mhistory);
		args.putString(QUERY_PRE, pre);
		args.putBoolean(QUERY_LIKE, mlike);
		args.putBoolean(QUERY_RESULT, mSecond);
		return newInstance(args);	
	}
	/**
	 * 快速查询
	 */
	public static EmpListFragment quickQuery(List<Map> fieldlist,String pre,boolean mhistory,boolean mlike,boolean mSecond){
		Bundle args = new Bundle();
		// The field list is set on the instance after creation, not put in the bundle.
		args.putString(QUERY_TYPE, "2");
		args.putBoolean(QUERY_HISTORY, mhistory);
		args.putString(QUERY_PRE, pre);
		args.putBoolean(QUERY_LIKE, mlike);
		args.putBoolean(QUERY_RESULT, mSecond);
		EmpListFragment objListFragment = newInstance(args);
		objListFragment.setFieldlist(fieldlist);
		return objListFragment;	
	}
	/**
	 * 常用查询
	 */
	public static EmpListFragment commonQuery(String lexprid,String pre,boolean mhistory,boolean mlike,boolean mSecond){
		Bundle args = new Bundle();
		args.putString(QUERY_ID, lexprid);
		args.putString(QUERY_TYPE, "1");
		args.putBoolean(QUERY_HISTORY, mhistory);
		args.putString(QUERY_PRE, pre);
		args.putBoolean(QUERY_LIKE, mlike);
		args.putBoolean(QUERY_RESULT, mSecond);
		return newInstance(args);	
	}
	/**
	 * 业务查询
	 */
	public static EmpListFragment businessQuery(String querytype,String pre,String prea0100){
		// History, like and result flags are not set, so onResume reads all three as false.
		Bundle args = new Bundle();
		args.putString(QUERY_TYPE, querytype);
		args.putString(QUERY_PRE, pre);
		args.putString(PREA0100, prea0100);
		return newInstance(args);
	}
	/**
	 * 统计图查询
	 */
	public static EmpListFragment statisChartQuery(String id,String dim,String infokind,String mBase,String mCondID,String mOrg,String lastResult){
		Bundle args = new Bundle();
		args.putString(STATIS_SLEGENDID, id);
		args.putString(STATIS_DIM, dim);
		args.putString(STATIS_INFOKIND, infokind);
		args.putString(STATIS_ORG, mOrg);
		args.putString(QUERY_PRE, mBase);
		args.putString(QUERY_ID, mCondID);
		// The flag is inverted: lastResult "true" gives false, and any other value, null included,
		// gives true.
		if("true".equals(lastResult)){
			args.putBoolean(QUERY_RESULT, false);
		}else{
			args.putBoolean(QUERY_RESULT, true);
		}
		
		// onResume sends the statistics fields only if dim has exactly one character.
		args.putString(QUERY_TYPE, "statis");
		return newInstance(args);
	}
}

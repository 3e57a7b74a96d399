/*
 * Shows one person's main page: a header with name, position, department, details and photo, above
 * a swipeable pager of two or three pages (business, optional contacts, subsets). onCreateView
 * reads the person key and options from the arguments and sends separate asynchronous requests,
 * each tagged with a transType: 7 for the header, 6 for business, 5 for contacts and 2 for subset
 * names, with 3 sent later when a subset group expands. Every reply comes back through execute,
 * which branches on the reply's transType and appends into the shared lists that back the adapters
 * before notifying them. A business reply with no entries drops the business page and adjusts the
 * page dots to match. Tapping a business row with a count opens an employee list in the content
 * frame on the back stack.
 */
package com.pelderen.util.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.myteam.EmpResultListFragment;
import com.pelderen.util.AsyncImageLoader;
import com.pelderen.util.ListViewAdapter;
import com.pelderen.util.OnBackActionChangedListener;
import com.pelderen.util.OnUpdateOptionsMenuListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReceiveTransData because every HttpReqTask here is given this fragment as its
 * receiver, so all replies arrive in execute.
 */
public class EmpMainInfoFragment extends Fragment implements ReceiveTransData{
	private View rootview;
	/**
	 * Message views of the subset, business and contact pages; each is hidden at set-up and shown
	 * only when that page's reply has nothing to list.
	 */
	private TextView empSubetInfoTV,businessTV,contactTV;
	private ExpandableListView listview;
	/**
	 * Page indicator dots; mdots is indexed by pager position in EmpPageChangeListener, so it must
	 * hold one dot per page in views.
	 */
	private LinearLayout v_dots;
	private List<View> mdots;
	private HJSJBaseActionBarActivity mActivity;
	private OnUpdateOptionsMenuListener onUpdateOptionsMenuListener;
	private OnBackActionChangedListener onBackActionChangedListener;
	private TwoLevelTreeViewAdapter treeadapter;
	private ViewPager mViewPager;
	private int currentItem;
	
	/**
	 * Parallel lists in page order: business first, then contacts when shown, then subsets; the
	 * business reply may remove index 0 from both.
	 */
	private ArrayList<View> views;
	private ArrayList<String> titles;
	
	/**
	 * Read from the SHOW_CONTACT argument; decides whether the contact page is built, its request
	 * sent and the third dot shown.
	 */
	private boolean mShowContact = false;
	private String mNbase;
	private String mA0100;
	/**
	 * Backing lists of the business and contact adapters; replies append to them in place, so the
	 * adapters see new rows after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mBusesslist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mContactlist = new ArrayList<Map<String, Object>>();
	/**
	 * One map per subset, read for its "id" on expansion; these are the groups of the tree
	 * adapter.
	 */
	List<Map<String,Object>> mSublist = new ArrayList<Map<String, Object>>();
	/**
	 * One entry per subset, in the same order as mSublist; each entry is that subset's records as
	 * lists of field maps.
	 */
	List<List<List<Map<String,Object>>>> mRecordlist = new ArrayList<List<List<Map<String,Object>>>>();
	/**
	 * Points at the mRecordlist entry of the group expanded last, so the transType 3 reply fills
	 * that entry in place without needing an index.
	 */
	private List<List<Map<String, Object>>> mRecordlistPointer = new ArrayList<List<Map<String, Object>>>();
	private ListViewAdapter businessAdapter;
	private SimpleAdapter contactAdapter;
	private ListView contactListview;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();	
	/**
	 * Picks the action bar title; replaced by the QUERYTYPE argument, by saved state and by
	 * getEmpList.
	 */
	private String mQuerytype = "0";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not an HJSJBaseActionBarActivity the cast throws, the trace is
			// printed and mActivity stays null.
			mActivity = (HJSJBaseActionBarActivity)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used by onCreateOptionsMenu and handed on to the list fragment that getEmpList opens.
	 */
	public void setOnUpdateOptionsMenuListener(OnUpdateOptionsMenuListener menuListener) {
		onUpdateOptionsMenuListener = menuListener;
	}
	
	/**
	 * Not used here directly; handed on to the list fragment that getEmpList opens.
	 */
	public void setOnBackActionChangedListener(OnBackActionChangedListener listener) {
		onBackActionChangedListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header views inside this layout are looked up through rootview when the transType 7
		// reply arrives.
		rootview = inflater.inflate(R.layout.emp_maininformation, container, false);

		mViewPager = (ViewPager)rootview.findViewById(R.id.viewpager); 
		// Both newInstance methods set arguments; the three-argument one stores no QUERYTYPE, so
		// getString returns null and changeActionBar then matches no branch unless saved state
		// supplies a type.
		mNbase = getArguments().getString("NBASE");
		mA0100 = getArguments().getString("A0100");
		mShowContact = getArguments().getBoolean("SHOW_CONTACT");
		mQuerytype = getArguments().getString("QUERYTYPE");

		/**对主内容区中的nbase的a0100的人员信息进行异步请求*/
		initMainContent();
		
		// Page views are inflated without a parent; the pager adapter attaches them.
		LayoutInflater li = LayoutInflater.from(getActivity());
		View view_b = li.inflate(R.layout.emp_business_information, null);

		// Stays null when contacts are hidden; it is only used inside the mShowContact branches.
		View view_c = null;
		if(mShowContact){
			view_c = li.inflate(R.layout.emp_contact_information, null);
		}
		View view_s = li.inflate(R.layout.emp_subset_information, null);
		views = new ArrayList<View>();
		titles = new ArrayList<String>();
		
		// Titles "1" to "3" go to EmpPagerAdapter together with the page views, in the same order.
		if(mShowContact){
			views.add(view_b);
			views.add(view_c);
			views.add(view_s);
			titles.add("1");
			titles.add("2");
			titles.add("3");
			
			// Only here is the contact request sent, so the contact branch of execute runs only
			// after contactListview and contactAdapter exist.
			initContactUI(view_c);
		}else{
			views.add(view_b);
			views.add(view_s);
			titles.add("1");
			titles.add("2");
		}
		initBusinessUI(view_b);	
		initSubSet(view_s);
		// Saved state wins over the argument, so after recreation the title shows the type last
		// chosen in getEmpList.
		if(savedInstanceState!=null){//恢复保留的查询类型信息
			mQuerytype = savedInstanceState.getString("qurytype");
		}
		
		// Dots are set up after the page list so their count matches it: two, or three with
		// contacts.
		initpagebarImg(mShowContact);
		// The pages show at once; a business reply that drops the business page sets them again.
		mViewPager.setAdapter(new EmpPagerAdapter(views, titles));
		// Each listener starts with oldPosition 0.
		mViewPager.setOnPageChangeListener(new EmpPageChangeListener());
		
		// Needs mActivity from onAttach for the action bar and strings.
		changeActionBar();
		return rootview;	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Without this, onCreateOptionsMenu is never called and the listener gets no chance to
		// change the menu.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPause, so rotation is possible only while this page is in front.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//屏幕方向解锁
	}
	
	@Override
	public void onPause(){
		super.onPause();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//屏幕方向锁定为竖屏
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// With no listener set, the menu is left as the activity built it.
		if(onUpdateOptionsMenuListener!=null)
			onUpdateOptionsMenuListener.OnUpdateOptionsMenu(this, menu, inflater);//更新菜单
			
	}
	
	/**
	 * 初始化分页指示点
	 * @param mShowContact 是否显示联系人分区
	 */
	private void initpagebarImg(boolean mShowContact){
		// Dots 0 and 1 are always shown and dot 2 only with contacts, so list index equals pager
		// position.
		v_dots = (LinearLayout) rootview.findViewById(R.id.v_dots);
		mdots = new ArrayList<View>();
		View dot_0 = rootview.findViewById(R.id.v_dot0);
		dot_0.setVisibility(View.VISIBLE);
		mdots.add(dot_0);
		View dot_1 = rootview.findViewById(R.id.v_dot1);
		dot_1.setVisibility(View.VISIBLE);
		mdots.add(dot_1);
		if(mShowContact){
			View dot_2 = rootview.findViewById(R.id.v_dot2);
			dot_2.setVisibility(View.VISIBLE);
			mdots.add(dot_2);
		}
	}
	
	/**
	 * 根据当前的查询类型设置标题
	 * */
	private void changeActionBar(){
		// Exact string matches; "0", "1" and "2" share the query title, and null or unknown types
		// leave the title unchanged.
		if("leader".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_leader_title));
		}else if("staff".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staff_title));
		}else if("staffadd".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staffadd_title));
		}else if("staffminus".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.emp_staffminus_title));
		}else if("99".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.title_activity_emp_main_info));
		}else if("0".equals(mQuerytype)||"1".equals(mQuerytype)||"2".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.title_activity_emp_query));
		}else if("statis".equals(mQuerytype)){
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.title_activity_static));
		} else if ("myteam".equals(mQuerytype)) {
			mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.my_team));
			
			// Requires the activity to hold an EmpResultListFragment under emplist_fragment.
			EmpResultListFragment mrFragment = (EmpResultListFragment)this.getActivity().getSupportFragmentManager().findFragmentById(R.id.emplist_fragment);
			mrFragment.staffSalary_manage(View.VISIBLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		// The key "qurytype" must match the one read back in onCreateView.
		outState.putString("qurytype", mQuerytype);//保存查询类型
	}
	
	/** 初始化人员主页主内容*/
	private void initMainContent(){
		/** mainconent URL Encapsulation*/
		HashMap<String, String> hm = new HashMap<String, String>();
		/** Remote Service */
		hm.put("transType", "7");
		
		// Header request, transType 7; only this request also carries the server address and port
		// from ApplicationEx.
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		
		hm.put("url", ApplicationEx.url+":"+ApplicationEx.port);
		/** Encapsulating Transport content */
		TransVo impl = new TransVo("9102003001", hm);	
		/** Asynchronous access to network data */
		HttpReqTask reqtask = new HttpReqTask(impl, this);
		// The reply is handled in the transType 7 branch of execute.
		reqtask.execute();	
	}
	
	/**
	 * 初始化业务分区
	 * @param rootview
	 */
	private void initBusinessUI(View rootview){
		// The rootview parameter hides the field and is the business page, so lookups search only
		// that page.
		ListView busesslistview = (ListView) rootview.findViewById(R.id.busineelistview);
		businessTV = (TextView)rootview.findViewById(R.id.messagetv);
		businessTV.setVisibility(View.GONE);
		/** mainconent URL Encapsulation*/
		HashMap<String, String> hm = new HashMap<String, String>();
		/** Remote Service */
		hm.put("transType", "6");//业务分区
		
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		/** Encapsulating Transport content */
		TransVo impl = new TransVo("9102003001", hm);	
		/** Asynchronous access to network data */
		HttpReqTask reqtask = new HttpReqTask(impl, this);
		reqtask.execute();	
		
		// The fields outlive the view, so clearing drops rows left from an earlier onCreateView
		// before the adapter is bound.
		mBusesslist.clear();
		businessAdapter = new ListViewAdapter(getActivity(), mBusesslist,
				R.layout.emp_action_listview, new String[]{"title","content","img"}, 
				new int[]{R.id.action_title,R.id.action_content,R.id.flag_imageView });
		// "goto" is the key the business reply sets to View.GONE for the leader row and for zero
		// counts.
		businessAdapter.setmShowFlag(true, new String[]{"goto"}, new int[]{R.id.goto_textView});
		busesslistview.setAdapter(businessAdapter);

		busesslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView)parent;
				/**获取当前的ListView对应的Adapter引用集合类*/
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(position);
				String title = map.get("title");
				String type = map.get("type");
				String mpre = map.get("mpre");
				String content = map.get("content");
				String prea0100 = map.get("prea0100");
				// Rows missing mpre or prea0100 do nothing, and so do leader rows; staff rows open
				// a list only with a non-zero count, e.g. content "12" calls getEmpList("staff",
				// mpre, prea0100), while content "0" does nothing.
				if(mpre==null || mpre.length()==0 || prea0100==null || prea0100.length()==0){
				}else{
					if ("leader".equals(type)) {//领导
					}else if("staff".equals(type)){
						if(content==null||content.length()==0||content.equals("0")){
						}else
							getEmpList(type, mpre, prea0100);
					}else if("staffadd".equals(type)){
						if(content==null||content.length()==0||content.equals("0")){
						}else
							getEmpList(type, mpre, prea0100);
					}else if("staffminus".equals(type)){
						if(content==null||content.length()==0||content.equals("0")){
						}else
							getEmpList(type, mpre, prea0100);
					} 
					else 
					{Toast.makeText(view.getContext(), title, Toast.LENGTH_LONG).show();}
				}
			}
		});

	}
	/**
	 * 初始化联系人分区
	 * @param rootview
	 */
	private void initContactUI(View rootview){
		// A contact page has its own messagetv, separate from the business page's view with the
		// same id, because the lookup runs on this page.
		contactListview = (ListView) rootview.findViewById(R.id.contactlistview);
		contactTV = (TextView)rootview.findViewById(R.id.messagetv);
		contactTV.setVisibility(View.GONE);
		/** mainconent URL Encapsulation*/
		HashMap<String, String> hm = new HashMap<String, String>();
		/** Remote Service */
		hm.put("transType", "5");
		
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		/** Encapsulating Transport content */
		TransVo impl = new TransVo("9102003001", hm);	
		/** Asynchronous access to network data */
		HttpReqTask reqtask = new HttpReqTask(impl, this);
		reqtask.execute();	

		mContactlist.clear();
		// "img" holds the drawable id that execute assigns for each contact way.
		contactAdapter = new SimpleAdapter(getActivity(), mContactlist, R.layout.emp_contact_listitem, 
				new String[]{"content", "img"}, new int[]{R.id.action_content, R.id.flag_imageView });
		contactListview.setAdapter(contactAdapter);

		contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				ListView listView = (ListView)parent;
				/**获取当前的ListView对应的Adapter引用集合类*/
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(position);
						
				String content = map.get("content");
				String way = map.get("way");
                // mobile and telephone dial through ACTION_CALL, which needs the CALL_PHONE
                // permission; email opens a mailto sender with empty subject and body; sms rows,
                // added by execute for each mobile, open an SMS sender; qq and wechat taps do
                // nothing.
                if("mobile".equals(way)){
                	/** invoke android system phone  function */
                    	Intent intent = new Intent(Intent.ACTION_CALL);
        	        	intent.setData(Uri.parse("tel:"+content)); 
                    	view.getContext().startActivity(intent);
                }else if("email".equals(way)){
                	/** invoke email function */
                    Intent data=new Intent(Intent.ACTION_SENDTO);
                	data.setData(Uri.parse("mailto:"+content));
                	data.putExtra(Intent.EXTRA_SUBJECT, "");
                	data.putExtra(Intent.EXTRA_TEXT, "");
                	EmpMainInfoFragment.this.startActivity(data);
                }else if("telephone".equals(way)){
                	Intent intent = new Intent(Intent.ACTION_CALL);
                	intent.setData(Uri.parse("tel:"+content)); 
                	view.getContext().startActivity(intent);//单位电话
                }else if("sms".equals(way)){
                    /** invoke sms function */
                	Uri smsToUri = Uri.parse("smsto:"+content);
	            	Intent sms = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
	            	sms.putExtra("sms_body", "");  
	            	EmpMainInfoFragment.this.startActivity(sms);
                }else if("qq".equals(way)){
                }else if("wechat".equals(way)){
                }
			}
		});
	}
	
	/**
	 * 使用给定参数创建人员主页
	 * @param bundle 参数
	 */ 
	public static EmpMainInfoFragment newInstance(Bundle bundle){	
		// The bundle should carry the NBASE, A0100, SHOW_CONTACT and QUERYTYPE keys read in
		// onCreateView.
		EmpMainInfoFragment fragment = new EmpMainInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/** 
	 * 异步运行线程处理 
	 * @param map 网络异步访问通道所回收的数据 
	 */  
	@Override
	public void execute(HashMap map) {
		// Replies whose succeed value is not "true" are ignored, so the page keeps its empty
		// state.
		String succeed = (String)map.get("succeed");
		if(null!=succeed&&succeed.equals("true")){
			String transType = (String)map.get("transType");
			// The first subset's details come with the name list and become entry 0; the others
			// get empty placeholders so indexes match mSublist, e.g. four subsets give the details
			// list plus three empty lists.
			if(null!=transType&&transType.equals("2")){//初始化子集
				mSublist.addAll((ArrayList<Map<String, Object>>) map.get("subSetNameList"));
				if(mSublist.size()>0){
					List<List<Map<String, Object>>> child_f = null;
					
					List list = (ArrayList) map.get("subSetDetailedList");

					mRecordlist.add(list);//第一个子集的明细直接随子集列表返回
				
					int n = mSublist.size();
					for(int i = 1; i<n;i++){//其余子集先放入空列表，展开时再请求
						child_f = new ArrayList<List<Map<String, Object>>>();
						mRecordlist.add(child_f);
					}
					treeadapter.notifyDataSetChanged();
					// The listener is set before expandGroup(0), so opening group 0 also sends a
					// transType 3 request, and its reply replaces entry 0's content.
					listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
						@Override
						public void onGroupExpand(int groupPosition) {
							// The pointer is set before the request, so the reply is written into
							// this group's entry.
							mRecordlistPointer = mRecordlist.get(groupPosition);//指针指向List<List>型
							String setid = (String) mSublist.get(groupPosition).get("id");
							getSubSetDetailed(setid);//子集信息异步更新
						}
					}); 
					listview.setAdapter(treeadapter);
					listview.expandGroup(0);
				}else{
					/** empty data prompt*/
					empSubetInfoTV.setVisibility(View.VISIBLE);
				}
			}else if(null!=transType&&transType.equals("3")){//异步初始化
				// Clearing first makes re-expanding a group replace its records rather than
				// duplicate them.
				if(mRecordlistPointer.size()>0)//若是又点击了以前展开过的列表需要清空一次
					mRecordlistPointer.clear();
				mRecordlistPointer.addAll((ArrayList<List<Map<String, Object>>>) map.get("subSetDetailedList"));
				treeadapter.notifyDataSetChanged();
			}else if(null!=transType&&transType.equals("5")){//联系人
				// Each mobile entry is followed by an sms copy, e.g. one mobile and one email give
				// three rows: mobile, sms, email; unknown ways get no "img".
				List<Map<String, Object>> contactlist = (List<Map<String, Object>>)map.get("contact");
				for(Map<String, Object> contact: contactlist){
					String way = (String) contact.get("way");
					if("mobile".equals(way)){//mobile
						contact.put("img", R.drawable.mobile);
					}else if("email".equals(way)){//email
						contact.put("img", R.drawable.email);
					}else if("telephone".equals(way)){//telephone
						contact.put("img", R.drawable.phone);
					}else if("qq".equals(way)){//qq
						contact.put("img", R.drawable.qq);
					}else if("wechat".equals(way)){//wechat
						contact.put("img", R.drawable.wechat);
					}
					mContactlist.add(contact);
					if("mobile".equals(way)){//手机号同时提供短信方式
						Map<String, Object> bean = new HashMap<String, Object>();
						// The copy keeps the number in "content" and changes only "way" and "img",
						// leaving the mobile row intact.
						bean.putAll(contact);
						bean.put("way", "sms");
						bean.put("img", R.drawable.sms);
						mContactlist.add(bean);
					}
				}
				// With no rows, the list is hidden and the message shown.
				if(mContactlist.size()>0){
					/** data list filling*/
					contactAdapter.notifyDataSetChanged();
				}else {
					contactListview.setVisibility(View.GONE);
					contactTV.setVisibility(View.VISIBLE);
				}
			}else if(null!=transType&&transType.equals("6")){//业务
				// Set when any of leader, staff, staff_add or staff_minus is present; rows are
				// added in that order.
				boolean flag = false;
				Map beans = (Map)map.get("mBusesslist");
				
				Map<String, Object> leaderbean = (Map)beans.get("leader");
				if(leaderbean!=null){
					//type:leader
					leaderbean.put("title", mActivity.getString(R.string.emp_leader));
					leaderbean.put("img", R.drawable.leader);
					// The leader row hides its arrow, matching the click handler, which ignores
					// leader rows.
					leaderbean.put("clickShow", View.GONE);
					leaderbean.put("goto", View.GONE);
					mBusesslist.add(leaderbean);
					flag = true;
				}
				
				Map<String, Object> staffbean = (Map) beans.get("staff");
				if(staffbean!=null){
					//type:staff
					staffbean.put("title", mActivity.getString(R.string.emp_staff));
					staffbean.put("img", R.drawable.staff);
					// A count of "0" hides the arrow, matching the click handler, which ignores
					// zero counts.
					if("0".equals(staffbean.get("content")))
						staffbean.put("goto", View.GONE);
					mBusesslist.add(staffbean);
					flag = true;
				}
				Map<String, Object> staffaddbean = (Map) beans.get("staff_add");
				if(staffaddbean!=null){
					//type:staffadd
					staffaddbean.put("title", mActivity.getString(R.string.emp_staffadd));
					staffaddbean.put("img", R.drawable.staff_add);
					if("0".equals(staffaddbean.get("content")))
						staffaddbean.put("goto", View.GONE);
					mBusesslist.add(staffaddbean);
					flag = true;
				}
				Map<String, Object> staffminusbean = (Map) beans.get("staff_minus");
				if(staffminusbean!=null){
					//type:staffminus
					staffminusbean.put("title", mActivity.getString(R.string.emp_staffminus));
					staffminusbean.put("img", R.drawable.staff_minus);
					if("0".equals(staffminusbean.get("content")))
						staffminusbean.put("goto", View.GONE);
					mBusesslist.add(staffminusbean);
					flag = true;
				}
				if(flag){//有需要显示的业务分区的数据时候就默认刷新
					businessAdapter.notifyDataSetChanged();
				}else{//移除掉业务分区
					businessTV.setVisibility(View.VISIBLE);
					/** 人员无业务时候人员调整的操作*/
					views.remove(0);
					titles.remove(0);
					// One page is left only when contacts are hidden: dots are hidden and the
					// pager margins cleared; with two left, the first dot goes and the next one is
					// focused, keeping mdots in step with pager positions.
					if(views.size()==1){//只剩一个分页时隐藏指示点
						v_dots.setVisibility(View.GONE);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mViewPager.getLayoutParams();
						params.setMargins(0, 0, 0, 0);	
						mViewPager.setLayoutParams(params);
					}else if(views.size()==2){
						View dot = mdots.get(0);
						dot.setVisibility(View.GONE);
						mdots.remove(0);
						mdots.get(0).setBackgroundResource(R.drawable.dot_focused);
					}
				}
				// The pager gets a new adapter here, so a page removed above is no longer shown.
				mViewPager.setAdapter(new EmpPagerAdapter(views, titles));
                
				/** paged binding events*/
				mViewPager.setOnPageChangeListener(new EmpPageChangeListener()); 
			}else if(null!=transType&&transType.equals("7")){
				// Only the first entry of personInfoList fills the header; a null or empty list
				// leaves the header as laid out.
				List selfinfo_f = (List) map.get("personInfoList");			
				if(selfinfo_f!=null){
				if(selfinfo_f.size()>0){
					//用户信息更新
					Map maininfo = (Map) selfinfo_f.get(0);
					String a0101 = (String) maininfo.get("name");
					String posname = (String) maininfo.get("posname");
					String unitdeptname = (String) maininfo.get("unitdeptname");
					String info = (String) maininfo.get("info");
					String photo = (String) maininfo.get("photo");
					TextView nametv = (TextView) rootview.findViewById(R.id.name);
					nametv.setText(a0101);
					TextView posnametv = (TextView) rootview.findViewById(R.id.pos_name);
					posnametv.setText(posname);
					TextView deptnametv = (TextView) rootview.findViewById(R.id.unit_dept_name);
					deptnametv.setText(unitdeptname);
					TextView infotv = (TextView) rootview.findViewById(R.id.infor_details);
					infotv.setText(info);
					
					final ImageView iview = (ImageView) rootview.findViewById(R.id.imageView1);

					// A non-null return is shown at once; on null the placeholder photo shows
					// until the callback sets the loaded bitmap.
					Bitmap cachedImage = asyncImageLoader.loadBitmap(photo, new AsyncImageLoader.ImageCallback() {
					    @Override
					    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if(iview!=null)
								iview.setImageBitmap(imageDrawable);
					    }
					});
					if (cachedImage == null) {
						iview.setImageResource(R.drawable.photo);
					}else{
						iview.setImageBitmap(cachedImage);
					}
				}
				}
			}
		}
	}
	
	/**
	 * The parameter is the subset page, so lookups search only that page.
	 */
	private void initSubSet(View rootview){
		listview = (ExpandableListView)rootview.findViewById(R.id.subsetListView); 
		empSubetInfoTV = (TextView)rootview.findViewById(R.id.messageslv);
		empSubetInfoTV.setVisibility(View.GONE);
		// Both lists persist across views and are cleared before the adapter that reads them is
		// built.
		mSublist.clear();
		mRecordlist.clear();
		LayoutInflater li = LayoutInflater.from(getActivity());
		treeadapter = new TwoLevelTreeViewAdapter(mSublist, mRecordlist, li);
		
		// The shorter screen side is used so the width is the same in both orientations, e.g.
		// 1080x1920 and 1920x1080 both give 1080.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		if(metric.widthPixels>metric.heightPixels)
			widthPixels = metric.heightPixels;
		treeadapter.setmTwoWidthPixels(widthPixels);
		
		/** mainconent URL Encapsulation*/
		HashMap<String, String> hm = new HashMap<String, String>();
		/** Remote Service */
		hm.put("transType", "2");
		// These requests use the keys "mNbase" and "mA0100", unlike "dbpre" and "a0100" in the
		// header, business and contact requests.
		hm.put("mNbase", mNbase);
		hm.put("mA0100", mA0100);
		/** Encapsulating Transport content */
		TransVo impl = new TransVo("9102003001", hm);	
		/** Asynchronous access to network data */
		HttpReqTask reqtask = new HttpReqTask(impl, this);
		reqtask.execute();	
	}
	
	/**
	 * 展开子集列表是异步请求数据
	 * @param setid 子集代码
	 */
	private void getSubSetDetailed(String setid){
		/** mainconent URL Encapsulation*/
		HashMap<String, String> hm = new HashMap<String, String>();
		/** Remote Service */
		hm.put("transType", "3");
		
		// The reply is written into mRecordlistPointer, which the expand listener set to this
		// group's entry.
		hm.put("mNbase", mNbase);
		hm.put("mA0100", mA0100);
		hm.put("setid", setid);
		/** Encapsulating Transport content */
		TransVo impl = new TransVo("9102003001", hm);	
		/** Asynchronous access to network data */
		HttpReqTask reqtask = new HttpReqTask(impl, this);
		reqtask.execute();	
	}
	
	/**
	 * 业务触发列表
	 * @param type
	 * @param mpre
	 * @param prea0100
	 */
	private void getEmpList(String type, String mpre, String prea0100) {
		/**点击事件触发界面变动的地方需要保存查询的类型 */
		mQuerytype = type;
		// The mQuerytype set above is what onSaveInstanceState writes out.
		EmpListFragment objListFragment = EmpListFragment.businessQuery(type, mpre, prea0100);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();					
		FragmentTransaction ft = fragmentManager.beginTransaction();
		objListFragment.setOnUpdateOptionsMenuListener(onUpdateOptionsMenuListener);
		objListFragment.setOnBackActionChangedListener(onBackActionChangedListener);
		// The content frame is replaced and the step kept on the back stack, so Back returns to
		// this page.
		ft.replace(R.id.content_frame, objListFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * 支持非主界面数据请求
	 * @param a0100
	 * @param dbpre
	 * @param SHOW_CONTACT 是否显示联系人
	 * @return
	 */
	public static EmpMainInfoFragment newInstance(String a0100, String dbpre, boolean SHOW_CONTACT){
		// The values are stored as CharSequence; for String values onCreateView's getString reads
		// them back, and no QUERYTYPE is stored.
		EmpMainInfoFragment fragment = new EmpMainInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("A0100", a0100); 
		bundle.putCharSequence("NBASE", dbpre); 
		bundle.putBoolean("SHOW_CONTACT", SHOW_CONTACT);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/** 定义ViewPager页面切换监听  */
	private class EmpPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Remembers the dot to unfocus on the next selection.
		 */
		private int oldPosition = 0;
		
		// This method will be invoked when a new page becomes selected. 
		@Override
		public void onPageSelected(int position) {
			// Unfocuses the old dot and focuses the new one, e.g. swiping from 0 to 1 sets dot 0
			// normal, dot 1 focused and oldPosition 1.
			currentItem = position;
			mdots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mdots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		
		// This method will be invoked when the current page is scrolled
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		// Called when the scroll state changes. 
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}
	
	
}

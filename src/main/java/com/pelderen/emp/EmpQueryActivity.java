/*
 * Shows an employee list in the content frame and lets the user change which query fills it: a
 * drawer of saved conditions, a quick-query form, or an options dialog. Two HTTP requests sent
 * during onCreate fill the drawer and decide whether the quick-query menu item stays visible; both
 * replies arrive in execute and are told apart by their transType. The query options (pre,
 * mhistory, mlike, mSecond) and the query kind in mQuerytype are shared fields. Every rebuild of
 * the list goes through onClickQueryFragment, which reads whatever those fields hold at that
 * moment.
 */
package com.pelderen.emp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.fragment.EmpListFragment;
import com.pelderen.util.fragment.QuickQueryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpQueryActivity extends HJSJBaseActionBarActivity implements ExpandableListView.OnChildClickListener, ReceiveTransData, QuickQueryFragment.OnQuickQueryListener {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ExpandableListView listview;
	private Menu mMenu;
	//查询相关的
	private boolean mhistory = false;//历史记录
	private boolean mlike = false;//模糊查询
	/**
	 * Defaults to true; the options dialog sets it to false when its box is checked.
	 */
	private boolean mSecond = true;//任职记录
	private String pre = "";
	/**
	 * Spinner position of the chosen library, passed to the options dialog and returned by it so
	 * the dialog opens on the same entry.
	 */
	private int flagSpinner = 0;
	private List<Map> mInitFieldList;//初始化快速查询列表
	private List<Map> mFieldlist;
	/**
	 * 0 runs a plain query, 1 a saved drawer condition, 2 a quick query; onClickQueryFragment
	 * switches on it.
	 */
	private int mQuerytype = 0;//查询类型
	/**
	 * Stays "0" until a drawer child is clicked.
	 */
	private String mLexprid="0";//查询条件id
	/**
	 * drawerFlag is true while the drawer is open, and quickQueryFlag while the quick-query form
	 * is shown; both stop the options handler from re-running the list query.
	 */
	private boolean drawerFlag = false;
	private boolean quickQueryFlag = false;
	private SimpleExpandableListAdapter lexpradapter;
	/**
	 * The adapter reads these two lists directly, so execute fills them in place; entry i of
	 * lexprlist holds the children of group i.
	 */
	List<Map<String, String>> lexprgruops=new ArrayList<Map<String,String>>();//常用条件组
	List<List<Map<String, String>>> lexprlist=new ArrayList<List<Map<String,String>>>();//常用条件
	
	private QuickQueryFragment quickQueryFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_query_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Both overrides only track the drawer state and do not call the superclass.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				drawerFlag = false;
			}
			public void onDrawerOpened(View drawerView) {
				drawerFlag = true;
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		initDrawer();
		initQuickQuery();
		// On re-creation the fragment manager restores the list fragment itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			// It is not added to the back stack, so it is the bottom screen of the activity.
			onClickQueryFragment(mQuerytype, false);
		}
	}
	//初始化快速查询
	private void initQuickQuery() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		TransVo transvo = new TransVo("9102004002", hm);
		hm.put("transType", "1");
		// The reply comes back through execute with transType "1".
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) return true;
		int id = item.getItemId();
		switch (id) {
		case R.id.quick_query:
			mDrawerLayout.closeDrawer(listview);
			quickQueryFlag = true;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// A new fragment is built each time; the done item calls into the one stored here.
			quickQueryFragment = new QuickQueryFragment();
			transaction.replace(R.id.content_frame, quickQueryFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.options:
			// Runs when the dialog's OK button posts a message: it copies the chosen options into
			// these fields. For example, OK with fuzzy search on while the list is showing re-runs
			// the same query type with mlike true, unless quick query or the drawer is open.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					pre = (String) msg.getData().get("pre");
					mhistory = (boolean) msg.getData().get("mhistory");
					mSecond = (Boolean) msg.getData().get("mSecond");
					mlike = (boolean) msg.getData().get("mlike");
					flagSpinner = (int) msg.getData().get("flagSpinner");
					
					if (!quickQueryFlag && !drawerFlag) onClickQueryFragment(mQuerytype, true);
				}
			};
			HashMap<String, Object> mark = new HashMap<String, Object>();
			mark.put("flagSpinner", flagSpinner);
			mark.put("mhistory", mhistory);
			mark.put("mSecond", mSecond);
			mark.put("mlike", mlike);
			// The current values go to the dialog so its controls open pre-filled.
			SearchOptionsDialogFragment opts = new SearchOptionsDialogFragment(handler, mark);
			opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
			opts.show(getSupportFragmentManager(), "dialog");
			break;
		case R.id.done:
			quickQueryFragment.done();
			break;
		default:
			break;
		}
		// Handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.emp_query, menu);
		// Kept so that execute can hide the quick-query item later.
		this.mMenu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		mDrawerLayout.closeDrawer(listview);
		quickQueryFlag = false;
		// The group and child positions index lexprgruops and lexprlist, whose entries are string
		// maps carrying the condition "id".
		Map<String, String> map = (Map<String, String>) listview.getExpandableListAdapter().getChild(groupPosition, childPosition);
		if (map != null) mLexprid = map.get("id");//查询条件id
		mQuerytype = 1;
		onClickQueryFragment(mQuerytype, true);
		return false;
	}
	
	@Override
	public void onQuickQuery(List<Map> fieldlist, boolean flag) {
		quickQueryFlag = false;
		if(flag) {
			//执行交易查询
			mFieldlist = fieldlist;
			mQuerytype = 2;
			onClickQueryFragment(mQuerytype, true);
		}
	}
	
	private void initDrawer() {
		listview = (ExpandableListView) findViewById(R.id.left_drawer);
		listview.setOnChildClickListener(this);
		// Group rows show each category's "categories" value and child rows each condition's
		// "name".
		lexpradapter=new SimpleExpandableListAdapter(
				this,
				lexprgruops,
				R.layout.emp_query_condtype,
				new String[] {"categories"},
				new int[] {R.id.textGroup},
				lexprlist,
				R.layout.emp_query_cond,
				new String[] {"name"},
				new int[] {R.id.textChild}
		);
		listview.setAdapter(lexpradapter);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "9");
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		// A reply that is not successful is dropped without notice.
		if (succeed != null && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			if ("9".equals(transType)) {
				ArrayList<Map<String, String>> catelist = (ArrayList<Map<String, String>>) map.get("catelist");
				ArrayList<List<Map<String, String>>> lexprs = (ArrayList<List<Map<String, String>>>) map.get("lexprlist");
				// Each category needs its own list of conditions. For example, 3 categories with 3
				// lists are added, while 3 with 2 remove the drawer list. The size > 0 check keeps
				// expandGroup(0) in range.
				if (catelist != null && lexprs != null && catelist.size() > 0 && catelist.size() == lexprs.size()) {
					lexprgruops.addAll(catelist);
					lexprlist.addAll(lexprs);
					lexpradapter.notifyDataSetChanged();
					listview.expandGroup(0);
				} else {
					mDrawerLayout.removeView(listview);
				}
			} else if("1".equals(transType)) {
				mInitFieldList = (ArrayList<Map>) map.get("fieldlist");//初始化快速查询列表
				// A missing or empty field list hides the quick-query action.
				if(mInitFieldList == null || mInitFieldList.size()<=0) {
					MenuItem item = mMenu.findItem(R.id.quick_query);
					if(item != null) item.setVisible(false);//隐藏快速查询按钮
				}
			}
		}
	}
	
	/**
	 * Builds the list fragment for the given kind from the current option fields, and replaces
	 * whatever the content frame holds with it.
	 */
	private void onClickQueryFragment(int querytype, boolean addTOBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		EmpListFragment objListFragment = null;
		switch (querytype) {
		case 0://普通查询
			objListFragment = EmpListFragment.queryList(pre, mhistory, mlike, mSecond);
			break;
		case 1://常用条件查询
			objListFragment = EmpListFragment.commonQuery(mLexprid, pre, mhistory, mlike, mSecond);
			break;
		case 2://快速查询
			objListFragment = EmpListFragment.quickQuery(mFieldlist, pre, mhistory, mlike, mSecond);
			break;
		}		
		// Queries started by the user go on the back stack, so Back returns to the previous list.
		if (addTOBackStack) ft.addToBackStack(null);
		ft.replace(R.id.content_frame, objListFragment);
		ft.commit();
	}
}

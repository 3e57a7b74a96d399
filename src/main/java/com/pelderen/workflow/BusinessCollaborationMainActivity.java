/*
 * Hosts a tabbed screen of workflow lists. onCreate reads "functionId" and "selfapply" from the
 * launch extras, sets the title for two known function ids, then builds four tab Items whose
 * function ids are functionId plus "1" to "4". Only items accepted by ApplicationEx.isHaveFunc
 * become tabs. Each tab's TabListener either starts an activity or puts a fragment into
 * fragment_container, depending on the suffix of the item's class name, and detaches that fragment
 * by tag when the tab is left. The tab indicator colours follow the style value stored under
 * "setting_style_key".
 */
package com.pelderen.workflow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.entity.Item;

import java.util.ArrayList;
import java.util.List;

	/**
	 * 业务协作
	 */
	public class BusinessCollaborationMainActivity extends HJSJBaseActionBarActivity {
	
		private ActionBar mActionBar;
		private String functionId;
		/**
		 * Replaced in onCreate by the launch extra, which is null if that key is absent; it is
		 * passed on to every fragment tab.
		 */
		private String mSelfApply = "1";

		public String getFunctionId() {
			return functionId;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.flow_business_collaboration_main);	
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			mActionBar = getSupportActionBar();
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// The activity must be started with extras; if getExtras() returns null, the next line
			// throws.
			Bundle extras = this.getIntent().getExtras();
			functionId =extras.getString("functionId");
			mSelfApply = extras.getString("selfapply");
			// Any other functionId keeps the default title.
			if("0K0I".equals(functionId)){
				getSupportActionBar().setTitle(getString(R.string.business_collaboration));
			} 
			
			if("0K0K".equals(functionId)){
				getSupportActionBar().setTitle(getString(R.string.change_apply));
			}
			
			Log.i("BusinessCollaborationMainActivity", functionId);
			initTabUI(functionId);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.business_collaboration_main, menu);
			return true;
		}
		
		
		//增加一个Tab， 就是动态改变界面
		private void addTab(Item item) 
		{
			ActionBar.Tab tab = mActionBar.newTab();
			tab.setCustomView(R.layout.actionbar_tab);//设置下面导航条被选中的图及标题
			RelativeLayout layout = (RelativeLayout)tab.getCustomView();
				
		    // A stored value of 0 selects theme_white; any other value is used directly as a
		    // drawable resource id.
		    int styleId = util.getInt("setting_style_key");
		    if(styleId == 0){
		      	layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
		      	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
		    }else{
		       	layout.setBackgroundDrawable(getResources().getDrawable(styleId));
		       	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(styleId));
		    }
			TextView tab_title = (TextView)layout.findViewById(R.id.tab_view_title);
			
			//tab按钮标题
			tab_title.setText(item.getTitle());
            //tab按钮图片
			if(item.getIcon()!=0){
				// An icon of 0 skips this step, and initTabUI always passes 0.
				ImageView icon = (ImageView)layout.findViewById(R.id.tab_view_icon);
				icon.setImageResource(item.getIcon());
			}
			
			tab.setTabListener(new TabListener<Fragment>(this,item));//初始化TabListener
			mActionBar.addTab(tab);
			
		}
		
		public class TabListener<T extends Fragment> implements ActionBar.TabListener {
			/**
			 * Stays null when the action is empty or no class has that name.
			 */
			private Class<?> actionClass = null;
			private String action = null;
			
			private int id=-1;
			private final FragmentActivity mActivity;
			
			public TabListener(FragmentActivity activity, Item item) 
			{
				mActivity = activity;
				id = item.getId();
				action = item.getAction();
				if(action!=null && !"".equals(action)){
					try {
						// The class is resolved once, when the listener is built, not on each
						// selection.
						actionClass =  Class.forName(action);
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
			{
				if(action!=null && !"".equals(action))
				{
					RelativeLayout layout = (RelativeLayout)tab.getCustomView();
					// The selected bar turns white under the blue theme and blue under any other.
					if(util.getInt("setting_style_key")==R.drawable.theme_blue)
						layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.white));
					else
						layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.blue));
					// Dispatch is by name suffix alone; an action ending in neither suffix only
					// recolours the tab.
					if(action.endsWith("Activity"))
					{	
						try {
							Intent intent = new Intent(mActivity,actionClass);
							mActivity.startActivity(intent);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					else if(action.endsWith("Fragment"))
					{
						FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
		        		FragmentTransaction  fragmentTransaction  = fragmentMgr.beginTransaction();
		        		// A new fragment is created on every selection; its tag is the action
		        		// string, which is how onTabUnselected finds it again.
		        		Fragment fragment = Fragment.instantiate(mActivity,actionClass.getName());
		        		fragment.setHasOptionsMenu(true);
		        		Bundle bundle = new Bundle(); 
		        		// "id" is the Item id (1 to 4); tabs 2 and 3 share a class name, so this
		        		// is what tells their fragments apart.
		        		bundle.putString("id",String.valueOf(id));
		        		bundle.putString("selfapply", mSelfApply);
		        		fragment.setArguments(bundle);
		        		fragmentTransaction.replace(R.id.fragment_container,fragment, action);
		        		fragmentTransaction.commit();
		        		
					}	
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
			{			
				RelativeLayout layout = (RelativeLayout)tab.getCustomView();
		        
		        // Restores the unselected look with the same style rule addTab uses.
		        int styleId = util.getInt("setting_style_key");
			    if(styleId == 0){
			    	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
			    }else{
			    	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(styleId));
			    }
		  
				FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
				Fragment fragment = fragmentMgr.findFragmentByTag(action);
				FragmentTransaction  fragmentTransaction  = fragmentMgr.beginTransaction();
				// Activity tabs have no tagged fragment, so the transaction is committed empty.
				if (fragment != null){
					fragmentTransaction.detach(fragment);//把fragment 在屏幕中分离
				}
				fragmentTransaction.commit();
		
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
		    {
		        RelativeLayout layout = (RelativeLayout)tab.getCustomView();
		        // Reselecting only recolours the indicator; the fragment is not rebuilt.
		        if(util.getInt("setting_style_key")==R.drawable.theme_blue)
		        	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.white));
		        else
		        	layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.blue));
		    }
		}
			
		//初始化各tab项
		private void initTabUI(String functionId)
		{	
			List<Item> items = new ArrayList<Item>();
			int tran_id ;
			String mod_id;
			String func_id;
			String action;
			String title;
			// icon, tran_id and mod_id are the same for all four items.
			int icon = 0;
			tran_id = 0;
			mod_id = "";
			
			//我的任务列表
			func_id = functionId+"1";
			// Example: functionId "0K0I" gives func_id "0K0I1".
			action = "com.pelderen.workflow.TaskListFragment";
			title = ApplicationEx.getInstance().getValue(R.string.tasklist);
			Item item = new Item(1, title, icon, func_id, tran_id, mod_id, action);
			items.add(item);
			
			//已办任务
			func_id = functionId+"2";
			action = "com.pelderen.workflow.ApprovedTaskListFragment";
			title = ApplicationEx.getInstance().getValue(R.string.finished_task);
			item = new Item(2, title, icon, func_id, tran_id, mod_id, action);
			items.add(item);
			
			//我的申请
			func_id = functionId+"3";
			action = "com.pelderen.workflow.ApprovedTaskListFragment";
			title = ApplicationEx.getInstance().getValue(R.string.my_application);
			item = new Item(3, title, icon, func_id, tran_id, mod_id, action);
			items.add(item);
			
			//业务申请
			func_id = functionId+"4";
			action = "com.pelderen.workflow.BusinessApplicationFragment";
			title = ApplicationEx.getInstance().getValue(R.string.business_application);
			item = new Item(4, title, icon, func_id, tran_id, mod_id, action);
			items.add(item);
			
			createTab(items);
		}
		
		 
		private void createTab(List<Item> items)
		{
			// Tabs are added in list order; skipped items leave no gap, and the first tab added
			// becomes the selected one, which runs its onTabSelected.
			if(items==null || items.size()==0)
				return;
			for(int i=0;i<items.size();i++)
			{
				Item item = items.get(i);
				//检查功能有效性
				if(ApplicationEx.isHaveFunc(item.getFunc_id()))
					addTab(item);
			}
		}
		
		
		/**分离浏览器Fragment*/
		private void detachWebBrowserFragment()
		{
			FragmentManager fragmentMgr = getSupportFragmentManager();
			// Detaches the fragment under that tag only if one exists.
			Fragment fragment = fragmentMgr.findFragmentByTag(Emp_BusinessApplicationFragment.mBrowser_tag);
			if(fragment!=null)
			{
				FragmentTransaction  ft1  = fragmentMgr.beginTransaction();
				ft1.detach(fragment);
				ft1.commit();
			}
		}
		
	}

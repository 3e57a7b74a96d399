/*
 * Builds the main screen as action-bar tabs, one per item from XMLParser.getTabMenu. When the user
 * holds any of six function codes, it first requests the kq menu map from the server and builds
 * the tabs only when the reply arrives; otherwise it stores an empty map and builds the tabs at
 * once. Each tab's TabListener either starts an Activity, or adds or reattaches a Fragment in
 * fragment_container tagged with the tab's action string, detaching it when the tab is unselected.
 * The restored flag is shared by the activity and every listener, so the first selection after a
 * rebuild can leave a restored fragment as it is. The Back key pops a visible page's child back
 * stack, returns to the first tab, or asks to exit.
 */
package com.pelderen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.entity.Item;
import com.pelderen.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 系统菜单页面的
 * 
 */
public class MainMenuActivity extends HJSJBaseActionBarActivity implements
		ReceiveTransData {

	/**
	 * Theme id read once in onCreate; onResume compares the current setting with it to detect a
	 * theme change.
	 */
	private int oldStyleId;
	/** Set when the screen is rebuilt from a saved state, until its first tab selection. */
	private boolean restored;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any tab exists, because building the tabs selects the first one, and that
		// selection reads and clears this flag.
		restored = savedInstanceState != null;
		setContentView(R.layout.main_panel);
		
		//读取缓存的换肤id
		oldStyleId = util.getInt("setting_style_key");
		
		//初始化ActionBar
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		ApplicationEx appEx=ApplicationEx.getInstance();
		// With any of these functions, a type "22" request is sent and the tabs are created only
		// in execute, once a successful reply of that type comes back.
		if (appEx.isHaveFunc("0K0F")||appEx.isHaveFunc("0K0G")||appEx.isHaveFunc("0K0H")||appEx.isHaveFunc("0K0L")||appEx.isHaveFunc("0K0K")||appEx.isHaveFunc("0K0I")) {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("transType","22");
			TransVo transvo = new TransVo(
					"9102009001", hm);
			HttpReqTask reqtask = new HttpReqTask(transvo,this);
			reqtask.execute();
		}
		else
		{
			// Stores the same empty map that execute stores when a reply has no kqMap, then builds
			// the tabs directly.
			HashMap<String,List<Map<String,Object>>> kqMenuMap=new HashMap<String,List<Map<String,Object>>>();
			ApplicationEx.getInstance().setKqMenuMap(kqMenuMap);
			createTab();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If the stored style id no longer matches the one read in onCreate, reloadActivity is
		// called so the tabs are drawn again with the new theme.
		if (oldStyleId != util.getInt("setting_style_key")) {	
			reloadActivity();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here; returning false leaves the event to other handlers.
		int id = item.getItemId();
		switch (id) {
		default:
			return false;
            
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Stays false for the Back key, which is handled here; every other key goes to the
		// superclass.
		boolean r = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A card that a shown page put on its own back stack (a contact's) is left first.
			List<Fragment> shown = getSupportFragmentManager().getFragments();
			// The first visible top-level fragment whose child manager pops an entry consumes the
			// key.
			for (int i = 0; shown != null && i < shown.size(); i++)
				if (shown.get(i) != null && shown.get(i).isVisible() && shown.get(i).getChildFragmentManager().popBackStackImmediate())
					return true;
			// Fragments are tagged with their action string. If the menu page is absent or not
			// hidden, the exit dialog is shown; if it is hidden, another tab is on screen, so tab
			// 0 is selected instead.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.pelderen.view.fragment.MainMenuFragment");
			if (fragment== null || !fragment.isHidden()) {
				this.showExitMessageDialog(this);
			}
			else {
				//如果开始Tab激活的是非MenuFragment，则切换至默认的Menu page
				if(actionBar.getTabCount()>0)
					actionBar.selectTab(actionBar.getTabAt(0));
				break;
			}
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	};
	

	/**
	 * OK calls ApplicationEx.exit; Cancel only dismisses the dialog.
	 */
	private void showExitMessageDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.exit_msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	ApplicationEx applicationEx = ApplicationEx.getInstance();
        		applicationEx.exit();
            }
        });

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });
		builder.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * One listener per tab. The item's action is a fully qualified class name: its suffix decides
	 * between Activity and Fragment, and it also serves as the fragment tag.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener{
		
		private final FragmentActivity mActivity;
		private Fragment mFragment;
		private Class<?> actionClass = null;
		private String action = null;
		private String title = null;
		private int id = -1;
		
		public TabListener(FragmentActivity activity, Item item)
		{
			mActivity = activity;
			id = item.getId();
			action = item.getAction();
			title = item.getTitle();
			// An empty action, or a class name that is not found, leaves actionClass null.
			if(action != null && !"".equals(action))
			{
				try {
					actionClass = Class.forName(action);
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}


		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Reads and clears the shared flag, so only the first selection after a rebuild sees
			// it as true.
			boolean rebuilt = restored;
			restored = false;
			// An item without an action changes nothing, not even the selection highlight.
			if(action == null || "".equals(action)) return;
			
			RelativeLayout layout = (RelativeLayout) tab.getCustomView(); 
			
			// The selected marker is white under the blue theme and blue under any other theme.
			if(util.getInt("setting_style_key") == R.drawable.theme_blue)
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.white));
			else
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.blue));
			
			// An Activity action starts that activity and leaves the fragment container as it is.
			if(action.endsWith("Activity"))
			{
				Intent intent;
				try {
					intent = new Intent(mActivity, actionClass);
					mActivity.startActivity(intent);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				//如果主界面是activity，不用做后续处理
				return;
			}
			
			if(action.endsWith("Fragment"))
			{
				// The salary page needs a non-empty A0100 on the current user; without one, a
				// toast is shown and nothing opens.
				if ("com.pelderen.view.fragment.StaffSalaryFragment".equals(action)) {
					User user = ApplicationEx.getInstance().getUserview();
					String a0100 = user.getA0100();
					if (a0100 == null || a0100.length() == 0) {
						Toast.makeText(MainMenuActivity.this, R.string.nonsupported_noself_operation, Toast.LENGTH_LONG).show();
						return;
					}
				}
				
			
				Bundle bundle=new Bundle();
				// selfapply is "0" when the user's status is "0" and "1" otherwise. The bundle
				// reaches only a newly instantiated fragment; an existing one keeps the arguments
				// it was created with.
				if(action.equalsIgnoreCase("com.pelderen.workflow.TaskListFragment")){
					bundle.putString("selfapply", 
							"0".equals(ApplicationEx.getInstance().getUserview().getStatus())
							?"0":"1");
				}
				
				FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
				Fragment fragment = fragmentMgr.findFragmentByTag(action);
				// Rebuilt, the screen's first selection finds the tab it was left on still attached:
				// the manager has restored it, and any page or dialog opened over it, as they were.
				if (rebuilt && fragment != null && !fragment.isDetached())
					return;
				FragmentTransaction ft1 = fragmentMgr.beginTransaction();

				// The first selection creates the fragment with an options menu; later selections
				// reattach the instance that onTabUnselected detached.
				if (fragment == null)
				{
					fragment = Fragment.instantiate(mActivity, actionClass.getName(), bundle);
					fragment.setHasOptionsMenu(true);
					
					ft1.add(R.id.fragment_container, fragment, action);
				} else
				{
					ft1.attach(fragment);
				}
	          //如果被隐藏，则设置显示
	          if(fragment.isHidden()){
	        	  ft1.show(fragment);
	          }
	            ft1.commit();
	            
	          //Attach成功之后，立马隐藏其它的fragment，
	          //刚attach时，attach的fragment是可见的
	          hideFragment(action); 
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			RelativeLayout layout = (RelativeLayout) tab.getCustomView(); 
			// Style id 0 means no theme is stored, so theme_white is used; any other value is used
			// directly as the drawable resource.
			int id = util.getInt("setting_style_key");
			
			if (id == 0)
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
			else
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(id));
				
				FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
				FragmentTransaction ft1 = fragmentMgr.beginTransaction();
				// Detaching keeps the fragment in the manager, so the next selection finds it by
				// tag and reattaches it instead of creating a new one.
				Fragment fragment = fragmentMgr.findFragmentByTag(action);
				if (fragment != null)
				{
					ft1.detach(fragment);
				}
				ft1.commit();
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			RelativeLayout layout = (RelativeLayout) tab.getCustomView(); 
			
			if(util.getInt("setting_style_key") == R.drawable.theme_blue)
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.white));
			else
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.color.blue));
			
			// Only the menu tab acts on reselection: it is reattached and shown, and every other
			// fragment is hidden. Other tabs only refresh their highlight.
			if(action.equalsIgnoreCase("com.pelderen.view.fragment.MainMenuFragment")) {
				FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
				FragmentTransaction ft1 = fragmentMgr.beginTransaction();
				Fragment fragment = fragmentMgr.findFragmentByTag(action);
				if (fragment != null)
				{
					ft1.attach(fragment);
				}
		          //考虑到tab重复点击其相应的fragment可能是被隐藏的
		          //如果被隐藏，则设置显示
		          if(fragment.isHidden()){
		        	  ft1.show(fragment);
		          }
				ft1.commit();
				
				//Attach成功之后，立马隐藏其它的fragment，
		          //刚attach时，attach的fragment是可见的
		          hideFragment(action);
			}
		}
		/**
		 * 隐藏指定tag外的所有fragment
		 * @param tag
		 */
		private void hideFragment(String tag)
		{
			// Hides, in one transaction, every fragment whose tag differs from the given tag,
			// ignoring case.
			FragmentManager fragmentMgr = mActivity.getSupportFragmentManager();
			List<Fragment> list = fragmentMgr.getFragments();
			
			// getFragments can give null before any fragment has been added.
			if (list == null) return;
			
			FragmentTransaction ft1 = fragmentMgr.beginTransaction();
			int size = list.size();
			for(int i = 0; i < size ; i++)
			{
				Fragment fragment = list.get(i);
				// The manager's list can hold null slots, which are skipped.
				if(fragment == null) continue;
				
				if(!fragment.getTag().equalsIgnoreCase(tag))
					ft1.hide(fragment);
			}
			
			ft1.commit();
		}
		
	}

	@Override
	public void execute(HashMap map) {
	     String succeed=(String) map.get("succeed");
         if (succeed!=null&&succeed.equals("true")) {
        	 String transType=(String) map.get("transType");
        	 if("22".equals(transType))
        	 {
 				Map<String,List<Map<String,Object>>> kqMenuMap=( Map<String,List<Map<String,Object>>> )map.get("kqMap");
 				if(kqMenuMap==null)
 					kqMenuMap=new HashMap<String,List<Map<String,Object>>>();
 				ApplicationEx.getInstance().setKqMenuMap(kqMenuMap);
	        	createTab();
        	 }
         }

	}
	
	/**
	 * Set in onCreate before any request is sent or tab is created, so createTab and the Back key
	 * handler can use it.
	 */
	private ActionBar actionBar;
	private void createTab(){
		
		// When the parser yields no items, a single tab is made from a bare item whose action is
		// MessageFragment.
		List<Item> items = XMLParser.getTabMenu(this);
		if (items == null || items.size() == 0)
		{
			if (items == null)
				items = new ArrayList<Item>();
			Item item = new Item();
			item.setAction("com.pelderen.MessageFragment");
			items.add(item);
		}
		int size = items.size();
		for (int i = 0; i < size; i++) 
		{
			ActionBar.Tab tab = actionBar.newTab();
			tab.setCustomView(R.layout.actionbar_tab);
			RelativeLayout layout = (RelativeLayout) tab.getCustomView(); 
			// A stored id of 0 falls back to theme_white; otherwise the id is used as the drawable
			// for both the tab and its marker.
			int id = util.getInt("setting_style_key");
			
			if (id == 0)
			{
				layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
			}
			else
			{
				layout.setBackgroundDrawable(getResources().getDrawable(id));
				layout.findViewById(R.id.tab_view_selected).setBackgroundDrawable(getResources().getDrawable(id));
			}
			TextView tab_title = (TextView) layout.findViewById(R.id.tab_view_title);
			tab_title.setText(items.get(i).getTitle());
			// An icon of 0 means the item has none, so the image view keeps the layout's default.
			if(items.get(i).getIcon() != 0){
				ImageView icon = (ImageView) layout.findViewById(R.id.tab_view_icon);
				icon.setImageResource(items.get(i).getIcon());
			}
			// Adding the first tab to the action bar selects it, which runs that listener's
			// onTabSelected.
			tab.setTabListener(new TabListener(MainMenuActivity.this, items.get(i)));
			actionBar.addTab(tab);
			
		}
	}
}

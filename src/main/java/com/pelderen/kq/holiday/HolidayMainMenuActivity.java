/*
 * Builds an action bar with one tab per holiday screen and swaps the matching fragment into
 * fragment_container as tabs are selected. createTab turns each Item into a custom tab view,
 * themed from the saved style setting, and gives it a TabListener that resolves the Item's action
 * string to a class by name. On selection, an action ending in "Activity" starts that activity. An
 * action ending in "Fragment" adds the fragment the first time and reattaches it later, and
 * unselecting detaches it, so each tab keeps one fragment instance. The tab title doubles as that
 * fragment's tag.
 */
package com.pelderen.kq.holiday;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class HolidayMainMenuActivity extends HJSJBaseActionBarActivity {
	
	private ActionBar actionBar; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_panel);

		actionBar = getSupportActionBar(); // 获得actionBar 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		createTab();  
		
	} 
	
	private void createTab() {
		List<Item> items = new ArrayList<Item>();

		// Each action is a fully qualified class name, and its suffix decides whether selection
		// starts an activity or shows a fragment.
		Item item1 = new Item();
		item1.setTitle(getResources().getString(R.string.kq_myholiday));
		item1.setAction("com.pelderen.kq.holiday.MyHolidayFragment");

		Item item2 = new Item();
		item2.setTitle(getResources().getString(R.string.kq_mytransferholiday));
		item2.setAction("com.pelderen.kq.holiday.MyTransferHolidayFragment");
		
		Item item3 = new Item();
		item3.setTitle(getResources().getString(R.string.kq_holidaydetail));
		item3.setAction("com.pelderen.kq.holiday.HolidayDetailFragment");

		items.add(item1);
		items.add(item2);
		items.add(item3);

		for (int i = 0; i < items.size(); i++) {

			// 实例化一个tab
			ActionBar.Tab tab = actionBar.newTab();

			tab.setCustomView(R.layout.actionbar_tab);
			RelativeLayout layout = (RelativeLayout) tab.getCustomView();

			// A style setting of 0 falls back to theme_white. Any other value is used directly as
			// a drawable resource id for both the tab and its selection bar.
			int styleId = util.getInt("setting_style_key");
			if (styleId == 0){

				layout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.theme_white));

				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources().getDrawable(
										R.drawable.theme_white));
			} else {

				layout.setBackgroundDrawable(getResources()
						.getDrawable(styleId));

				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources().getDrawable(styleId));
			}

			TextView tab_title = (TextView) layout
					.findViewById(R.id.tab_view_title);

			tab_title.setText(items.get(i).getTitle());

			// The icon view is set only for items with a non-zero icon resource; the Items built
			// here never call setIcon.
			if (0 != items.get(i).getIcon()) {
				ImageView icon = (ImageView) layout
						.findViewById(R.id.tab_view_icon);
				icon.setImageResource(items.get(i).getIcon());
			}

			// Each tab gets its own listener, holding that item's action and title.
			tab.setTabListener(new TabListener<Fragment>(this, items.get(i)));

			// 往actionBar中添加一个tab
			actionBar.addTab(tab);
		}
	}

	/**
	 * 创建一个Tab Listener，当tab选项卡被切换时会回调此处注册的事件
	 * 
	 */
	public class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		/**
		 * Created on the first selection (or restored after rotation), then detached and
		 * reattached on later switches, so the same instance is reused.
		 */
		private Fragment mFragment; // 此处声明定义全局变量，会保存fragment的引用
		private final FragmentActivity mActivity; // 此处声明定义全局变量，会保存activity的引用
		/**
		 * Also null when action is empty.
		 */
		private Class<?> actionClass = null;
		private String action = null;
		/**
		 * Used as the fragment tag, so each tab's title must differ for findFragmentByTag to
		 * return that tab's own fragment.
		 */
		private String title = null;
		private int id = -1;

		public TabListener(FragmentActivity activity, Item item) {
			// 在此处将它们存到上面声明的全局变量中，以便之后使用
			mActivity = activity;
			id = item.getId();
			action = item.getAction();
			title = item.getTitle();

			// An unknown class name is only logged, and actionClass stays null.
			if (null != action && !"".equals(action)) {
				try {
					actionClass = Class.forName(action);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// After rotation the manager restores this tab's fragment: reuse it, shown when selected.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(title);
			// The options menu is enabled on a restored instance, just as on one newly created in
			// onTabSelected.
			if (mFragment != null) {
				mFragment.setHasOptionsMenu(true);
				mActivity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab,
				FragmentTransaction transaction) {

			if (null != action && !"".equals(action)) {
				RelativeLayout layout = (RelativeLayout) tab.getCustomView();

				// The selection bar is white under the theme_blue style and blue under every other
				// style.
				if (util.getInt("setting_style_key") == R.drawable.theme_blue) {

					layout.findViewById(R.id.tab_view_selected)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(R.color.white));
				} else {

					layout.findViewById(R.id.tab_view_selected)
							.setBackgroundDrawable(
									getResources().getDrawable(R.color.blue));
				}

				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of
				// the target in the task.
				if (action.endsWith("Activity")) {

					try {

						Intent intent = new Intent(mActivity, actionClass);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				} else if (action.endsWith("Fragment")) {

					// 使用了v4包中的FragmentManager，而未使用Activity中自带的
					FragmentManager fragmentMgr = mActivity
							.getSupportFragmentManager();

					// 同样使用v4包中的FragmentTransaction
					FragmentTransaction ft = fragmentMgr.beginTransaction();

					// The first selection instantiates the fragment by class name and adds it
					// under the title tag. Later selections reattach the same instance, keeping
					// its fields.
					if (mFragment == null) {
						mFragment = Fragment.instantiate(mActivity, actionClass.getName());
						mFragment.setHasOptionsMenu(true);
						ft.add(R.id.fragment_container, mFragment, title);
					} else {
						ft.attach(mFragment);
					}

					// 此处一定要commit，不然依然无法显示了
					ft.commit();
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab,
				FragmentTransaction transation) {

			RelativeLayout layout = (RelativeLayout) tab.getCustomView();

			int styleId = util.getInt("setting_style_key");
			// The unselected tab's bar goes back to the tab background, following the same style
			// rule as createTab.
			if (styleId == 0) {

				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources().getDrawable(
										R.drawable.theme_white));
			} else {
				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources().getDrawable(styleId));
			}

			FragmentManager fragmentMgr = mActivity
					.getSupportFragmentManager();
			FragmentTransaction ft = fragmentMgr.beginTransaction();

			// mFragment is null if this tab was never shown as a fragment, for example for an
			// activity action, and the empty transaction is still committed.
			if (mFragment != null) {
				ft.detach(mFragment);
			}
			ft.commit();
		}

		/**
		 * Reselecting only repaints the selection bar; the fragment is neither re-added nor
		 * reloaded.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab,
				FragmentTransaction transation) {

			RelativeLayout layout = (RelativeLayout) tab.getCustomView();

			if (util.getInt("setting_style_key") == R.drawable.theme_blue) {

				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources()
										.getDrawable(R.color.white));
			} else {

				layout.findViewById(R.id.tab_view_selected)
						.setBackgroundDrawable(
								getResources().getDrawable(R.color.blue));
			}
		}
	}
}

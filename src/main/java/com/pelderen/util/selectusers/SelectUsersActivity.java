/*
 * Hosts a person picker and hands the choice back to the caller as an activity result. The extras
 * built by newInstance pick the screen. userShow "1" puts a single- or multi-select user list in
 * the main container and an organization tree in a side drawer. userShow "2" shows a search
 * fragment whose outcome arrives through a Handler. Tree taps reach onOrganizationSelected, which
 * forwards the node to the list fragment that mSelectFlag says is showing, and every confirm or
 * cancel callback sets the result and finishes the activity.
 */
package com.pelderen.util.selectusers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.util.fragment.OrganizationFragment;
import com.pelderen.util.fragment.SearchCodeFragment;
import com.pelderen.util.tree.Node;

public class SelectUsersActivity extends HJSJBaseActionBarActivity implements
		OrganizationFragment.OnOrganizationSelectedListener, SelectUsersSingletonFragment.OnSingleSelectListListener,
		SelectUsersMultitonFragment.OnMultiSelectListListener {

	private android.support.v4.app.FragmentManager mFragmentManager;
	private ActionBarDrawerToggle mDrawerToggle;
	// 选人界面的模式 1为单选 2为多选，默认为单选
	private String mSelectFlag = "1";

	/**
	 * Builds launch extras for this activity, not fragment arguments; the keys must match those
	 * read in onCreate and initUser. Example: newInstance(title, "2", "1", "", codesetid,
	 * privflag) gives a multi-select user list, and the empty dbpreFlag later becomes "0".
	 */
	public static Bundle newInstance(String title, String selectFlag, String userShow, String dbpreFlag,
			String codesetid, String privflag) {
		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", title);
		bundle.putCharSequence("selectFlag", selectFlag);
		bundle.putCharSequence("userShow", userShow);
		bundle.putCharSequence("dbpreFlag", dbpreFlag);
		bundle.putCharSequence("privflag", privflag);
		bundle.putCharSequence("codesetid", codesetid);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		// A missing or empty title leaves the action bar's default title in place.
		if (title != null && title.length() > 0) {
			getSupportActionBar().setTitle(title);
		}

		String userShow = bundle.getString("userShow");
		String selectFlag = bundle.getString("selectFlag");
		// An absent or empty mode keeps the default "1", so the single-select fragment is used.
		if (selectFlag == null || selectFlag.length() == 0) {
			selectFlag = mSelectFlag;
		}
		mSelectFlag = selectFlag;
		String dbpreFlag = bundle.getString("dbpreFlag");
		// An empty dbpreFlag is normalised to "0" before it is passed on to the fragments.
		if (dbpreFlag == null || dbpreFlag.length() == 0) {
			dbpreFlag = "0";
		}

		// The layout must be set first, since both init methods put fragments into its containers
		// and initUser looks up drawer_layout in it.
		if ("1".equals(userShow)) {
			setContentView(R.layout.activity_selectusers);
			initUser(bundle, mSelectFlag, dbpreFlag);
		} else if ("2".equals(userShow)) {
			setContentView(R.layout.activity_selectusers_manager);
			initOperUser(mSelectFlag, dbpreFlag, title);
		}

	}

	/**
	 * @Title: initOperUser
	 * @Description: 初始化操作用户
	 * @param selectFlag
	 * @param dbpreFlag
	 * @param title
	 * @return void
	 */
	private void initOperUser(String selectFlag, String dbpreFlag, String title) {
		FragmentTransaction ftransaction = mFragmentManager.beginTransaction();
		SearchCodeFragment searchCodeFragment = null;
		// Receives the search fragment's outcome. what -1 and 0 both fall through and return the
		// item descriptions and ids as a successful result, and any other value cancels. Both
		// modes go through OnMultiSelectList, so the caller reads itemdescs and itemids either
		// way.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -1:
				case 0:
					Bundle b = msg.getData();
					Intent intent = new Intent();
					intent.putExtra("itemdescs", (String) b.get("itemdescs"));
					intent.putExtra("itemids", (String) b.get("itemids"));
					OnMultiSelectList(intent);
					break;
				default:
					OnMultiSelectListCancle();
					break;
				}
			}
		};

		// Only the boolean argument differs between the modes: true for "1", false for "2".
		if ("1".equals(selectFlag)) {
			searchCodeFragment = SearchCodeFragment.newInstance("manager", "", title, dbpreFlag, true, "0", handler);
		} else if ("2".equals(selectFlag)) {
			searchCodeFragment = SearchCodeFragment.newInstance("manager", "", title, dbpreFlag, false, "0", handler);
		}
		ftransaction.replace(R.id.fragment_container, searchCodeFragment);
		ftransaction.commit();
	}

	/**
	 * @Title: initUser
	 * @Description: 初始化人员选择
	 * @param bundle
	 * @param selectFlag
	 * @param dbpreFlag
	 * @return void
	 */
	private void initUser(Bundle bundle, String selectFlag, String dbpreFlag) {
		// One transaction fills both the list container and the drawer, so both are committed
		// together.
		FragmentTransaction ftransaction = mFragmentManager.beginTransaction();
		if ("1".equals(selectFlag)) {
			SelectUsersSingletonFragment usersListFragment = SelectUsersSingletonFragment.newInstance("1", dbpreFlag);
			ftransaction.replace(R.id.fragment_container, usersListFragment);
		} else if ("2".equals(selectFlag)) {
			SelectUsersMultitonFragment multiSelectListFragment = SelectUsersMultitonFragment.newInstance("1", dbpreFlag);
			ftransaction.replace(R.id.fragment_container, multiSelectListFragment);
		}
		String codesetid = getIntent().getExtras().getString("codesetid");
		String privflag = getIntent().getExtras().getString("privflag");
		OrganizationFragment org = OrganizationFragment.newInstance(codesetid, "", "", privflag);
		ftransaction.replace(R.id.left_drawer, org);
		ftransaction.commit();

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// The toggle ties the action-bar icon to the drawer; its open and close hooks add nothing.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				drawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description */
				R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
			}
		};
		drawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mDrawerToggle is created only in initUser, so with userShow "2" it stays null and no
		// sync happens.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	/**
	 * org树中项的监听实现类
	 */
	@Override
	public void onOrganizationSelected(Node node) {

		// 获取当前用户集
		if ("1".equals(mSelectFlag)) {
			// The cast depends on mSelectFlag matching the fragment that initUser placed in
			// fragment_container, and both read the same flag.
			SelectUsersSingletonFragment usersListFragment = (SelectUsersSingletonFragment) mFragmentManager
					.findFragmentById(R.id.fragment_container);
			usersListFragment.getContactDataByOrganization(node);
		} else if ("2".equals(mSelectFlag)) {
			SelectUsersMultitonFragment usersListFragment = (SelectUsersMultitonFragment) mFragmentManager
					.findFragmentById(R.id.fragment_container);
			usersListFragment.getContactDataByOrganization(node);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	/**
	 * 多选点击OK后的回调
	 */
	@Override
	public void OnMultiSelectList(Intent intent) {
		// Shared by the multi-select OK button and the Handler in initOperUser; the intent carries
		// the selection extras back to the caller.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void OnMultiSelectListCancle() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 单选 点击某个用户后的回调
	 */
	@Override
	public void OnSingleSelectList(Intent intent) {
		// Finishes at once, so one pick ends the activity with RESULT_OK and the given intent.
		setResult(RESULT_OK, intent);
		finish();
	}

}

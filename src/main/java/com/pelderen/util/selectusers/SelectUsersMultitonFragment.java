/*
 * Shows a paged, checkable user list and hands the ticked entries to the host activity. onAttach
 * binds the host as the callback. onCreateView reads the arguments, sends a hint request, wires
 * the views and asks for the first page. Scrolling to the end asks for the next page. A unit
 * chosen by the host, or a keyword search, resets paging and ticks through initialize and starts
 * over. Replies reach execute, which sends user pages to addList and the hint to the search box,
 * and addList uses each page's size to decide whether loading goes on.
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
import android.widget.Button;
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
 * A paged multi-select user list. Each request fetches pageSize rows for the current unit and
 * keywords, and every reply not cancelled by a new query comes back through execute().
 */
public class SelectUsersMultitonFragment extends Fragment implements ReceiveTransData {

	private String mUserShow;
	private String mDbpreFlag;// 业务人员库标示
	private List<Map<String, Object>> mUserslist = new ArrayList<Map<String, Object>>();
	/**
	 * Shared with the adapter via setmSelectMap. Its values are copied into the "select" string
	 * list on OK, and initialize empties it.
	 */
	private Map<Integer, Object> mSelectMap = new HashMap<Integer, Object>();// 勾选图片定位
	private ListViewAdapter adapter;
	private OnMultiSelectListListener mCallback;// 回调接口
	/**
	 * Set by getData and cleared by addList; while it is set, scrolling starts no further request.
	 */
	private boolean loadingData = false;// 判断是否正在加载
	/**
	 * Turns false once a page comes back empty or null, which stops paging until initialize.
	 */
	private boolean existData = true;// 判断是否存在数据
	private int pageSize = 10;// 页面条数
	private int pageIndex = 0;// 当前页码
	private String mUnitID = "";
	private LinearLayout usersIsError;
	private TextView usersIsErrorTV;
	private LinearLayout usersSum;
	private TextView usersSumTV;
	private EditText searchText;// 条件的值
	private String keywords = "";// 条件内容
	/**
	 * Set once paging has ended with rows present, so the scroll listener shows the total only
	 * while the list bottom is visible.
	 */
	private boolean sumShow = false;// 判断合计是否显示
	private HttpReqTask reqtask;// the page request in flight

	/**
	 * 回调方法，需要实现
	 * 
	 */
	public interface OnMultiSelectListListener {
		// 点击确定按钮回调
		public void OnMultiSelectList(Intent intent);

		// 点击取消按钮回调
		public void OnMultiSelectListCancle();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails fast if the host lacks the callbacks, since both buttons and the argument
			// check call through mCallback.
			mCallback = (OnMultiSelectListListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUsersListSelectedListener");
		}
	}

	/**
	 * 返回该fragment的实例
	 * 
	 * @param userShow
	 * @return
	 */
	public static SelectUsersMultitonFragment newInstance(String userShow, String dbpreFlag) {
		SelectUsersMultitonFragment usersListFragment = new SelectUsersMultitonFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("userShow", userShow);
		bundle.putCharSequence("dbpreFlag", dbpreFlag);
		usersListFragment.setArguments(bundle);

		return usersListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.selectusers_multi_list, container, false);
		mUserShow = getArguments().getString("userShow");
		mDbpreFlag = getArguments().getString("dbpreFlag");
		// An absent userShow, or one not exactly one character long, sends the cancel callback.
		if (null == mUserShow || mUserShow.length() != 1) {
			mCallback.OnMultiSelectListCancle();
		}
		// search and initUI bind searchText and the error and total views, which replies and
		// initialize use, before initListView sends the first page request.
		search(rootView);// 条件
		initUI(rootView);
		initListView(rootView);
		okOrCancle(rootView);
		return rootView;
	}

	/**
	 * @Title: okOrCancle
	 * @Description: 返回和取消
	 * @param rootView
	 * @return void
	 */
	private void okOrCancle(View rootView) {
		Button btnok = (Button) rootView.findViewById(R.id.ok_btn);
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing ticked, OK acts as cancel; otherwise the selected values go back as
				// a string list under "select".
				if (mSelectMap.size() > 0) {
					ArrayList<String> list = new ArrayList<String>((java.util.Collection) mSelectMap.values());
					Intent intent = new Intent();
					intent.putStringArrayListExtra("select", list);
					mCallback.OnMultiSelectList(intent);
				} else {
					mCallback.OnMultiSelectListCancle();
				}
			}
		});

		Button cancel_btn = (Button) rootView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.OnMultiSelectListCancle();
			}
		});
	}

	/**
	 * @Title: search
	 * @Description: 条件
	 * @param
	 * @return void
	 */
	private void search(View rootView) {
		searchText = (EditText) rootView.findViewById(R.id.search_value_edittxt);
		ImageView searchButton = (ImageView) rootView.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new search resets paging, so the keywords apply from page 1 with the current
				// unit.
				keywords = searchText.getText().toString();
				initialize();
				getData();
			}
		});
		// Asks for the search-box hint with transType "5", which is how execute recognises the
		// reply. This request lives only in a local, so initialize never cancels it.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "5");
		TransVo transvo = new TransVo("9102007001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * @Title: initUI
	 * @Description: 初始化参数
	 * @return void
	 */
	private void initUI(View view) {
		// 错误提示
		usersIsError = (LinearLayout) view.findViewById(R.id.error_users);
		usersIsError.setVisibility(View.GONE);
		usersIsErrorTV = (TextView) view.findViewById(R.id.error_users_tv);
		// 总计
		usersSum = (LinearLayout) view.findViewById(R.id.sum_users);
		usersSum.setVisibility(View.GONE);
		usersSumTV = (TextView) view.findViewById(R.id.sum_users_tv);
	}

	/**
	 * 绑定数据
	 */
	private void initListView(View rootView) {
		// 初始化用户集视图
		final ListView listview = (ListView) rootView.findViewById(R.id.userslistview);
		getData();
		// 通过适配器绑定数据
		if ("1".equals(mUserShow)) {
			adapter = new ListViewAdapter(this.getActivity(), mUserslist, R.layout.selectusers_list_emp_item, new String[] { "name", "pos", "org", "photo", "isChecked" }, new int[] {
					R.id.username_txtView, R.id.pos_txtView, R.id.org_txtView, R.id.photo, R.id.selectbox });
		} else if ("2".equals(mUserShow)) {// the simple list: names only
			adapter = new ListViewAdapter(this.getActivity(), mUserslist, R.layout.selectusers_list_emp_item, new String[] { "name", "isChecked" }, new int[] { R.id.username_txtView, R.id.selectbox });
		}
		adapter.setListView(listview);
		adapter.setmSelectMap(mSelectMap);
		adapter.setmCheckBoxShow(View.VISIBLE);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.setmScroll(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the last row is visible, the next page loads if allowed; otherwise the
				// total shows once sumShow is set, and scrolling away hides it. Example: 25 users
				// at pageSize 10 fill pages 1 to 3, page 4 returns empty, then the total 25
				// appears.
				if (loadable() && firstVisibleItem + visibleItemCount == totalItemCount) {
					getData();
				} else if (sumShow && firstVisibleItem + visibleItemCount == totalItemCount) {// 显示合计
					usersSum.setVisibility(View.VISIBLE);
				} else if (sumShow) {
					usersSum.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * @Title: getContactDataByOrganization
	 * @Description: 单位信息点击调用
	 * @param node
	 * @return void
	 */
	public void getContactDataByOrganization(Node node) {
		// Example: codesetid "A" and id "7" give "A`7", which getData sends as unitID.
		mUnitID = node.getCodesetid() + "`" + node.getId();
		initialize();
		getData();
	}

	/**
	 * Resets paging so the next getData requests page 1. Selections are cleared too, so changing
	 * unit or keywords drops earlier ticks. A page request of the earlier query still in flight is
	 * cancelled, so its rows are not added to the new list.
	 */
	private void initialize() {
		if (reqtask != null) {
			reqtask.closeProgressDialog();
			reqtask.cancel(false);
		}
		mUserslist.clear();
		// The adapter is told at once so the old rows vanish before the new page arrives.
		adapter.notifyDataSetChanged();
		mSelectMap.clear();
		pageSize = 10;// 页面条数
		pageIndex = 0;
		sumShow = false;
		loadingData = false;
		existData = true;
		usersIsError.setVisibility(View.GONE);
		// Restores the empty-data text, since an earlier server error may have replaced it.
		usersIsErrorTV.setText(R.string.selectusers_data_isEmpty);
		usersSum.setVisibility(View.GONE);
	}

	/**
	 * @Title: loadable
	 * @Description: 判断是否预加载
	 * @return
	 * @return boolean
	 */
	public boolean loadable() {
		return existData && !loadingData;
	}

	/**
	 * @Title: getData
	 * @Description: 获取联系人集
	 * @return void
	 */
	private void getData() {
		loadingData = true;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("pageSize", pageSize + "");
		// Pre-increment: after initialize, pageIndex 0 makes this request "1", then "2", "3" and
		// so on.
		hm.put("pageIndex", (++pageIndex) + "");
		hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
		// transType carries the userShow mode, and a reply transType of "1" or "2" is what makes
		// execute route it to addList.
		hm.put("transType", mUserShow);// 返回类型
		hm.put("unitID", mUnitID);// 组织
		hm.put("keywords", keywords);// 查询条件
		hm.put("dbpreFlag", mDbpreFlag);

		TransVo transvo = new TransVo("9102004003", hm);
		reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * 返回值处理
	 */
	@Override
	public void execute(HashMap map) {
		// Any reply whose succeed is not "true" shows the error panel with the server's message,
		// or a generic server error.
		String succeed = (String) map.get("succeed");
		if (null != succeed && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			if ("1".equals(transType) || "2".equals(transType)) {
				ArrayList list = (ArrayList) map.get("usersList");
				addList(list);
			} else if ("5".equals(transType)) {
				setSearchValueHint(map);
			}
		} else {
			String message = (String) map.get("message");
			usersIsError.setVisibility(View.VISIBLE);
			if (message != null) {
				usersIsErrorTV.setText(message);
			} else {
				usersIsErrorTV.setText(R.string.serverError);
			}
		}
	}

	/**
	 * @Title: setSearchValueHint
	 * @Description: 获取提示内容
	 * @param map
	 * @return void
	 */
	private void setSearchValueHint(HashMap map) {
		String hintinfo = (String) map.get("hintinfo");
		searchText.setHint(hintinfo);
	}

	/**
	 * @Title: addList
	 * @Description: 添加数据
	 * @param list
	 * @return void
	 */
	private void addList(ArrayList list) {
		loadingData = false;
		// A null list marks a failed page: the error is shown and paging stops.
		if (null != list) {// 异常null
			mUserslist.addAll(list);
			// A non-empty page refreshes the list and paging goes on. An empty page on an empty
			// list shows the empty message and stops. An empty page after earlier rows stops
			// paging and shows the total.
			if (list.size() != 0) {// 预加载有数据
				adapter.notifyDataSetChanged();
			} else if (mUserslist.size() == 0) {// 空数据
				usersIsError.setVisibility(View.VISIBLE);
				existData = false;
			} else {// 预加载第一次完毕
				existData = false;
				sumShow = true;
				usersSum.setVisibility(View.VISIBLE);
				String count = String.valueOf(mUserslist.size());
				String sumText = getString(R.string.countperson);
				// The {0} placeholder in countperson is replaced by the row count; with 25 rows,
				// "25" stands in its place.
				sumText = sumText.replace("{0}", count);
				usersSumTV.setText(sumText);
			}
		} else {
			usersIsError.setVisibility(View.VISIBLE);
			usersIsErrorTV.setText(R.string.serverError);
			existData = false;
		}
	}

}

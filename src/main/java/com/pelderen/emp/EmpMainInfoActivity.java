/*
 * Shows one person's record in a swipeable pager: a header with name, post, unit, details and
 * photo; a business page; an optional contact page; and a page of grouped subset records. onCreate
 * reads the NBASE, A0100 and SHOW_CONTACT extras. Each init method then sends a request with this
 * activity as receiver, tagged by transType: 7 for the header, 6 for business, 5 for contacts, 2
 * for subset names. execute branches on the reply's transType and fills the list that the matching
 * adapter already holds, so notifyDataSetChanged redraws it. Expanding a subset group sends a
 * transType 3 request, and its reply fills that group's records.
 */
package com.pelderen.emp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.pelderen.util.AsyncImageLoader;
import com.pelderen.util.ListViewAdapter;
import com.pelderen.util.fragment.EmpListFragment;
import com.pelderen.util.fragment.EmpMainInfoFragment;
import com.pelderen.util.fragment.EmpPagerAdapter;
import com.pelderen.util.fragment.TwoLevelTreeViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：人员主要信息Activity
 * 
 */
public class EmpMainInfoActivity extends HJSJBaseActionBarActivity implements
		ReceiveTransData {
	/**
	 * Set by initSubSet; execute uses it when the transType 2 reply arrives, so initSubSet must
	 * run before that reply is handled.
	 */
	private ExpandableListView listview;

	/**
	 * Bound to mContactlist; it exists only when the contact page is shown.
	 */
	private SimpleAdapter contactAdapter;
	private ListViewAdapter businessAdapter;
	/**
	 * Shares mSublist and mRecordlist, so filling those lists and calling notifyDataSetChanged is
	 * enough to redraw the tree.
	 */
	private TwoLevelTreeViewAdapter treeadapter;

	/**
	 * Person keys taken from the intent extras and sent with every request.
	 */
	private String mNbase, mA0100;
	/**
	 * When false, the contact page, its dot and the transType 5 request are all left out.
	 */
	private boolean mShowContact = false;
	/**
	 * Row maps from the transType 6 reply; the click handler reads type, mpre, prea0100 and
	 * content from them.
	 */
	private List<Map<String, Object>> mBusesslist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mContactlist = new ArrayList<Map<String, Object>>();
	/**
	 * Subset group rows, one per group; each map's "id" is the setid sent by getSubSetDetailed.
	 */
	List<Map<String, Object>> mSublist = new ArrayList<Map<String, Object>>();
	/**
	 * One entry per group, at the same index as mSublist; the first holds the records from the
	 * transType 2 reply and the rest start empty.
	 */
	List<List<List<Map<String, Object>>>> mRecordlist = new ArrayList<List<List<Map<String, Object>>>>();
	// 公开查询二级人记条列目List
	private List<List<Map<String, Object>>> mRecordlistPointer = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Index of the selected pager page, written by EmpPageChangeListener.
	 */
	private int currentItem;
	/**
	 * One dot per page in page order, so a pager position indexes its own dot directly.
	 */
	private List<View> mdots;

	private ViewPager mViewPager;
	private PagerTitleStrip mPagerTitleStrip;
	private TextView empSubetInfoTV;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_maininformation);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras must be present; a missing key yields null here, or false for SHOW_CONTACT.
		mNbase = bundle.getString("NBASE");
		mA0100 = bundle.getString("A0100");
		mShowContact = bundle.getBoolean("SHOW_CONTACT");
		// The header request goes out before the pages are built; its reply only touches views in
		// the activity layout.
		initMainContent();

		LayoutInflater li = LayoutInflater.from(this);
		View view_b = li.inflate(R.layout.emp_business_information, null);
		// Stays null when contacts are hidden; it is used only inside the same mShowContact
		// checks.
		View view_c = null;
		if (mShowContact) {
			// 联系方式相关处理至此
			view_c = li.inflate(R.layout.emp_contact_information, null);
		}
		View view_s = li.inflate(R.layout.emp_subset_information, null);
		// 显示指标相关处理至此

		ArrayList<View> views = new ArrayList<View>(); // pager view
		ArrayList<String> titles = new ArrayList<String>(); // pager title

		// Page order is business, contact, subset (titles "1", "2", "3"), or business, subset
		// (titles "1", "2") when contacts are hidden.
		if (mShowContact) {
			views.add(view_b);
			views.add(view_c);
			views.add(view_s);
			titles.add("1");
			titles.add("2");
			titles.add("3");
			// Called only here, so the contact request and contactAdapter exist only when the
			// contact page does.
			initContactUI(view_c);
		} else {
			views.add(view_b);
			views.add(view_s);
			titles.add("1");
			titles.add("2");
		}
		mViewPager.setAdapter(new EmpPagerAdapter(views, titles));
		mViewPager.setOnPageChangeListener(new EmpPageChangeListener());

		initBusinessUI(view_b);
		initSubSet(view_s);
		// The dot count must equal the page count, 3 or 2, or onPageSelected would index past
		// mdots.
		initpagebarImg(mShowContact);
	}

	/**
	 * 显示底部指示栏
	 * 
	 * @param show
	 *            ：联系方式是否显示
	 */
	private void initpagebarImg(boolean show) {
		// v_dot0 and v_dot1 are always made visible and v_dot2 only when show is true, so mdots
		// lines up with the pages added in onCreate.
		mdots = new ArrayList<View>();

		View dot;
		dot = findViewById(R.id.v_dot0);
		dot.setVisibility(View.VISIBLE);
		mdots.add(dot);

		dot = findViewById(R.id.v_dot1);
		dot.setVisibility(View.VISIBLE);
		mdots.add(dot);

		if (show) {
			dot = findViewById(R.id.v_dot2);
			dot.setVisibility(View.VISIBLE);
			mdots.add(dot);
		}
	}

	/**
	 * 初始化人员基础信息
	 */
	private void initMainContent() {
		// Sends transType 7 for the header; this request alone also carries the server url and
		// port.
		HashMap hm = new HashMap();
		hm.put("transType", "7");
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		// 服务器地址与端口
		hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
		// Every request in this class uses the same code; the transType in the map is what selects
		// the branch in execute.
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	// 待定
	private ArrayList addRow() {
		ArrayList flist = new ArrayList();
		HashMap map = new HashMap();
		map.put("id", "指标编码");
		map.put("title", "指标名称1");
		map.put("value", "20.12");
		flist.add(map);

		HashMap map1 = new HashMap();
		map1.put("id", "指标编码");
		map1.put("title", "指标名称2");
		map1.put("value", "20.12");
		flist.add(map1);

		HashMap map2 = new HashMap();
		map2.put("id", "指标编码");
		map2.put("title", "指标名称3");
		map2.put("value", "显示的内容");
		flist.add(map2);
		return flist;
	}

	/**
	 * 领导、员工 查看方式
	 */
	private void initBusinessUI(View rootview) {
		// 公开查询数据显示ListView
		ListView busesslistview = (ListView) rootview
				.findViewById(R.id.busineelistview);

		// 公开查询：业务关键条件查询
		HashMap hm = new HashMap();
		// transType 6 asks for the business summary; execute turns the reply into rows of
		// mBusesslist.
		hm.put("transType", "6");
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();

		// Cleared before binding, so the adapter starts empty and only rows from the reply appear.
		mBusesslist.clear();
		// 查询ListView Item显示绑定到ListView
		businessAdapter = new ListViewAdapter(this, mBusesslist,
				R.layout.emp_action_listview, new String[] { "title",
						"content", "img" }, new int[] { R.id.action_title,
						R.id.action_content, R.id.flag_imageView });
		// The "goto" key is bound to goto_textView; execute stores View.GONE under "goto" for the
		// leader row and for rows whose content is "0".
		businessAdapter.setmShowFlag(true, new String[] { "goto" },new int[] {
				R.id.goto_textView});
		busesslistview.setAdapter(businessAdapter);
		// 单项
		busesslistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ListView listView = (ListView) parent;
						// The item is one of the row maps that execute added to mBusesslist.
						Map<String, String> map = (Map<String, String>) listView
								.getItemAtPosition(position);
						String title = map.get("title");
						String type = map.get("type");
						String mpre = map.get("mpre");
						String content = map.get("content");
						String prea0100 = map.get("prea0100");

						// Rows without both mpre and prea0100 do nothing when clicked.
						if (mpre == null || mpre.length() == 0 || prea0100==null||prea0100.length()==0) {
							return;
						}

						// leader, staff, staffadd and staffminus all open the person list the same
						// way, but only when content is a non-empty value other than "0"; for
						// example, content "0" returns without opening anything.
						if ("leader".equals(type)) {
							if(content == null || content.length()==0 || content.equals("0")){
								return;
							}
							getEmpList(type, mpre, prea0100);
						} else if ("staff".equals(type)) {
							if(content == null || content.length()==0 || content.equals("0")){
								return;
							}
							getEmpList(type, mpre, prea0100);
						} else if ("staffadd".equals(type)) {
							if(content == null || content.length()==0 || content.equals("0")){
								return;
							}
							getEmpList(type, mpre, prea0100);
						} else if ("staffminus".equals(type)) {
							if(content == null || content.length()==0 || content.equals("0")){
								return;
							}
							getEmpList(type, mpre, prea0100);
						} else {
							// Any other type just shows its title as a toast.
							Toast.makeText(view.getContext(), title,
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	/**
	 * 联系人界面处理
	 */
	private void initContactUI(View rootview) {
		ListView listview = (ListView) rootview.findViewById(R.id.contactlistview);
		
		// 联系方式查询
		HashMap hm = new HashMap();
		// transType 5 asks for contact details; execute adds one row per non-empty field.
		hm.put("transType", "5");
		hm.put("dbpre", mNbase);
		hm.put("a0100", mA0100);
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
		
		// Cleared so the list shows only rows from this reply.
		mContactlist.clear();
		// 查询ListView Item显示绑定到ListView
		contactAdapter = new SimpleAdapter(this, mContactlist,
				R.layout.emp_contact_listitem, new String[] { "content",
						"img" }, new int[] { R.id.action_content,
						R.id.flag_imageView });
		listview.setAdapter(contactAdapter);

		// listView Item 点击事件处理
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				// Rows come from execute, which builds each one as a HashMap holding "content" and
				// the drawable id under "img".
				Map<String, String> map = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				String content = map.get("content");

				// The action follows the row's icon, as execute leaves out the empty fields: mobile,
				// sms, phone, email. ACTION_CALL dials at once and needs the CALL_PHONE permission.
				switch ((Integer) ((Map) map).get("img")) {
				// mobile and phone rows both start a call to the row's content.
				case R.drawable.mobile:
					// 打电话
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + content));
					view.getContext().startActivity(intent);
					break;
				// Opens a messaging app addressed to the number, with an empty body.
				case R.drawable.sms:
					// 发送短信
					Uri smsToUri = Uri.parse("smsto:" + content);
					Intent sms = new Intent(
							android.content.Intent.ACTION_SENDTO, smsToUri);
					sms.putExtra("sms_body", "");
					startActivity(sms);
					break;
				case R.drawable.phone:
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + content));
					view.getContext().startActivity(intent);
					break;
				// Opens a mail app addressed to content, with an empty subject and text.
				case R.drawable.email:
					// 邮件
					Intent data = new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:" + content));
					data.putExtra(Intent.EXTRA_SUBJECT, "");
					data.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(data);
					break;
				}

			}
		});

	}

	/**
	 * Builds a fragment with the given bundle as its arguments; it does not touch this activity's
	 * state.
	 */
	public static EmpMainInfoFragment newInstance(Bundle bundle) {
		EmpMainInfoFragment fragment = new EmpMainInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		// Only a reply whose "succeed" is the string "true" is handled; any other value, including
		// null, is ignored.
		String succeed = (String) map.get("succeed");
		if (succeed != null && (succeed.equals("true"))) {
			String transType;
			transType = (String) map.get("transType");
			// transType 2: subset names are appended to mSublist, and the first subset's records
			// come in the same reply.
			if (transType != null && transType.equals("2")) {
				// 选择人记指标子集
				mSublist.addAll((ArrayList<Map<String, Object>>) map
						.get("subSetNameList"));
				if (mSublist.size() > 0) {
					List<List<Map<String, Object>>> list = (ArrayList<List<Map<String, Object>>>) map
							.get("subSetDetailedList");
					mRecordlist.add(list);
					int n = mSublist.size();
					// Adds an empty list for each group after the first, so mRecordlist matches
					// mSublist by index; for example, three subsets give [records, [], []].
					for (int i = 1; i < n; i++) {
						List<List<Map<String, Object>>> child_f = new ArrayList<List<Map<String, Object>>>();
						mRecordlist.add(child_f);
					}

					treeadapter.notifyDataSetChanged();

					// Expanding a group points mRecordlistPointer at that group's list and
					// requests its records; the transType 3 reply fills that list in place.
					listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

						@Override
						public void onGroupExpand(int groupPosition) {
							mRecordlistPointer = mRecordlist
									.get(groupPosition);
							String setid = (String) mSublist.get(
									groupPosition).get("id");
							getSubSetDetailed(setid);
						}
					});
					listview.setAdapter(treeadapter);
					// The expand listener is already set, so opening group 0 here also sends a
					// transType 3 request for it.
					listview.expandGroup(0);
					return;
				} else {
					// No subsets: the message view set up in initSubSet is shown instead.
					empSubetInfoTV.setVisibility(View.VISIBLE);
				}
			} else if (transType != null && transType.equals("3")) {
				// 选择具体子集的记录
				if (mRecordlistPointer.size() > 0) {
					// Clearing first makes the reply replace the group's rows rather than add to
					// them.
					mRecordlistPointer.clear();
				}
				mRecordlistPointer
						.addAll((ArrayList<List<Map<String, Object>>>) map
								.get("subSetDetailedList"));

				// The reply fills the list of the group expanded most recently, since
				// mRecordlistPointer was set in onGroupExpand.
				treeadapter.notifyDataSetChanged();
			} else if (transType != null && transType.equals("5")) {
				// transType 5: rows are added in the order mobile, sms, phone, email, each only
				// when non-empty; for example, only phone and email give two rows.
				boolean showContactFirst = false;
				Map contact = (Map) map.get("contact");
				String content;
				Map<String, Object> bean;
				// 显示多条信息
				content = (String) contact.get("mobile");
				if (content != null && content.length() > 0) {
					bean = new HashMap<String, Object>();
					bean.put("content", content);
					// The drawable id doubles as the row's kind; the click switch in initContactUI
					// picks the action from it.
					bean.put("img", R.drawable.mobile);
					mContactlist.add(bean);
					showContactFirst = true;
				}
				content = (String) contact.get("sms");
				if (content != null && content.length() > 0) {
					bean = new HashMap<String, Object>();
					bean.put("content", content);
					bean.put("img", R.drawable.sms);
					mContactlist.add(bean);
					showContactFirst = true;
				}
				content = (String) contact.get("phone");
				if (content != null && content.length() > 0) {
					bean = new HashMap<String, Object>();
					bean.put("content", content);
					bean.put("img", R.drawable.phone);
					mContactlist.add(bean);
					showContactFirst = true;
				}
				content = (String) contact.get("email");
				if (content != null && content.length() > 0) {
					bean = new HashMap<String, Object>();
					bean.put("content", contact.get("email"));
					bean.put("img", R.drawable.email);
					mContactlist.add(bean);
					showContactFirst = true;
				}

				if (showContactFirst == true) {
					contactAdapter.notifyDataSetChanged();
				} else {
					// No contact field was present, so the list is hidden and messagetv is shown
					// in its place.
					ListView lv = (ListView) findViewById(R.id.contactlistview);
					lv.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.messagetv);
					tv.setVisibility(View.VISIBLE);
				}

			} else if (transType != null && transType.equals("6")) {
				boolean showFirst = false;
				// The reply holds up to four entries keyed leader, staff, staff_add and
				// staff_minus; each present one becomes a row.
				Map beans = (Map) map.get("mBusesslist");
				Map<String, Object> bean;
				bean = (Map<String, Object>) beans.get("leader");
				if (bean != null) {
					showFirst = true;
					bean.put("title", getString(R.string.emp_leader));
					bean.put("img", R.drawable.leader);
					// The leader row always has its goto marker hidden.
					bean.put("goto", View.GONE);
					mBusesslist.add(bean);
				}
				bean = (Map<String, Object>) beans.get("staff");
				if (bean != null) {
					showFirst = true;
					bean.put("title", getString(R.string.emp_staff));
					bean.put("img", R.drawable.staff);
					mBusesslist.add(bean);
					// A count of "0" hides the goto marker, matching the click handler, which
					// ignores rows with content "0".
					if("0".equals(bean.get("content"))){
						bean.put("goto", View.GONE);
					}
				}
				bean = (Map<String, Object>) beans.get("staff_add");
				if (bean != null) {
					showFirst = true;
					bean.put("title", getString(R.string.emp_staffadd));
					bean.put("img", R.drawable.staff_add);
					mBusesslist.add(bean);
					if("0".equals(bean.get("content"))){
						bean.put("goto", View.GONE);
					}
				}
				bean = (Map<String, Object>) beans.get("staff_minus");
				if (bean != null) {
					showFirst = true;
					bean.put("title", getString(R.string.emp_staffminus));
					bean.put("img", R.drawable.staff_minus);
					mBusesslist.add(bean);
					if("0".equals(bean.get("content"))){
						bean.put("goto", View.GONE);
					}
				}

				if (showFirst == true) {
					businessAdapter.notifyDataSetChanged();
				} else {
					ListView lv = (ListView) findViewById(R.id.busineelistview);
					lv.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.messagetv);
					tv.setVisibility(View.VISIBLE);
				}
			} else if (transType != null && transType.equals("7")) {
				// transType 7: only the first entry of personInfoList fills the header.
				List selfinfo = (List) map.get("personInfoList");
				Map maininfo = (Map) selfinfo.get(0);

				String a0101 = (String) maininfo.get("name");
				String posname = (String) maininfo.get("posname");
				String unitdeptname = (String) maininfo.get("unitdeptname");
				String info = (String) maininfo.get("info");
				// 解析图片 获取url
				String photo = (String) maininfo.get("photo");

				// 设置值
				TextView nametv = (TextView) findViewById(R.id.name);
				nametv.setText(a0101);

				TextView posnametv = (TextView) findViewById(R.id.pos_name);
				posnametv.setText(posname);

				TextView deptnametv = (TextView) findViewById(R.id.unit_dept_name);
				deptnametv.setText(unitdeptname);

				TextView infotv = (TextView) findViewById(R.id.infor_details);
				infotv.setText(info);

				// Final so the image callback can set the downloaded bitmap on it.
				final ImageView iview = (ImageView) findViewById(R.id.imageView1);
				// 异步下载图片
				Bitmap cachedImage = asyncImageLoader.loadBitmap(photo,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (iview != null) {
									iview.setImageBitmap(imageDrawable);
								}
							}
						});

				// A null result shows the default photo until the callback supplies the image; a
				// non-null result is shown at once.
				if (cachedImage == null) {
					iview.setImageResource(R.drawable.photo);
				} else {
					iview.setImageBitmap(cachedImage);
				}

			}
		}
	}

	/**
	 * 初始化人员信息子集
	 * 
	 * @param rootview
	 */
	private void initSubSet(View rootview) {
		listview = (ExpandableListView) rootview
				.findViewById(R.id.subsetListView);
		empSubetInfoTV = (TextView) rootview.findViewById(R.id.messageslv);

		// Hidden until the transType 2 reply reports no subsets.
		empSubetInfoTV.setVisibility(View.GONE);

		LayoutInflater li = LayoutInflater.from(this);
		// The adapter is attached to listview only in execute, once the subset names have arrived.
		treeadapter = new TwoLevelTreeViewAdapter(mSublist, mRecordlist, li);

		// Sends transType 2 with the person keys; the reply handled in execute carries both
		// subSetNameList and subSetDetailedList.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("transType", "2");
		hm.put("mNbase", mNbase);
		hm.put("mA0100", mA0100);
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * Sends transType 3 for one setid; execute writes the reply into mRecordlistPointer.
	 */
	private void getSubSetDetailed(String setid) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("transType", "3");
		hm.put("mNbase", mNbase);
		hm.put("mA0100", mA0100);
		hm.put("setid", setid);
		TransVo transvo = new TransVo("9102003001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * 切换至 领导、员工的人员列表界面
	 * 
	 * @param querytype
	 */
	private void getEmpList(String querytype, String mpre, String prea0100) {

		// Replaces whatever is in content_frame with the person list, passing the row's type, mpre
		// and prea0100 as arguments.
		EmpListFragment objListFragment = new EmpListFragment();
		Bundle args = new Bundle();
		args.putString("QUERY_TYPE", querytype);
		args.putString("QUERY_PRE", mpre);
		args.putString("PREA0100", prea0100);
		objListFragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, objListFragment);
		// On the back stack, so Back returns to the previous content.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 指示栏选中 切换处理
	 * 
	 */
	private class EmpPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the page shown first.
		 */
		private int oldPosition = 0;

		/**
		 * Resets the previous dot and highlights the new one; for example, moving from page 0 to
		 * page 1 sets dot 0 to normal and dot 1 to focused.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			mdots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mdots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0){
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2){	
		}
	}
}

/*
 * Shows a salary card page from the server in a WebView and drives it from the action bar.
 * onActivityCreated copies the app's session cookie into the WebView cookie store, sets up
 * caching, zoom and JavaScript, and loads the card URL for either the person named in the
 * arguments or the logged-in user. onCreateOptionsMenu requests the card list through HttpReqTask,
 * and the reply, handled in execute, can reveal the pages item. The menu actions for query range,
 * download and card switch each call a JavaScript function in the loaded page. The page sends its
 * year list and messages back through WebAppInterface, registered as "Android".
 */
package com.pelderen.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.PopMenu;
import com.pelderen.util.Tools;
import com.pelderen.util.WebViewDownLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * 个人薪酬信息
 */
public class StaffSalaryFragment extends Fragment implements ReceiveTransData,PopMenu.OnItemClickPopMenuListener {
	/**
	 * Set in onCreateView and used in onActivityCreated for view lookup and cookie sync.
	 */
	private Activity activity;
	private WebView webview;
	/**
	 * Replaced each time the search item is chosen; the options dialog sends its result to it.
	 */
	private Handler handler=null;
	/**
	 * Progress bar from the activity layout, shown when a load or page call starts and hidden on
	 * page finish or when the page shows a message.
	 */
	private ProgressBar bar = null;
	/**
	 * Kept from onCreateOptionsMenu so execute can make it visible once the card list arrives.
	 */
	private MenuItem pagesItem;
	/** 配置类型 */
	private int typeID = 0;
	/** 年 */
	private int yearID = 0;
	/** 月 */
	private int monthID = 0;
	/** 季 */
	private int quarterlyID = 0;
	/** 开始日期 */
	private String startTimeID = "";
	/** 结束日期 */
	private String endTimeID = "";
	/** 工资项 下拉年份 */
	private String per_year_list_str;
	/**
	 * Filled only by execute for transType "1"; each map gives "dataName" for the popup text and
	 * "dataValue" for changTabid. Null until that reply arrives.
	 */
	private List<Map<String, Object>> cardidlist;

	/**
	 * A non-empty bundle with "a0100" and "dbpre" selects another person's card; a null or empty
	 * bundle shows the logged-in user.
	 */
	public static StaffSalaryFragment newInstance(Bundle bundle){
		StaffSalaryFragment fragment = new StaffSalaryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		return inflater.inflate(R.layout.webview, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bar = (ProgressBar) activity.findViewById(R.id.bar);
		// 设置cookie，以便获取session
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		Cookie sessionCookie = ApplicationEx.appcookie;
		if (sessionCookie != null) {
			String cookieString = sessionCookie.getName() + "="
					+ sessionCookie.getValue() + "; domain="
					+ sessionCookie.getDomain();
			// Keyed by the same url and port that start strurl, so the page request carries the
			// app's session. With no appcookie, nothing is set and the page loads without it.
			cookieManager.setCookie(ApplicationEx.url + ":" + ApplicationEx.port, cookieString);
			CookieSyncManager.getInstance().sync();
		}

		webview = (WebView) getActivity().findViewById(R.id.webView);
//		用于web页面使用localStorage 必须添加
		WebSettings webseting = webview.getSettings();
		webseting.setDomStorageEnabled(true);
//		缓存
		webseting.setAppCacheMaxSize(1024*1024*8);
		// The application cache lives in the app's private "cache" directory, capped at
		// 1024*1024*8 = 8,388,608 bytes until the chrome client raises the quota.
		String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 应用缓存达到上限时，将配额扩大为所需空间的两倍
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
		});

		webseting.setJavaScriptEnabled(true);

		webseting.setSupportZoom(true);
		webseting.setBuiltInZoomControls(true);
		webseting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenShort = 0;
		if (metric.widthPixels < metric.heightPixels) {
			mScreenShort = metric.widthPixels;
		} else {
			mScreenShort = metric.heightPixels;
		}
		// The initial scale is 30 percent of the shorter screen side, read as a percent: a
		// 1080x1920 screen gives 1080*0.3 = 324, so the page opens at 324%.
		mScreenShort = (int) (mScreenShort * 0.3);
		webview.setInitialScale(mScreenShort);
		webseting.setUseWideViewPort(true); 		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView; returning true tells the WebView the load
				// is handled here.
				view.loadUrl(url);
				bar.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bar.setVisibility(View.GONE);
			}

			// 证书校验失败时拒绝加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		
		webview.setDownloadListener(new WebViewDownLoadListener(getActivity()));

		//加载需要显示的网页
		webview.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");// 把java对象注入到javascript
		// Base card URL; the flag and person parameters are appended below.
		String strurl =ApplicationEx.url+":"+ApplicationEx.port+"/ykcard/employeeselfcard.do?b_card=infoself&isMobile=1&return=0";
		ApplicationEx app = ApplicationEx.getInstance();
		String a0100,dbname;
		// Arguments from newInstance mean another person's card; otherwise the ids come from the
		// logged-in user's view.
		if(getArguments()!=null && getArguments().size()>0){
			a0100=getArguments().getString("a0100");
			dbname=getArguments().getString("dbpre");
			strurl = strurl + "&flag=notself";
		}else{
			a0100 = app.getUserview().getA0100();
			dbname = app.getUserview().getDbname();
			strurl = strurl + "&flag=infoself";
		}		
		String userOrgId = app.getUserview().getUserOrgId();		
		strurl = strurl + "&userbase=" + dbname + "&flag=notself";	
		// b0110 is always the logged-in user's org id, even when another person's card is shown.
		strurl = strurl + "&b0110=" + userOrgId + "&a0100=" + a0100+ "&pre=" + dbname;
		// This load skips the cache, overriding the LOAD_DEFAULT set earlier.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.loadUrl(strurl);
		bar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		case R.id.search:
			HashMap<String,Object> mark = new HashMap<String,Object>();
			// On message 0 the dialog's choice becomes eight positional strings for
			// doAndroidParam, in the order type, year-query year, month-query year, month, start,
			// end, quarter year, quarter; unused ones stay blank.
			handler= new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 0:
						String value = (String) msg.getData().get("spn_type");
						String queryflagtype="";
						String cyyear="";
						String cyear="";
						String cmonth="";
						String cdatestart="";
						String cdateend="";
						String csyear="";
						String season="";
						// Type codes are month "1", range "2", quarter "3", year "4". The
						// whole-year label becomes "13" for months and "5" for quarters, so a
						// quarter query with that label sends '3','','','','','',year,'5'.
						if(getString(R.string.month).equals(value)){
							queryflagtype = "1";//月
							cyear = (String) msg.getData().get("spn_year");
							cmonth = ((String) msg.getData().get("spn_month")).replace(getString(R.string.allyear), "13");
						}else if(getString(R.string.quarterly).equals(value)){
							queryflagtype = "3";//季
							csyear = (String) msg.getData().get("spn_year");
							season = ((String) msg.getData().get("spn_quarterly")).replace(getString(R.string.allyear), "5");
							
						}else if(getString(R.string.year).equals(value)){
							queryflagtype = "4";//年
							cyyear = (String) msg.getData().get("spn_year");
						}else if(getString(R.string.statisrange).equals(value)){
							queryflagtype = "2";//时间段
							cdatestart = (String) msg.getData().get("et_thesdateqet");
							cdateend = (String) msg.getData().get("et_theedateqet");
							startTimeID = cdatestart;
							endTimeID = cdateend;
						}
						String params="'"+queryflagtype+"','"+cyyear+"','"+cyear+"','"+cmonth+"','"+cdatestart+"','"+cdateend+"','"+csyear+"','"+season+"'";
						webview.loadUrl("javascript:doAndroidParam("+params+")");
						break;
					}
					// Spinner positions are stored back so the next dialog reopens with them
					// through mark; the dialog must put all four as Integer or the casts fail.
					typeID = (Integer) msg.getData().get("typeID");
					yearID = (Integer) msg.getData().get("yearID");
					monthID = (Integer) msg.getData().get("monthID");
					quarterlyID = (Integer) msg.getData().get("quarterlyID");
					super.handleMessage(msg);
				}
			};
			
			// mark carries the previous selection into the dialog; per_year_list_str stays null
			// until the page calls setPer_year_list_str.
			mark.put("typeID", typeID);
			mark.put("yearID", yearID);
			mark.put("monthID", monthID);
			mark.put("quarterlyID", quarterlyID);
			mark.put("startTime", startTimeID);
			mark.put("endTime", endTimeID);
			StaffSalaryOptionsFragment opts = new StaffSalaryOptionsFragment(
					per_year_list_str, handler, mark);
			opts.show(this.getFragmentManager(), "dialog");
			break;
		case R.id.download:
			// The page builds the PDF; the bar stays up until the page finishes or reports a
			// message.
			webview.loadUrl("javascript:excecutePDF()");
			bar.setVisibility(View.VISIBLE);
			break;
		case R.id.pages:
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The popup is half the screen width if any card name has 10 or more characters, else
			// a third: 1080 pixels gives 540 or 360. It reads cardidlist, so execute must already
			// have set it.
			int screenShort = metric.widthPixels;
			boolean showbig = false;
			for (Map<String, Object> map : cardidlist) {
				String dataName = (String) map.get("dataName");
				if(dataName.length()>=10)
					showbig = true;
			}
			if(showbig){
				screenShort = screenShort/2;
			}else{
				screenShort = screenShort/3;
			}
			PopMenu popMenu = new PopMenu(getActivity(), cardidlist, null, "dataName", screenShort);
			popMenu.setListener(this);
			popMenu.showAsDropDown(getActivity().findViewById(R.id.pages));
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		setRetainInstance(true);// 旋转后保留查询条件和选项对话框的handler
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by the activity or earlier fragments before this menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.staffsalary,menu);
		// isHaveFunc checks grant the download item; without the grant it is removed.
		if(!ApplicationEx.isHaveFunc("0K0501"))
			menu.removeItem(R.id.download);
		if(!ApplicationEx.isHaveFunc("0K0502"))
			menu.removeItem(R.id.download);
		pagesItem = menu.findItem(R.id.pages);
		ApplicationEx app = ApplicationEx.getInstance();
		String selfInfoFlag;
		String a0100,dbname;
		if (getArguments() != null && getArguments().size() > 0) {
			selfInfoFlag = "no";
			a0100 = getArguments().getString("a0100");
			dbname = getArguments().getString("dbpre");
			
		} else {
			selfInfoFlag = "yes";
			a0100 = app.getUserview().getA0100();
			dbname = app.getUserview().getDbname();
			
		}
		String userOrgId = app.getUserview().getUserOrgId();
		// Without this grant no card list is requested, so cardidlist stays null.
		if(ApplicationEx.isHaveFunc("0K0502"))
			initPages(selfInfoFlag,a0100,dbname,userOrgId);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Sends transType "1" with the person's ids as a TransVo request, passing this fragment as
	 * receiver; the reply is handled in execute.
	 */
	private void initPages(String selfInfoFlag,String a0100,String dbname,String userOrgId){
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "1");//获取卡别名数据	
		hm.put("selfInfoFlag", selfInfoFlag);
		hm.put("a0100", a0100);
		hm.put("dbname", dbname);
		hm.put("userOrgId", userOrgId);
		TransVo transvo = new TransVo("9102010001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	/**
	 * 多张卡pop切换页签
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		// The reply is used only when executeFilter accepts it; transType echoes the request type.
		if (Tools.getInstance().executeFilter(map, getActivity())) {
			String transType = (String) map.get("transType");
			if ("1".equals(transType)) {
				cardidlist = (ArrayList<Map<String, Object>>) map.get("cardidlist");
				// With fewer than two cards there is nothing to switch, so the pages item stays as
				// the menu left it.
				if (pagesItem != null && cardidlist != null && cardidlist.size() >= 2)
					pagesItem.setVisible(true);
			}
		}
	}
	@Override
	public void onItemClick(int index) {
		// index is the position in cardidlist, as listed by PopMenu.
		String dataValue = (String) cardidlist.get(index).get("dataValue");
		webview.loadUrl("javascript:changTabid('" + dataValue + "')");
		bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Methods marked JavascriptInterface are called by page script on a WebView thread, not the UI
	 * thread.
	 */
	public class WebAppInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a message dialog from the web page */
		@JavascriptInterface
		public void showToast(final String toast) {
			// Posted to the UI thread because the dialog and bar must be touched there; the OK
			// button only closes the dialog, and hiding the bar ends a started page action.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog alertDialog;
					alertDialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.message)
							.setMessage(toast)
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).create();
					alertDialog.show();
					bar.setVisibility(View.GONE);
				}
			});						
		}
		
		@JavascriptInterface
		public void setPer_year_list_str(String per_year_list_str){
			// Holds the page's year list for the search options dialog.
			StaffSalaryFragment.this.per_year_list_str = per_year_list_str;
		}
	}

	

}

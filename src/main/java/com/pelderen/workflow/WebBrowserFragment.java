/*
 * Hosts a WebView that shows a server-side business template page and links it both ways with the
 * app. Outward, the fragment builds template URLs and sends javascript: calls such as
 * SaveTempletData and calculate. Inward, the page calls the WebAppInterface bridge, registered as
 * "Android", to open code, list and date pickers, show prompts and start the workflow. Picker
 * results return through a Handler or sendMessage and go back to the page as getCodevalueSure or
 * setDateForWeb calls. The template, task, page and object fields are shared state: the owning
 * activity sets them through getDataByTitle and getDataByID before getData and save read them.
 */
package com.pelderen.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.util.Message;
import com.pelderen.util.fragment.ListDialogFragment;
import com.pelderen.util.fragment.SearchCodeDialogFragment;
import com.pelderen.util.fragment.SetDateDialogFragment;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;

public class WebBrowserFragment extends Fragment {
	// 业务模版ID
	private String mTempletId ="-1";
	/**
	 * Set in onAttach from the host activity; workflowRun calls it, so the fragment must be
	 * attached before the page can start the workflow.
	 */
	private OnWorkflowRunListener mCallback;
    /**
     * Captured in onCreateView; every picker dialog and the drawer lookup in setName use it.
     */
    private FragmentManager mFragmentManager;
    /**
     * Stays null if the layout has no R.id.webView, and loadUrl needs it to be set.
     */
    private WebView mWebview = null;
    /**
     * Holds the last page URL or the last javascript: call sent, since getData and save both
     * overwrite it.
     */
    private String mUrl ="";
    // 是否保存
	private String mIsSave;
	// 页号
	private String mPageNum;
	// 任务ID
	private String mTaskId;
	/**
	 * Non-null only while a progress dialog is showing; both the dismiss listener and
	 * closeProgressDialog clear it.
	 */
	private ProgressDialog mDialog;
	private String mInforType;
	private String mObjId;
	// 是不是申请模板
	private String mSelfApply;
	private String ins_id;
	// 第一次调用save方法的标志
	private boolean mFirstCall = true;
	// 第二次调用save方法的标志
	private boolean mSecondCall = true;

	/**
	 * Fails fast with a clearer message if the host activity does not implement
	 * OnWorkflowRunListener.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnWorkflowRunListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnWorkflowRunListener");
        }
    }

    /**
     * Carries its arguments in a Bundle so they survive fragment re-creation; onCreateView reads
     * the "templet_id" key.
     */
    public static WebBrowserFragment newInstance(Bundle args) {
        WebBrowserFragment fragment = new WebBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Without arguments mUrl stays "" and nothing is loaded; with arguments the template page URL
	 * always has a prefix, so it is always loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webview_g, container, false);
		mFragmentManager = getFragmentManager();
		initWebView(rootView);
		if(getArguments() != null){
        mTempletId = getArguments().getString("templet_id");
        mUrl = ApplicationEx.url + ":" + ApplicationEx.port +"/xcs/xcs/template.jsp?tabid=" + mTempletId + "&businessMoudle=1";
		}
        if(null != mUrl && 0 != mUrl.length()) {
            mWebview.loadUrl(mUrl);
        }
		return rootView;
	}

	/**
	 * Sets up the cookie before the view is found so that the first request from the WebView
	 * already carries it.
	 */
	private void initWebView(View view) { 
		CookieSyncManager.createInstance(getActivity());  
        CookieManager cookieManager = CookieManager.getInstance();
		Cookie cookie = ApplicationEx.appcookie;
		if(cookie != null) {
			// Builds a "name=value; domain=..." cookie string from ApplicationEx.appcookie and
			// stores it for the server base URL; sync() writes it out at once.
			String newCookie =  cookie.getName()+ "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
			cookieManager.setCookie(ApplicationEx.url+":"+ApplicationEx.port, newCookie);
		    CookieSyncManager.getInstance().sync();
		}
		
        mWebview = (WebView)view.findViewById(R.id.webView);  
        if (mWebview != null) {              
            mWebview.requestFocus();  
            WebSettings webseting = mWebview.getSettings();  
  
            webseting.setDomStorageEnabled(true);  
            webseting.setAppCacheMaxSize(1024 * 1024 * 8);  
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  
            webseting.setAppCachePath(appCachePath);  
            webseting.setAllowFileAccess(true);  
            webseting.setAppCacheEnabled(true);  
            webseting.setCacheMode(WebSettings.LOAD_DEFAULT);          
            webseting.setJavaScriptEnabled(true);  
            // 是否支持缩放
            webseting.setSupportZoom(true);
            //设置缩放按钮
            webseting.setBuiltInZoomControls(true);
            //设置默认缩放
            webseting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webseting.setUseWideViewPort(true);
            
            // Uses the shorter screen side, so the result is the same in portrait and landscape.
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenShort;
            if (metric.widthPixels < metric.heightPixels) {
                screenShort = metric.widthPixels;
            } else {
                screenShort = metric.heightPixels;
            }

            // For example, a 1080x1920 screen gives 1080 * 0.3 = 324, which setInitialScale treats
            // as a percentage.
            screenShort = (int) (screenShort * 0.3);
  
            mWebview.setInitialScale(screenShort);  
  
            // When the app cache is full, grants twice the space asked for, e.g. an 8 MB request
            // sets a 16 MB quota.
            mWebview.setWebChromeClient(new WebChromeClient() {  
  
                @Override  
                public void onReachedMaxAppCacheSize(long spaceNeeded,  
                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)   
                {  
                    quotaUpdater.updateQuota(spaceNeeded * 2);  
                }
            });

			mWebview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.v("view", "view");
					// Keeps pages from the template server inside this WebView and hands every
					// other link to the system through ACTION_VIEW.
					if (isServerUrl(url)) {
						view.loadUrl(url);
					} else {
						try {
							WebBrowserFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							// If no app can open the link, it is only logged and dropped.
							Log.w("view", "no activity for " + url);
						}
					}
					// Always returns true, so the WebView never follows a link by itself; this
					// method does every load.
					return true;
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.v("onPageStarted", "onPageStarted");
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.v("onPageFinished", "onPageFinished");
					// Closes the spinner that save opens when saveFlag is "2", so a finished page
					// load ends the wait.
					closeProgressDialog();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Shows the WebView's error description in a plain message dialog.
					alert(description);
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Cancels the load on any SSL error instead of going on.
					handler.cancel();
				}
			});
            
            // The page reaches the bridge methods below as window.Android.<method>; only methods
            // marked @JavascriptInterface are exposed.
            mWebview.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        }  		
	}
		
	/**
	 * Implemented by the host activity and called when the page reports a passed validation.
	 */
	public interface OnWorkflowRunListener {
        public void onWorkflowRun();
    }
    
    /** 
     * WebApp接口
     */ 
    public class WebAppInterface implements Message {  
        /**
         * The context used to build the alert dialogs; the no-argument constructor leaves it
         * unset.
         */
        private Context mContext;  
        /**
         * The page field id from the last showDialog call; sendMessage needs it because the list
         * dialog reports only a position.
         */
        private String mId;        
        public WebAppInterface() {		
		}
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        
        /**
         * Starts the workflow only when validateFlag is exactly "2"; any other value is ignored.
         */
        @JavascriptInterface
        public void workflowRun(String validateFlag) {  
        	if("2".equals(validateFlag)) {
        		closeProgressDialog();
        		// 启动工作流
        		mCallback.onWorkflowRun();
        	}
        }
        
        @JavascriptInterface
		public void showToast(String toast) {
			closeProgressDialog();
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)  
            .setTitle(R.string.message)  
            .setMessage(toast)              
            .setNegativeButton(R.string.ok,   
                    new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
        			// After OK the page is asked to run getValadateFlag, which can lead back to
        			// workflowRun.
        			String jsUrl = "javascript:getValadateFlag()";
        			setCodevalue(jsUrl);
                }  
            })  
            .create();
            alertDialog.show();  
		}
        
        @JavascriptInterface
		public void showToastForReflush(String toast, final String  reflush) {
			closeProgressDialog();
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)  
            .setTitle(R.string.message)  
            .setMessage(toast)              
            .setNegativeButton(R.string.ok,   
                    new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) { 
        			// Passes reflush to getShowToastForReflush unchanged; onClick already runs on
        			// the UI thread, so loadUrl is called directly.
        			String jsUrl = "javascript:getShowToastForReflush(" + reflush +")"; 
        			loadUrl(jsUrl);
                }
            })  
            .create();
            alertDialog.show();
		}
        
        @JavascriptInterface
        public void showAlert(String toast, final String tabid) {
        	
        	closeProgressDialog();
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)  
            .setTitle(toast)              
            .setPositiveButton(R.string.ok,   
                    new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {
                	// OK answers getAlert with '1' and Cancel with '0', each together with the
                	// tabid it was given.
                	String jsUrl = "javascript:getAlert('1','" + escapeJs(tabid) + "')";
        			setCodevalue(jsUrl);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String jsUrl = "javascript:getAlert('0','" + escapeJs(tabid) + "')";
        			setCodevalue(jsUrl);					
				}
            	
            })
            .create();
            alertDialog.show();  
		}
        
        /**
         * Opens a picker for a template code field; the result always returns through
         * getCodevalueSure keyed by objid.
         */
        @JavascriptInterface
        public void showDialog(final String objid, String codesetid, String itemdesc) {
        	 mId = objid;        	 
        	 // "@u" offers a fixed two-entry list, unit then department, joined by a backtick;
        	 // sendMessage maps positions 0 and 1 to UN and UM.
        	 if(codesetid.equals("@u")) {
        		 String list = getString(R.string.unit) + "`" + getString(R.string.department);
        		 ListDialogFragment dialog = ListDialogFragment.newInstance(itemdesc, list);
        		 dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
        		 dialog.setmMsg(this);
        		 dialog.show(mFragmentManager, "dialog");  	
        	 } else {
        		 // 定义Handler
                 Handler handler =new Handler() {
                 // what 0 carries the chosen ids and descriptions; any other what sends empty
                 // values, so the page still gets an answer when nothing is picked.
                 @Override
                 public void handleMessage(android.os.Message msg) {
                     switch (msg.what) {
                         case 0: {
                             Bundle b = msg.getData();
                             String itemdescs = (String)b.get("itemdescs");
                             String itemids = (String)b.get("itemids");
                        	 String jsUrl = "javascript:getCodevalueSure('" + escapeJs(objid) + "','" + escapeJs(itemids) + "','" + escapeJs(itemdescs) + "')";
                        	 setCodevalue(jsUrl);
                             break;                          
                         }
                         default: {
                        	 String jsUrl = "javascript:getCodevalueSure('" + escapeJs(objid) + "','','')";
                        	 setCodevalue(jsUrl);
                         	break;
                         }
                     }
                 	}
                 };
                 // 如果是组织机构树,则显示组织机构树
                 SearchCodeDialogFragment dialog;
        		 // "parentid" searches the UM code set; other code sets search themselves, and
        		 // ctrltype is fixed at "0".
        		 if(codesetid.equals("parentid"))
        			 dialog = SearchCodeDialogFragment.newInstance("UM", "", itemdesc, "0", true, handler); 
        		 else
        			 dialog = SearchCodeDialogFragment.newInstance(codesetid, "", itemdesc, "0", true, codesetid, handler); 
        		 dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
        		 dialog.show(mFragmentManager, "dialog");   
        	 }
        }
        
        // ctrltype=0为单选，ctrltype=1表示多选
        @JavascriptInterface
        public void showDialog(final String objid, String codesetid, String itemdesc, String ctrltype, String busicode) {
        	 // Same flow as the three-argument version, except that ctrltype and busicode come
        	 // from the page and go to SearchCodeDialogFragment.
        	 mId = objid;        	 
        	 if(codesetid.equals("@u")) {
        		 String list = getString(R.string.unit) + "`" + getString(R.string.department);
        		 ListDialogFragment dialog = ListDialogFragment.newInstance(itemdesc, list);
        		 dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
        		 dialog.setmMsg(this);
        		 dialog.show(mFragmentManager, "dialog");  	
        	 } else {
        		 // 定义Handler
                 Handler handler =new Handler() {
                 @Override
                 public void handleMessage(android.os.Message msg) {
                     switch (msg.what) {
                         case 0: {
                             Bundle b = msg.getData();
                             String itemdescs = (String)b.get("itemdescs");
                             String itemids = (String)b.get("itemids");
                        	 String jsUrl = "javascript:getCodevalueSure('" + escapeJs(objid) + "','" + escapeJs(itemids) + "','" + escapeJs(itemdescs) + "')";
                        	 setCodevalue(jsUrl);
                             break;                          
                         }
                         default: {
                        	 String jsUrl = "javascript:getCodevalueSure('" + escapeJs(objid) + "','','')";
                        	 setCodevalue(jsUrl);
                         	break;
                         }
                     }
                 	}
                 };
                 // 如果是组织机构树,则显示组织机构树
                 SearchCodeDialogFragment dialog;
        		 if(codesetid.equals("parentid"))
        			 dialog = SearchCodeDialogFragment.newInstance("UM", "", itemdesc, ctrltype, true, handler, busicode); 
        		 else
        			 dialog = SearchCodeDialogFragment.newInstance(codesetid, "", itemdesc, ctrltype, true, codesetid, handler, busicode); 
        		 dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
        		 dialog.show(mFragmentManager, "dialog");   
        	 }
        }
        
        /** 
         * 处理ListDialog数据
         **/  
        @SuppressWarnings("unchecked")
		@Override
        public void sendMessage(HashMap hashMap) {
        	// Only results from ListDialogFragment are handled; any other className, or a position
        	// other than 0 or 1, sends nothing to the page.
        	String className = (String)hashMap.get("className");
        	if (className.equals(ListDialogFragment.class.getName())) {
        		int position = (Integer)hashMap.get("position");
        		switch(position){
        		case 0:
        			// Position 0 sends the code UN with the localized unit label for the field
        			// saved in mId by showDialog.
        			String js = "javascript:getCodevalueSure('" + escapeJs(mId) + "','UN','" + escapeJs(getString(R.string.unit)) + "')";
        			setCodevalue(js);
        			break;
        		case 1:
        			String umJs = "javascript:getCodevalueSure('" + escapeJs(mId) + "','UM','" + escapeJs(getString(R.string.department)) + "')";
        			setCodevalue(umJs);
        			break;
        		}
        	}        	
        }
            
        // 处理日期
        @JavascriptInterface
        public void getDateForWeb(final String objId, String oldDate, String isShowClearButton) {
        	// 定义Handler
            Handler handler =new Handler() {
                // Only what 0 returns a date to the page; other messages send nothing, unlike the
                // code pickers, which send empty values.
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 0:
                            Bundle b = msg.getData();
                            String date = (String)b.get("date");
                            String jsUrl = "javascript:setDateForWeb('" + escapeJs(objId) + "','" + escapeJs(date) + "')";
                            setCodevalue(jsUrl);
                            break;
                        default:
                        	break;
                    }
                }
            };            
        	SetDateDialogFragment dialog = new SetDateDialogFragment(handler, oldDate);  
        	// The clear button is shown only when the trimmed flag is exactly "true".
        	if("true".equals(isShowClearButton.trim())) {
        		dialog.setShowClearButton(true);
        	}// 设置显示清除按钮
        	dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
            dialog.show(mFragmentManager, "dialog");
        }
                        
        /**
         * Bridge methods are not called on the UI thread, so the javascript: call is posted to it
         * before loadUrl.
         */
        @SuppressLint("InlinedApi")
		private void setCodevalue(final String jsUrl) {
        	getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {	                	 
                	loadUrl(jsUrl);
                }
            });        	
        }
        @JavascriptInterface
        public void setName(String name) {  
        	// Sends the name to the list fragment in the left drawer; if that fragment is missing,
        	// the name is dropped.
        	ObjInFormListFragment fragment = (ObjInFormListFragment) mFragmentManager
                    .findFragmentById(R.id.left_drawer);
            if(null != fragment) {
            	fragment.setName(name);
            }
        }
        
    }

	/**
	 * Reuses the dialog that is already showing, or builds a new one when mDialog is null.
	 */
	private void showProgressDialog() {
    	if(mDialog == null) {
    		mDialog = new ProgressDialog(getActivity());
    		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		mDialog.setMessage(ApplicationEx.getValue(R.string.executing));  
    		mDialog.setIndeterminate(false);
    		mDialog.setCancelable(true); 
    		mDialog.setCanceledOnTouchOutside(false);
    		// Clears mDialog when the user dismisses the dialog, so the next call builds a fresh
    		// one.
    		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
    	}
    	
    	mDialog.show();
    }
    
    private void closeProgressDialog() {
    	if(mDialog != null) {
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
    
    /**
     * Only an OK button, whose handler does nothing but close the dialog.
     */
    private void alert(String msg) {
		Dialog dialog = new AlertDialog.Builder(getActivity()) 
        .setTitle(R.string.message) 
        .setMessage(msg) 
        .setNegativeButton(R.string.ok, 
                new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface di, 
                            int i) { 
                    } 
                }).create(); 
		dialog.show(); 
	}
    
    /**
     * Does nothing until both mIsSave and mPageNum are set; mPageNum is set only by
     * getDataByTitle, so getDataByID loads nothing before a title has been picked.
     */
    private synchronized void getData() {
    	if(mIsSave == null || mPageNum == null) {
    		return;
    	} else {
    		// Builds the template page URL from the current template, task, object, page,
    		// information type and self-apply fields, and reuses mUrl to hold it.
    		mUrl = ApplicationEx.url + ":" + ApplicationEx.port +"/mob_template/mobile/template.jsp?tabid=" + mTempletId + "&taskid=" + mTaskId + "&objid=" + mObjId + "&pagenum=" + mPageNum + "&infor_type=" + mInforType + "&selfapply=" + mSelfApply;
    		loadUrl(mUrl);
    	}
    }
    
    /**
     * 向页面发送保存模板数据的消息，前两次调用不发送
     * @param saveFlag 保存提示标志，为"2"时显示进度框
     */
    private void save(String saveFlag) {
    	// The first call only clears mFirstCall, and the second only clears mSecondCall, so a save
    	// is sent only from the third call on. For example, two getDataByTitle calls send nothing,
    	// and a third sends SaveTempletData if mIsSave is "true".
    	if(mFirstCall) {
    		mFirstCall = false;
    		mSecondCall = true;
    	} else if(mSecondCall){
    		mSecondCall = false;
    	} else if("true".equals(mIsSave)) {  		
    		// 向页面发送保存的消息 
    		if("2".equals(saveFlag)) {
    			showProgressDialog();
    		}
    		// Every value is escaped and single-quoted, so it cannot end the JS string early; the
    		// spinner opened above is closed by onPageFinished or by a bridge call.
    		mUrl = "javascript:SaveTempletData('" + escapeJs(ins_id) + "','" + escapeJs(mTempletId) +"','" + escapeJs(mTaskId) + "','" + escapeJs(mInforType) + "','" + escapeJs(mObjId) + "','" + escapeJs(mPageNum) + "','" + escapeJs(saveFlag) + "','" + escapeJs(mSelfApply) + "')";
    		loadUrl(mUrl);
    	}
    }
    
    
    
    /**
     * Forces mIsSave to "true", so once the first two calls have been skipped, the save is sent.
     */
    public void saveData(String saveFlag) {
    	mIsSave = "true";
    	save(saveFlag);
    }
    
    /**
     * 业务模板标题点击后的事件,pageNum 页数，taskId 任务ID，tabId 业务模版ID
     * @param pageNum
     * @param taskId
     * @param tabId
     */
    public void getDataByTitle(String pageNum, String taskId,  String tabId) {
    	// save runs before the template, page and task fields change, so SaveTempletData still
    	// refers to the template being left.
    	mIsSave = "true";
    	// 保存前一模板数据
    	save("0");
    	// 获取当前数据模板
    	mTempletId = tabId;
    	mPageNum = pageNum;
    	mTaskId = taskId;
    	getData();
    }
        
    /**
     * 业务模板对象点击后的事件,insId 实例ID，infor_type 信息类型，obj_id 对象ID，isSave 是否保存，selfapply 是否申请模板
     * @param insId
     * @param infor_type
     * @param obj_id
     * @param isSave
     * @param selfapply
     */
    public void getDataByID(String insId, String infor_type, String obj_id, String isSave, String selfapply) {
    	// isSave is set before save, so it decides whether the save runs; the information type and
    	// object id are replaced only afterwards, so save still sends the previous object.
    	ins_id = insId;    	
		mIsSave = isSave;
		// 是不是申请模板
		mSelfApply = selfapply;
		
    	// 保存前一模板数据
    	save("0");
    	mInforType = infor_type;
    	mObjId = obj_id;
    	getData();
    }
    
    /**
     * 业务模板执行计算公式的回调
     * @param midValue
     */
    public void calculate(String midValue) {
    	// Sends the template id, instance id, self-apply flag and midValue to the page's calculate
    	// function.
    	String jsUrl = "javascript:calculate('" + escapeJs(mTempletId) +"','" + escapeJs(ins_id) + "','" + escapeJs(mSelfApply) + "','" + escapeJs(midValue) + "')";
		loadUrl(jsUrl);
    }

    /**
     * Matches only the configured server base itself, or that base followed by "/" or "?".
     */
    private static boolean isServerUrl(String url) {
    	if (url == null) {
    		return false;
    	}
    	String base = ApplicationEx.url + ":" + ApplicationEx.port;
    	return url.equals(base) || url.startsWith(base + "/") || url.startsWith(base + "?");
    }

    /**
     * Makes a value fit inside a single-quoted JS string in a javascript: URL; String.valueOf
     * turns null into the text "null".
     */
    private static String escapeJs(String value) {
    	String s = String.valueOf(value);
    	StringBuilder sb = new StringBuilder(s.length() + 16);
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		// Backslash, single quote and double quote get a backslash in front, e.g. a'b becomes
    		// a\'b.
    		if (c == '\\' || c == '\'' || c == '"') {
    			sb.append('\\').append(c);
    		} else if (c < 0x20 || c == '%' || c == '+' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
    			sb.append(String.format("\\u%04x", (int) c));
    		} else {
    			sb.append(c);
    		}
    	}
    	return sb.toString();
    }
	
	/**
	 * Public entry point for both pages and javascript: calls; it needs mWebview, which
	 * onCreateView sets.
	 */
	public void loadUrl(String url) {
		mWebview.loadUrl(url);
	}
}

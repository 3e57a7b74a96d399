/*
 * Startup screen that hides its action bar, loads saved server and login settings into the
 * application's static fields, and starts a version check. Both the version check and the login
 * request report back through execute, which branches on transType. If an update is available or
 * auto-login is off, the user goes to LoginActivity. With auto-login on, the login request is
 * sent; its reply fills the shared User and, by bindingStatus, leads to the main menu, the binding
 * screen or the login screen. Any failed reply shows a message and falls back to the login screen.
 */
package com.pelderen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.pelderen.binding.BindingActivity;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.setting.checkVersion.CheckVersionTask;
import com.pelderen.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class LaucherActivity extends ActionBarActivity implements
		ReceiveTransData {

	private static final String tag = "LaucherActivity";
	private String userName = null;
	private String passWord = null;
	private boolean remenberPassword = false;
	private boolean autoLogin = false;
	private String serverAdd = null;
	private String serverPort = null;
	
	private PreferencesUtil preUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
		this.setTheme(R.style.CustomTheme);
		setContentView(R.layout.activity_laucher);
		
		preUtil = new PreferencesUtil(this);
		
		loadParams();
		checkVersion();
	}

	/**
	 * 取出连接服务器的各项参数
	 */
	private void loadParams() {
		userName = preUtil.getString("user_name");
		passWord = preUtil.getString("pass_word");
		remenberPassword = preUtil.getBoolean("remenber_password");
		autoLogin = preUtil.getBoolean("auto_login");
		serverAdd = preUtil.getString("server_add");
		// A blank saved address or port keeps the application's current static value, and the
		// result is written back so every later request uses it.
		if (serverAdd == null || serverAdd.length() == 0) {
			serverAdd = ApplicationEx.url;
		}
		serverPort= preUtil.getString("server_port");
		if (serverPort == null || serverPort.length() == 0) {
			serverPort = ApplicationEx.port;
		}
		
		ApplicationEx.url = serverAdd;
		ApplicationEx.port = serverPort;
		
		// The token is the user name and password joined by a comma; a missing value becomes the
		// text "null" through string concatenation.
		ApplicationEx.etoken = userName+","+passWord;
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		Log.e(tag, "checkVersion");
		CheckVersionTask checkVersionTask = new CheckVersionTask(
				LaucherActivity.this);
		checkVersionTask.execute();
	}

	/**
	 * 认证帐号
	 */
	private void verify_login() {
		ApplicationEx app = ApplicationEx.getInstance();
		HashMap<String, String> hm = new HashMap<String, String>();
		// Host and port are joined with a colon, so url "a" and port "8080" give "a:8080".
		hm.put("url",ApplicationEx.url+":"+ApplicationEx.port);
		// transType "1" marks this as the login request, so execute can tell its reply apart from
		// the version check's.
		hm.put("transType", "1");
		hm.put("deviceid", app.getDeviceInfo().getDeviceid());
		TransVo transvo = new TransVo("9102001001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.closeProgressDialog();
		reqtask.execute();
	}

	/**
	 * 切换至下一个类
	 */
	private void nextActivity() {
		try {
			Intent intent = new Intent(this,MainMenuActivity.class);
			// CLEAR_TOP together with finish keeps the launcher out of the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void execute(HashMap map) {
		// Only the exact string "true" counts as success; a missing or different value takes the
		// error branch at the end.
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {

			String transType = (String) map.get("transType");
			if ("1".equals(transType)) {
				ApplicationEx app = (ApplicationEx) getApplication();
				User userview = app.getUserview();
				Map hm_p = (Map) map.get("userview");
				// Profile fields from the nested userview map are copied into the shared User, and
				// the three privilege strings are appended to existing buffers rather than
				// replacing them.
				userview.setA0100((String) hm_p.get("a0100"));
				userview.setUserFullName((String) hm_p.get("fullname"));
				userview.setDbname((String) hm_p.get("dbname"));
				userview.getFieldpriv().append((String) hm_p.get("fieldpriv"));
				userview.getTablepriv().append((String) hm_p.get("tablepriv"));
				userview.getFuncpriv().append((String) hm_p.get("funcpriv"));
				userview.setUserEmail((String) hm_p.get("email"));
				userview.setUserTelephone((String) hm_p.get("phone"));
				userview.setRongCloudToken((String) hm_p.get("token"));
				String bsuper = (String)hm_p.get("bsuper");
				// A missing flag ends up false, because Boolean.parseBoolean returns true only for
				// "true" in any letter case.
				if(bsuper == null) bsuper = "fasle";
				userview.setSuper_admin(Boolean.parseBoolean(bsuper));
				
				String isBThree = (String)hm_p.get("isBThree");
				if(isBThree == null) isBThree = "fasle";
				userview.setBThree(Boolean.parseBoolean(isBThree));
				
				String status = (String) hm_p.get("status");
				userview.setStatus(status);
				
				// License modules are stored only on the first successful login in the process,
				// guarded by the static islogin flag.
				if (!(ApplicationEx.islogin)) {
					userview.setModulepriv((String) map.get("license_module"));
					ApplicationEx.islogin = true;
				}

				/*
				 * 根据返回的绑定效验标志bindingStatus处理登录：
				 * 1：允许登录
				 * 0：进入绑定页面进行绑定，并不允许进入系统
				 * 2：提示已提交申请，等待审批中，并不允许进入系统
				 * 3：绑定失效；sms为1时进入短信验证页面，否则提示绑定失效
				 */
				String bindingStatus = (String) map.get("bindingStatus");
				// A missing or empty status is treated as "1", which allows login.
				if (bindingStatus == null || bindingStatus.length() == 0) {
					bindingStatus = "1";
				}
				if ("1".equals(bindingStatus)) {
					// 如果返回绑定效验标志bindingStatus为1，则允许登陆
					nextActivity();
				} else if ("0".equals(bindingStatus)) {
					// 如果返回绑定效验标志bindingStatus为0，弹出绑定页面进行绑定, 并不允许进入系统
					try {
						// The binding screen gets the server's manual and sms flags through
						// application attributes; the launcher is not finished in this branch.
						String manual = (String) map.get("manual");
						String sms = (String) map.get("sms");
						ApplicationEx.getInstance().setAttribute("manual",
								manual);
						ApplicationEx.getInstance()
								.setAttribute("sms", sms);
						Intent intent = new Intent(this,BindingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if ("2".equals(bindingStatus)) {
					// 如果返回绑定效验标志bindingStatus为2，提示已提交申请，等待审批中，并不允许进入系统
					String message = ApplicationEx
							.getValue(R.string.binding_wait_aouth);
					Toast.makeText(LaucherActivity.this, message,
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				} else if ("3".equals(bindingStatus)) {
					// 如果返回绑定效验标志bindingStatus为3，绑定失效；
					// sms为1时进入短信验证页面，否则提示绑定失效
					String sms = (String) map.get("sms");
					if ("1".equals(sms)) {// 允许短信验证
						// Binding is forced into SMS-only mode by turning manual off and sms on.
						ApplicationEx.getInstance().setAttribute("manual",
								"0");
						ApplicationEx.getInstance()
								.setAttribute("sms", "1");
						Intent intent = new Intent(this,BindingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						String message = ApplicationEx
								.getValue(R.string.binding_error);
						Toast.makeText(LaucherActivity.this, message,
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(this, LoginActivity.class));
						finish();
					}
				}
			} else if ("CheckVersionTask".equals(transType)) {
				// An update counts as available only when both apkURL and apkDesc are non-empty;
				// both are kept in application attributes for the next screen.
				String apkURL = (String) map.get("apkURL");
				String apkDesc = (String) map.get("apkDesc");
				if (apkURL != null && apkURL.length() > 0 && apkDesc != null
						&& apkDesc.length() > 0) {
					ApplicationEx.getInstance().setAttribute("apkURL", apkURL);
					ApplicationEx.getInstance().setAttribute("apkDesc",
							apkDesc);
					Intent mainIntent = new Intent(this, LoginActivity.class);
					startActivity(mainIntent);
					finish();
				} else {
					// With no update, auto-login skips the login screen and sends the login
					// request. Otherwise both update attributes are set to empty strings before
					// the login screen opens.
					if (autoLogin) {
						verify_login();
					} else {
						ApplicationEx.getInstance().setAttribute("apkURL", "");
						ApplicationEx.getInstance().setAttribute("apkDesc", "");
						Intent mainIntent = new Intent(this,
								LoginActivity.class);
						startActivity(mainIntent);
						finish();
					}
				}
			}
		} else {
			// A failure of either request ends here with the server's message or a generic error,
			// emptied update attributes, and the login screen.
			String message = (String) map.get("message");
			if (message != null) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.serverError, Toast.LENGTH_SHORT)
						.show();
			}
			ApplicationEx.getInstance().setAttribute("apkURL", "");
			ApplicationEx.getInstance().setAttribute("apkDesc", "");
			Intent mainIntent = new Intent(this, LoginActivity.class);
			startActivity(mainIntent);
			finish();
		}
	}
}

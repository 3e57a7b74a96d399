/*
 * Drives the login screen: it restores saved credentials and server settings from preferences,
 * lets the user edit them, and on login stores them again, copies them into static fields on
 * ApplicationEx and sends a login request through HttpReqTask. The server's reply comes back
 * through execute, which fills the shared User held by the application and then routes to the main
 * menu, to device binding, or to a toast, depending on bindingStatus. If ApplicationEx already
 * holds an update URL and description, a dialog offers the new version, and UpgradeTask downloads
 * the package with a progress dialog and hands it to the system installer.
 */
package com.pelderen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelderen.binding.BindingActivity;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.util.Consts;
import com.pelderen.util.PreferencesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends ActionBarActivity implements
		ReceiveTransData, View.OnClickListener {
	private static final String tag = "LoginActivity";

	private EditText username = null;

	private EditText password = null;

	private Button more_opt_btn = null;

	private RelativeLayout more_opt = null;

	private CheckBox remeberpassword = null;

	private CheckBox autologin = null;

	private EditText serveradd = null;

	private EditText serverport = null;

	/**
	 * Last saved values, filled by loadParams and replaced in saveParams; saveParams compares the
	 * new input against them before overwriting, so they must not be set anywhere else first.
	 */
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
		getSupportActionBar().hide();
		setTheme(R.style.CustomTheme);
		preUtil = new PreferencesUtil(LoginActivity.this);
		// loadParams must run before initUI, because initUI copies these fields into the widgets
		// and into ApplicationEx.
		loadParams();
		setContentView(R.layout.activity_login);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initUI();
		// Runs after the widgets exist, so a canceled update dialog can fall through to
		// verify_login with the loaded settings.
		isUpdate();
	}

	/**
	 * 是否更新
	 */
	private void isUpdate() {
		String apkURL = (String) ApplicationEx.getInstance().getAttribute(
				"apkURL");
		String apkDesc = (String) ApplicationEx.getInstance().getAttribute(
				"apkDesc");
		if (apkURL != null && apkURL.length() > 0 && apkDesc != null
				&& apkDesc.length() > 0) {
			// Appends a random digit string so no cached response is reused; for example
			// Math.random() returning 0.4721 gives "?rdom=04721". It is added to the end of the
			// whole string, so when the value holds two backtick-separated URLs the suffix lands
			// on the second one.
			apkURL += ("?rdom=" + String.valueOf(Math.random()).replace(".", ""));
			this.showNewVersionDialog(apkURL, apkDesc);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {

		this.username = (EditText) findViewById(R.id.username);
		this.password = (EditText) findViewById(R.id.password);
		this.more_opt_btn = (Button) findViewById(R.id.more_opt_btn);
		this.more_opt = (RelativeLayout) findViewById(R.id.more_opt);
		this.remeberpassword = (CheckBox) findViewById(R.id.remeberpassword);
		this.autologin = (CheckBox) findViewById(R.id.autologin);
		this.serveradd = (EditText) findViewById(R.id.serveradd);
		this.serverport = (EditText) findViewById(R.id.serverport);
		more_opt_btn.setOnClickListener(this);
		// The password field is filled only when remembering was enabled; otherwise both fields
		// stay empty even if a user name was stored.
		if (this.remenberPassword) {
			this.username.setText(this.userName);
			this.password.setText(this.passWord);
		}
		this.remeberpassword.setChecked(this.remenberPassword);// 记住密码
		// Unchecking "remember password" also clears auto-login, and the listener at 139 checks
		// "remember" whenever auto-login is checked, so auto-login never stays on without
		// remembered credentials.
		this.remeberpassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							autologin.setChecked(false);
						}

					}
				});
		this.autologin.setChecked(this.autoLogin);// 自动登录
		this.autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							remeberpassword.setChecked(true);
						}

					}
				});
		if (this.serverAdd != null)
			this.serveradd.setText(this.serverAdd);
		if (this.serverPort != null)
			this.serverport.setText(this.serverPort);
		// Seeds the shared connection settings and token from the loaded values, so the update
		// flow's verify_login has a target even before the login button is pressed.
		ApplicationEx.url = this.serverAdd;
		ApplicationEx.port = this.serverPort;
		// The token is "user,password"; with nothing stored both parts are the string "null",
		// giving "null,null".
		ApplicationEx.etoken = this.userName + "," + this.passWord;
	}

	/**
	 * Click handler for the login button. saveParams runs first, so the user name check uses the
	 * freshly trimmed input rather than the value loaded at start.
	 */
	public void login(View v) {
		this.saveParams();
		if (this.userName == null || this.userName.length() == 0) {
			Toast.makeText(this.getApplicationContext(),
					R.string.error_username_isnull, Toast.LENGTH_SHORT).show();
		} else {
			ApplicationEx.etoken = this.userName + "," + this.passWord;
			ApplicationEx.url = this.serverAdd;
			ApplicationEx.port = this.serverPort;
			this.verify_login();
		}
	}

	/**
	 * 跳转到MainMenuActivity
	 */
	private void nextActivity() {
		try {
			Intent intent = new Intent(this, MainMenuActivity.class);//MainMenuActivity
			// FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps the user from returning to the
			// login screen with Back.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 全部清空
			this.startActivity(intent);
			this.finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户名和密码
	 */
	private void saveParams() {
		// Reads and trims every input field; the user name and server values are kept in locals
		// until they have been compared with the old ones.
		this.passWord = this.password.getText().toString().trim();
		this.remenberPassword = this.remeberpassword.isChecked();// 记住密码
		this.autoLogin = this.autologin.isChecked();// 自动登录
		String userNameNew = this.username.getText().toString().trim();
		String serverAddurl = this.serveradd.getText().toString().trim();
		String serverPortID = this.serverport.getText().toString().trim();
		// Any change in user name, address or port resets the application state through init(). On
		// the first login after a fresh install userName is null, and equals(null) is false, so
		// init() always runs then.
		if (!userNameNew.equals(userName) || !serverAddurl.equals(serverAdd)
				|| !serverPortID.equals(serverPort)) {// 连接改变后,重新初始化
			ApplicationEx ap = ApplicationEx.getInstance();
			ap.init();
		}
		userName = userNameNew;
		serverAdd = serverAddurl;
		serverPort = serverPortID;

		this.preUtil.putString("server_add", this.serverAdd);
		this.preUtil.putString("server_port", this.serverPort);
		// When remembering is off only the password is cleared; the stored user name keeps its
		// last remembered value.
		if (this.remenberPassword) {
			this.preUtil.putString("user_name", this.userName);
			this.preUtil.putString("pass_word", this.passWord);
		} else
			this.preUtil.putString("pass_word", null);
		this.preUtil.putBoolean("remenber_password", this.remenberPassword);
		this.preUtil.putBoolean("auto_login", this.autoLogin);
	}

	/**
	 * 获得本地保存的参数
	 */
	private void loadParams() {
		this.userName = this.preUtil.getString("user_name");
		this.passWord = this.preUtil.getString("pass_word");
		this.remenberPassword = this.preUtil.getBoolean("remenber_password");
		this.autoLogin = this.preUtil.getBoolean("auto_login");

		// An empty or missing stored address or port falls back to the current static default on
		// ApplicationEx.
		this.serverAdd = this.preUtil.getString("server_add");
		if (this.serverAdd == null || this.serverAdd.length() == 0)
			this.serverAdd = ApplicationEx.url;

		this.serverPort = this.preUtil.getString("server_port");
		if (this.serverPort == null || this.serverPort.length() == 0)
			this.serverPort = ApplicationEx.port;
	}

	private void verify_login() {
		ApplicationEx app = ApplicationEx.getInstance();
		HashMap<String, String> hm = new HashMap<String, String>();
		// The address and port are read from the static fields, not the text boxes, so login()
		// must update those statics before this is called.
		hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
		hm.put("transType", "1");
		hm.put("deviceid", app.getDeviceInfo().getDeviceid());
		// transType "1" is sent with the request, and execute treats a reply carrying transType
		// "1" as the login response.
		TransVo transvo = new TransVo("9102001001", hm);
		// The request runs asynchronously; this activity is passed as the ReceiveTransData
		// callback, and the result arrives in execute.
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			String transType = (String) map.get("transType");
			if ("1".equals(transType)) {
				ApplicationEx app = (ApplicationEx) getApplication();
				//获取登录用户的相关信息
				User userview = app.getUserview();
				//获取数据库中用户相关信息
				Map hm_p = (Map) map.get("userview");
				userview.setA0100((String) hm_p.get("a0100"));
				userview.setUserFullName((String) hm_p.get("fullname"));
				userview.setDbname((String) hm_p.get("dbname"));
				// The three privilege strings are appended to the buffers already held by the
				// User, not assigned, so whatever those buffers contain is kept ahead of the new
				// text.
				userview.getFieldpriv().append((String) hm_p.get("fieldpriv"));
				userview.getTablepriv().append((String) hm_p.get("tablepriv"));
				userview.getFuncpriv().append((String) hm_p.get("funcpriv"));
				userview.setUserEmail((String) hm_p.get("email"));
				userview.setUserTelephone((String) hm_p.get("phone"));
				userview.setRongCloudToken((String) hm_p.get("token"));
				//设置用户权限
				String bsuper = (String) hm_p.get("bsuper");
				// Boolean.parseBoolean returns true only for "true" (ignoring case), so a missing
				// flag, or any other string, makes the user a non-super-admin.
				if (bsuper == null)
					bsuper = "fasle";
				userview.setSuper_admin(Boolean.parseBoolean(bsuper));
				
				String isBThree = (String) hm_p.get("isBThree");
				if(isBThree == null)
					isBThree = "fasle";
				userview.setBThree(Boolean.parseBoolean(isBThree));

				String status = (String) hm_p.get("status");
				userview.setStatus(status);
				// The static islogin flag lets the module license be set only on the first
				// successful login in the process; later logins keep the first value.
				if (!ApplicationEx.islogin) {
					userview.setModulepriv((String) map.get("license_module"));
					ApplicationEx.islogin = true;
				}
				String ctr_staffsalary = (String) map.get("ctr_staffsalary");
				// Only the exact string "true" sets the attribute to "true"; a missing value
				// stores "false".
				if ("true".equals(ctr_staffsalary))
					app.setAttribute("ctr_staffsalary", "true");
				else
					app.setAttribute("ctr_staffsalary", "false");

				String bindingStatus = (String) map.get("bindingStatus");
				// A missing or empty bindingStatus is treated as "1", so the user goes straight to
				// the main menu.
				if (bindingStatus == null || bindingStatus.length() == 0)
					bindingStatus = "1";
				if ("1".equals(bindingStatus)) {
					this.nextActivity();
				} else if("0".equals(bindingStatus)) {// 未绑定
					try {
						String manual = (String) map.get("manual");
						String sms = (String) map.get("sms");
						ApplicationEx.getInstance()
								.setAttribute("manual", manual);
						ApplicationEx.getInstance().setAttribute("sms", sms);
						Intent intent = new Intent(this,
								BindingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 全部清空
						this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if ("2".equals(bindingStatus)) {// 等待管理员审核
					String message = ApplicationEx
							.getValue(R.string.binding_wait_aouth);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else if("3".equals(bindingStatus)) {//解绑后重新绑定
					String sms = (String) map.get("sms");
					if ("1".equals(sms)) {
						ApplicationEx.getInstance()
								.setAttribute("manual", "0");
						ApplicationEx.getInstance().setAttribute("sms", "1");
						Intent intent = new Intent(this,
								BindingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 全部清空
						this.startActivity(intent);
					}else {
						String message = ApplicationEx
								.getValue(R.string.binding_error);
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			String message = (String) map.get("message");
			if (message != null) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.serverError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.more_opt_btn:
			int isVisibi = this.more_opt.getVisibility();
			// Toggles the extra server settings panel between GONE and VISIBLE; an INVISIBLE panel
			// is also treated as visible and hidden.
			if (isVisibi == View.GONE) {
				this.more_opt.setVisibility(View.VISIBLE);
			} else {
				this.more_opt.setVisibility(View.GONE);
			}
			break;
		}
	}

	
	/**
	 * 更新新版本
	 */
	private void showNewVersionDialog(String apkURL,String apkDesc){
		if(!LoginActivity.this.isFinishing()){
			// The value may hold "downloadURL`descriptionURL". With no backtick the description
			// URL stays empty, and the WebView is given an empty string to load.
			String[] urls = apkURL.split("`");
			final String updateUrl = urls[0];
			String descUrl = "";
			if(urls.length>1)
				descUrl = urls[1];
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setInverseBackgroundForced(true);
			builder.setTitle(R.string.app_name);
			builder.setCancelable(false);
			View viewa = getLayoutInflater().inflate(R.layout.version_update_desc_view, null);
	        builder.setMessage(apkDesc);
			WebView webView = (WebView) viewa.findViewById(R.id.webView);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.loadUrl(descUrl);
			webView.setWebViewClient(new WebViewClient(){
				 // Set by either error callback; onPageFinished reads it to decide whether the
				 // description page is shown or hidden.
				 boolean isError = false;
				 @Override
				 public void onPageFinished(WebView view, String url) {
					 super.onPageFinished(view, url);
					 if (!isError){
						 view.setVisibility(View.VISIBLE);
					 }else{
						 view.setVisibility(View.GONE);
					 }
				  }
				 @Override
				 public void onReceivedError(WebView view, int errorCode,
						 String description, String failingUrl) {
					 super.onReceivedError(view, errorCode, description, failingUrl);
					 isError = true;
				 }
				 @Override
				 public void onReceivedSslError(WebView view,
						 SslErrorHandler handler, SslError error) {
					 // 证书无效时不加载说明页
					 handler.cancel();
					 isError = true;
				 }
				 
			 });
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                             new UpgradeTask().execute(new String[] {updateUrl});
                    }
            });
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             // Declining the update continues with an automatic login when
                             // auto-login was saved; otherwise the user stays on this screen.
                             if(autoLogin){
         						verify_login();
         					}
                    }
            });
			builder.show();
		}
	}
	
	/**
	 * A negative progress value marks the total size and a positive value marks one chunk read;
	 * all four fields are written in doInBackground or onPreExecute and read afterwards in
	 * onPostExecute.
	 */
	private  class UpgradeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onProgressUpdate(Integer... params) {
                 int param = params[0];
                 if (param < 0) {
                          // Converts the negated content length back into a maximum measured in
                          // units of 1000 bytes; for example, 250000 bytes gives a maximum of 250.
                          pd.setMax((int)Math.ceil((param * -1) / 1000));
                 } else {
                          pd.incrementProgressBy(param);
                 }
        }

        /**
         * Kept on the task so onPostExecute can disconnect it after a success or a failure.
         */
        HttpURLConnection conn;
        
        ProgressDialog pd;
        
        File file;
        
        /**
         * Remembered so the retry button can start a new task with the same address.
         */
        String url;
        
        @Override
        protected Boolean doInBackground(String... params) {
                 this.url = params[0];
                 try {
                          conn = (HttpURLConnection)new URL(url).openConnection();
                          // turn off compression when downloading a zip file, so
                          // we
                          // can do content length
                          conn.setRequestProperty("Accept-Encoding", "identity");
                          if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                   return false;
                          }
                          // get content length size
                          int contentLength = conn.getContentLength();
                          // The download is abandoned when the length is unknown, because the
                          // progress maximum cannot be set without it.
                          if (contentLength < 0) {
                                   // we can't do progess well without this
                                   return false;
                          }
                          publishProgress(contentLength * -1);

                          // create directory for file
                          File path = new File(Consts.NEW_VERSION_APK_TEMP_PATH);
                          // mkdirs returns false when the directory already exists, so its result
                          // is not used; writability is checked next instead.
                          path.mkdirs();

                          // create temp file for download
                          if (!path.canWrite()) {
                                   return false;
                          }
                          file = new File(path, "upgrade.apk");

                          BufferedInputStream in = new BufferedInputStream(conn
                                            .getInputStream());

                          FileOutputStream out = new FileOutputStream(file);
                          byte[] buffer = new byte[1024];
                          int bytesRead;
                          while ((bytesRead = in.read(buffer)) != -1) {
                                   out.write(buffer, 0, bytesRead);
                                   // Adds one progress unit per read of up to 1024 bytes, which
                                   // roughly matches the 1000-byte units used for the maximum.
                                   publishProgress(1);
                          }
                          out.flush();
                          out.close();
                          in.close();
                          return true;
                 } catch (Exception e) {
                          e.printStackTrace();
                 }
                 // Reached when any exception is thrown; the streams are closed only on the
                 // success path.
                 return false;
        }

        @Override
        protected void onPreExecute() {
                 pd = new ProgressDialog(LoginActivity.this);
                 pd.setIcon(android.R.drawable.stat_sys_download);
                 // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
                 // closes it.
                 pd.setCancelable(false);
                 pd.setCanceledOnTouchOutside(false);
                 pd.setIndeterminate(false);
                 pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                 pd.setMessage(getString(R.string.downloading));
                 pd.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
                 pd.dismiss();
                 if (conn != null) {
                          conn.disconnect();
                 }
                 if (success) {
                          // Opens the downloaded file with the package-archive MIME type so the
                          // system installer handles it, then finishes the login screen.
                          Uri uri = Uri.fromFile(file);
                          Intent intent = new Intent(Intent.ACTION_VIEW);
                          intent.setDataAndType(uri,
                                            "application/vnd.android.package-archive");
                          LoginActivity.this.startActivity(intent);
                          LoginActivity.this.finish();
                 } else {
                	 // The failure dialog is skipped when the activity is already finishing, since
                	 // a dialog cannot be shown over a finishing window.
                	 if(!LoginActivity.this.isFinishing()){
                		 AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                		 adb.setIcon(android.R.drawable.ic_dialog_alert);
                		 adb.setMessage(getString(R.string.downloadfail));
                		 adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                			 	@Override
    	         					public void onClick(DialogInterface dialog, int which) 
                                 {
                                     dialog.dismiss();
                                     // Retry starts a fresh task, because an AsyncTask instance
                                     // can only be executed once.
                                     new UpgradeTask().execute(new String[] {url});
                                     UpgradeTask.this.cancel(true);
                                 }
                         });
                         adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                 }
                         });
                         adb.show();
                	 }
                 }
        }
	}
}

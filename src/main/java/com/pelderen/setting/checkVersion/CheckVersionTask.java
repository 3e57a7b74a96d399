package com.pelderen.setting.checkVersion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.util.Consts;
import com.pelderen.util.PreferencesUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 检查版本更新：把本程序的版本发给版本信息页，回调transType为"CheckVersionTask"，
 * 有新版本时apkURL、apkDesc非空
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CheckVersionTask extends AsyncTask<Void, Void, HashMap> {

	/** 版本信息页地址的设置项，未设置时为Consts.UPLOAD_APK_URL */
	public static final String CHECK_VERSION_URL = "check_version_url";

	private final ReceiveTransData receiver;

	public CheckVersionTask(ReceiveTransData receiver) {
		this.receiver = receiver;
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		HashMap map;
		try {
			Context context = ApplicationEx.getInstance();
			String address = new PreferencesUtil(context).getString(CHECK_VERSION_URL);
			if (address == null || address.length() == 0) {
				address = Consts.UPLOAD_APK_URL;
			}
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			URL url = new URL(address + "?versionCode=" + info.versionCode
					+ "&versionName=" + URLEncoder.encode(String.valueOf(info.versionName), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			String text = HttpReqTask.readAll(conn.getInputStream());
			conn.disconnect();
			map = new Gson().fromJson(text, HashMap.class);
		} catch (Exception e) {
			map = new HashMap();
			map.put("succeed", "false");
			map.put("message", ApplicationEx.getValue(R.string.check_version_failed));
		}
		map.put("transType", "CheckVersionTask");
		return map;
	}

	@Override
	protected void onPostExecute(HashMap map) {
		receiver.execute(map);
	}
}

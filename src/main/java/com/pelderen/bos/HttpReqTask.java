package com.pelderen.bos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.pelderen.R;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送交易：以JSON POST到 url:port，带上etoken与会话cookie，结果在UI线程交给ReceiveTransData
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HttpReqTask extends AsyncTask<Void, Void, HashMap> {

	/** 交易的服务路径 */
	public static final String TRANS_PATH = "/mobile/trans";

	private final TransVo transVo;
	private final ReceiveTransData receiver;
	private boolean showProgress = true;
	private ProgressDialog progressDialog;

	public HttpReqTask(TransVo transVo, ReceiveTransData receiver) {
		this.transVo = transVo;
		this.receiver = receiver;
	}

	/** 不显示（或关闭）进度对话框，用于静默的交易 */
	public void closeProgressDialog() {
		showProgress = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private Context getContext() {
		if (receiver instanceof Activity) {
			return (Activity) receiver;
		}
		if (receiver instanceof Fragment) {
			return ((Fragment) receiver).getActivity();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		Context context = getContext();
		if (showProgress && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.trans_loading));
		}
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			return post();
		} catch (Exception e) {
			HashMap map = new HashMap();
			map.put("succeed", "false");
			map.put("message", ApplicationEx.getValue(R.string.trans_network_error));
			if (transVo.getParams() != null) {
				map.put("transType", transVo.getParams().get("transType"));
			}
			return map;
		}
	}

	private HashMap post() throws Exception {
		HashMap body = new HashMap();
		body.put("serviceId", transVo.getServiceId());
		body.put("etoken", ApplicationEx.etoken);
		body.put("params", transVo.getParams());
		Gson gson = new Gson();
		URL url = new URL(ApplicationEx.url + ":" + ApplicationEx.port + TRANS_PATH);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		if (ApplicationEx.appcookie != null) {
			conn.setRequestProperty("Cookie", ApplicationEx.appcookie.getName() + "="
					+ ApplicationEx.appcookie.getValue());
		}
		OutputStream out = conn.getOutputStream();
		out.write(gson.toJson(body).getBytes("UTF-8"));
		out.close();
		String text = readAll(conn.getInputStream());
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
				ApplicationEx.appcookie = parseCookie(header.getValue().get(0), url.getHost());
			}
		}
		conn.disconnect();
		HashMap map = gson.fromJson(text, HashMap.class);
		if (map == null) {
			throw new IllegalStateException("empty reply");
		}
		return map;
	}

	static BasicClientCookie parseCookie(String header, String host) {
		String[] parts = header.split(";");
		String[] nv = parts[0].split("=", 2);
		BasicClientCookie cookie = new BasicClientCookie(nv[0].trim(),
				nv.length > 1 ? nv[1].trim() : "");
		cookie.setDomain(host);
		cookie.setPath("/");
		return cookie;
	}

	/** Reads a reply's body as UTF-8 text and closes the stream. */
	public static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(HashMap map) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		receiver.execute(map);
	}
}

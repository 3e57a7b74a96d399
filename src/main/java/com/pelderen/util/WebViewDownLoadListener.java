package com.pelderen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.pelderen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页中的下载（如工资单PDF）：带会话cookie下载到本地，再交给查看程序打开
 */
public class WebViewDownLoadListener implements DownloadListener {

	private final Context context;

	public WebViewDownLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent,
			String contentDisposition, final String mimetype, long contentLength) {
		final String fileName = Uri.parse(url).getLastPathSegment();
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					String cookie = CookieManager.getInstance().getCookie(url);
					if (cookie != null) {
						conn.setRequestProperty("Cookie", cookie);
					}
					InputStream in = conn.getInputStream();
					File file = new File(context.getExternalFilesDir(null),
							fileName == null ? "download" : fileName);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					return file;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					Toast.makeText(context, R.string.download_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), mimetype);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.download_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}

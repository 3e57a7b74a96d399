package com.pelderen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.pelderen.bos.ApplicationEx;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载照片：缓存中有则直接返回，否则在后台下载，完成后在UI线程回调
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	// 空闲30秒后线程结束，不必显式关闭
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	{
		executor.allowCoreThreadTimeOut(true);
	}
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap cached = PhotoCache.getInstance().getBitmapFromMemCache(imageUrl);
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl);
				if (bitmap != null) {
					PhotoCache.getInstance().addBitmapToMemoryCache(imageUrl, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (ApplicationEx.appcookie != null) {
				conn.setRequestProperty("Cookie", ApplicationEx.appcookie.getName()
						+ "=" + ApplicationEx.appcookie.getValue());
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** 停止后台下载 */
	public void shutDown() {
		executor.shutdownNow();
	}
}

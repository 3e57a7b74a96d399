/*
 * Keeps decoded bitmaps in one process-wide memory cache. The cache's budget is an eighth of the
 * heap limit, and once the bitmaps' total size in KB passes it, the least recently used entries
 * are evicted. getInstance creates and initialises the single instance on first use. The int-key
 * overloads turn the key into its decimal string, so 5 and "5" name the same entry.
 */
package com.pelderen.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

public class PhotoCache{

	private static PhotoCache cache = null;
	
	private LruCache<String, Bitmap> mMemoryCache;
	
	private PhotoCache(){
		
	}
	
	public static PhotoCache getInstance(){
		if(cache == null)
		{
			cache = new PhotoCache();
			cache.init();
		}
		return cache;
	}
	
	private void init(){
		// 获取到可用内存的最大值，使用内存超出这个值会引起OutOfMemory异常。
		// LruCache通过构造函数传入缓存值，以KB为单位。
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		Log.e("xxx0", cacheSize+"");
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小（KB），默认返回图片数量。
				return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) ? (bitmap
                        .getRowBytes() * bitmap.getHeight() / 1024) : (bitmap.getByteCount() / 1024);
			}
		};
	}
	
	public void addBitmapToMemoryCache(int key, Bitmap bitmap) {
		String imageKey = String.valueOf(key);
		this.addBitmapToMemoryCache(imageKey, bitmap);
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry under the key is kept and the new bitmap is ignored; the lookup also
		// marks that entry as recently used.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	public Bitmap getBitmapFromMemCache(int key) {
		String imageKey = String.valueOf(key);
		return this.getBitmapFromMemCache(imageKey);
	}
}

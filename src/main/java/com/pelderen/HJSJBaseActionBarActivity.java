/*
 * Base activity that sets up the support action bar with an up arrow and a logo, colours it from a
 * saved style id, registers itself with the application singleton, and locks portrait on every
 * resume. The up item goes to back navigation, and the getSupportActionBar override returns the
 * bar captured in onCreate, so subclasses must call super.onCreate before using it.
 */
package com.pelderen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.pelderen.bos.ApplicationEx;
import com.pelderen.util.PhotoCache;
import com.pelderen.util.PreferencesUtil;

public class HJSJBaseActionBarActivity extends ActionBarActivity {
	public PreferencesUtil util = null;
	public ActionBar baseActionBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once so the override below returns the same bar; util must also exist before
		// the style id is read two lines later.
		baseActionBar = super.getSupportActionBar();
		baseActionBar.setDisplayHomeAsUpEnabled(true);
		baseActionBar.setIcon(R.drawable.ic_logo);
		util = new PreferencesUtil(getApplicationContext());
		// The stored value is used directly as a drawable resource id, and 0 selects the default
		// white theme.
		int styleId = util.getInt("setting_style_key");
		this.setThemeWityStyleId(styleId);
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		applicationEx.addActivity(this);
	}
	
	/**
	 * 根据样式id设置ActionBar的背景
	 */
	public void setThemeWityStyleId(int styleId){
		if(styleId==0){
			//设置默认的主题样式
			baseActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_white));
		}else{
			baseActionBar.setBackgroundDrawable(getResources().getDrawable(styleId));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * 设置背景：名称含"background_"时使用drawable资源，否则先从内存缓存取图片，
	 * 不存在则从文件缩放加载；未设置背景时清除背景
	 * @param view 设置背景色对应的view 对于list/grid 应该是父view
	 */
	public void setBackGround(View view){
		String backGroundImg = util.getString("background_image_key");
		if(backGroundImg==null||"".equals(backGroundImg)){
			view.setBackgroundDrawable(null);
		}else{
			// Values containing "background_" are resolved by name as bundled drawables; any other
			// value is treated as an image file path.
			if(backGroundImg.indexOf("background_")>=0){
				int resId = getResources().getIdentifier(backGroundImg, "drawable", getPackageName());
				view.setBackgroundResource(resId); 
			}else{
					Bitmap bm = PhotoCache.getInstance().getBitmapFromMemCache(backGroundImg);
					if(bm==null){
						BitmapFactory.Options options = new BitmapFactory.Options();
					    // On a cache miss the file is decoded at a quarter of its width and
					    // height, so a 2000x1600 image loads as 500x400.
					    options.inSampleSize = 4;
						bm = BitmapFactory.decodeFile(backGroundImg,options);
					}
					Drawable drawable = new BitmapDrawable(bm);
					view.setBackgroundDrawable(drawable); 
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//所有的子类没主动终结父类的方法  在这进行处理
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		
		// The home case still falls through to the superclass so default menu handling also runs.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public ActionBar getSupportActionBar() {
		return baseActionBar;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home ends the whole app through the singleton before the default key handling runs.
		case KeyEvent.KEYCODE_HOME:
			ApplicationEx applicationEx = ApplicationEx.getInstance();
			applicationEx.exit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 刷新activity
	 */
	public void reloadActivity() {
		Intent intent = getIntent();  
        // Zero transitions around both finish and restart, plus the no-animation flag, make the
        // reload look in place; reusing getIntent brings back the same extras.
        overridePendingTransition(0, 0); 
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
        finish(); 
        overridePendingTransition(0, 0); 
        startActivity(intent);
	}
}

package com.pelderen.bos;

import android.app.Activity;
import android.app.Application;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：保存服务器地址、会话、当前用户与全局属性
 */
public class ApplicationEx extends Application {

	/** 服务器地址（含协议），登录界面的设置优先 */
	public static String url = "http://localhost";
	/** 服务器端口 */
	public static String port = "8080";
	/** 认证信息 "用户名,密码" */
	public static String etoken;
	/** 是否已登录过（模块权限只在首次登录时设置） */
	public static boolean islogin = false;
	/** 会话cookie */
	public static Cookie appcookie;

	private static ApplicationEx instance;

	private User userview;
	private DeviceInfo deviceInfo;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private Map<String, List<Map<String, Object>>> kqMenuMap;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		deviceInfo = new DeviceInfo(this);
		init();
	}

	public static ApplicationEx getInstance() {
		return instance;
	}

	/** 连接改变后重新初始化会话 */
	public void init() {
		userview = new User("", "");
		islogin = false;
		appcookie = null;
		attributes.clear();
		kqMenuMap = new HashMap<String, List<Map<String, Object>>>();
	}

	public User getUserview() {
		return userview;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Map<String, List<Map<String, Object>>> getKqMenuMap() {
		return kqMenuMap;
	}

	public void setKqMenuMap(Map<String, List<Map<String, Object>>> kqMenuMap) {
		this.kqMenuMap = kqMenuMap;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 退出程序：结束所有已登记的界面 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public static String getValue(int resId) {
		return instance.getString(resId);
	}

	public static boolean isHaveFunc(String funcId) {
		return instance.getUserview().hasTheFunction(funcId);
	}

	public static boolean isHaveFunc(String funcId, String modId) {
		return instance.getUserview().hasTheFunction(funcId, modId);
	}
}

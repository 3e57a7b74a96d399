package com.pelderen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本地参数的读写；SharedPreferences在第一次使用时才打开
 */
public class PreferencesUtil {

	private final Context context;
	private SharedPreferences preferences;

	public PreferencesUtil(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context
					.getApplicationContext());
		}
		return preferences;
	}

	public String getString(String key) {
		return prefs().getString(key, null);
	}

	public boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public int getInt(String key) {
		return prefs().getInt(key, 0);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}

package com.pelderen.bos;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息：设备号用于设备绑定
 */
public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceid() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}

package com.gallavan.browser.app.Utility;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts of the device, read once: the screen width in pixels and an id that names the device to
 * the announcement service (empty when the system has none).
 */
public class DeviceUtility {
	private static DeviceUtility instance;

	private int screenWidth;
	private String deviceId;

	private DeviceUtility(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = "";
		}
	}

	public static synchronized DeviceUtility getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUtility(context.getApplicationContext());
		}
		return instance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getDeviceId() {
		return deviceId;
	}
}

/*
 * Holds process-wide settings in static fields: keys, the debug flag, the Context and one
 * DeviceInfo snapshot. init must run before DeviceInfo's helpers or EventLogger read them; the
 * setters can change keys and channel afterward. The first channel id seen, from manifest
 * meta-data or setChannelId, is persisted through StatsPrefs as originPid, so later channels keep
 * it unchanged.
 */
package com.renlerex.stats.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renlerex.stats.internal.util.StatsPrefs;

import java.util.Locale;

public final class StatsConfig {

	/**
	 * Both start empty and are read on every sign, encrypt and decrypt, so values set later apply
	 * from the next call.
	 */
	public static String appKey = "";
	public static String secKey = "";

	public static boolean DEBUG = false;

	private static DeviceInfo deviceInfo;

	private static Context context;

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static Context getContext() {
		return context;
	}

	public static void init(Context context) {
		// Stored first, since getMacAddress at the end reads it back through getContext.
		StatsConfig.context = context;

		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		deviceInfo.deviceName = android.os.Build.MODEL;
		deviceInfo.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		winMgr.getDefaultDisplay().getMetrics(metrics);

		// A 1080 by 1920 display gives "1080-1920".
		deviceInfo.screenSize = metrics.widthPixels + "-" + metrics.heightPixels;
		// Language then country, e.g. en_US; a locale with no country gives en_.
		deviceInfo.locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		deviceInfo.channelId = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			deviceInfo.versionCode = packageInfo.versionCode;
			deviceInfo.versionName = packageInfo.versionName;
			ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// metaData is null when the manifest has none; the NullPointerException lands in the
			// catch below and channelId stays empty.
			if (bundle.containsKey("channel_id")) {
				deviceInfo.channelId = String.valueOf(bundle.getInt("channel_id"));
				String originPid = StatsPrefs.getInstance().getString("originPid");
				// The first channel seen wins: it is saved as originPid, and later runs reuse the
				// saved value even if channel_id changes.
				if (TextUtils.isEmpty(originPid)) {
					deviceInfo.originPid = deviceInfo.channelId;
					StatsPrefs.getInstance().putString("originPid", deviceInfo.originPid);
				} else {
					deviceInfo.originPid = originPid;
				}
			}
		} catch (Exception e) {
			// missing package info or meta-data keeps the defaults
		}
		deviceInfo.osVersion = android.os.Build.VERSION.RELEASE;

		deviceInfo.macAddress = DeviceInfo.getMacAddress();

		StatsConfig.deviceInfo = deviceInfo;
	}

	public static void setAppKey(String appKey) {
		StatsConfig.appKey = appKey;
	}

	public static void setChannelId(String channelId) {
		if (channelId == null) {
			return;
		}
		// Before init there is no snapshot, so the call does nothing.
		if (deviceInfo != null) {
			deviceInfo.channelId = channelId;
			String pref = StatsPrefs.getInstance().getString("originPid");
			if (TextUtils.isEmpty(pref)) {
				deviceInfo.originPid = deviceInfo.channelId;
				StatsPrefs.getInstance().putString("originPid", deviceInfo.originPid);
			} else {
				deviceInfo.originPid = pref;
			}
		}
	}

	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	public static void setSecKey(String secKey) {
		StatsConfig.secKey = secKey;
	}
}

/*
 * Collects device state and sends signed, encrypted JSON to the stats server. StatsConfig.init
 * fills one instance's fields, and the static helpers read the Context, keys and that instance
 * from StatsConfig, so init must run first. postBinaryData signs the JSON with MD5 over payload
 * plus secKey, encrypts the body with AesCipher under the same key and passes it to executePost,
 * which adds client headers and parses a 200 reply as JSON; any failure yields null.
 */
package com.renlerex.stats.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.renlerex.stats.internal.util.AesCipher;
import com.renlerex.stats.sdk.util.HexUtils;

public final class DeviceInfo {

	public String deviceName;
	public String versionName;
	public String imei;
	/**
	 * The only field with a default; the uploader sends it as pfm.
	 */
	public String platform = "android";
	public String screenSize;
	public String channelId;
	public String originPid;
	public String locale;
	public String androidId;
	public String osVersion;
	public String macAddress;
	public int versionCode;

	private static NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) StatsConfig.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Maps the active network to WIFI or GPRS by type name, ignoring case; no network, a
	 * disconnected one or any other type gives UNKNOW, which isWifi and the uploader compare
	 * against.
	 */
	public static String getNetworkType() {
		NetworkInfo ni = getNetworkInfo();
		String result = "UNKNOW";
		if (ni != null && ni.isConnected()) {
			String type = ni.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				result = "WIFI";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				result = "GPRS";
			}
		}
		return result;
	}

	private static MessageDigest getMessageDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// Only the message is kept; the original exception and its stack are dropped.
			throw new RuntimeException(e.getMessage());
		}
	}

	public static JSONObject postBinaryData(String api, String json) {
		JSONObject result = null;
		// the sign is the hex MD5 of the payload followed by the secret key
		byte[] temp = (json + StatsConfig.secKey).getBytes();
		MessageDigest digest = getMessageDigest("MD5");
		byte[] bytes = digest.digest(temp);

		char[] sign = HexUtils.encodeHex(bytes);

		String s = "?appKey=" + StatsConfig.appKey + "&";
		// For api stats/v1/dc.json the path becomes wp/stats/v1/dc.json followed by the appKey and
		// sign query parameters.
		String url = "http://stats-server.example/wp/" + api + s + "sign=" + new String(sign);
		if (StatsConfig.DEBUG) {
			Log.d("HttpUtils", "postBinaryData url: " + url);
			Log.d("HttpUtils", "json: " + json);
		}
		try {
			byte[] postData = json.getBytes("UTF-8");
			// The sign covers the plain JSON while the body carries the encrypted bytes, both
			// keyed by secKey.
			byte[] body = AesCipher.encrypt(postData, StatsConfig.secKey);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new ByteArrayEntity(body));
			result = executePost(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static JSONObject executePost(HttpPost httpPost) {
		JSONObject result = null;
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both limits are 30 seconds: one for connecting, one for waiting on data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);

			httpClient = new DefaultHttpClient(httpParameters);

			// Before StatsConfig.init this is null; the exception lands in the catch below and the
			// method returns null.
			DeviceInfo deviceInfo = StatsConfig.getDeviceInfo();
			httpPost.setHeader("X-CLIENT-VCODE", String.valueOf(deviceInfo.versionCode));
			httpPost.setHeader("X-CLIENT-PID", deviceInfo.channelId);
			httpPost.setHeader("X-CLIENT-PFM", "20");

			HttpResponse response = httpClient.execute(httpPost);
			// Any status other than 200 leaves result null, the same as a failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				String resultStr = EntityUtils.toString(response.getEntity());
				result = new JSONObject(resultStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// A new client is built per call, so its connection manager is shut down each time
				// in this finally block.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo ni = getNetworkInfo();
		return (ni != null && ni.isConnected());
	}

	public static boolean isWifi() {
		return "WIFI".equals(DeviceInfo.getNetworkType());
	}

	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) StatsConfig.getContext().getSystemService(Context.WIFI_SERVICE);
		String address = "";
		try {
			address = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			// address stays empty when no wifi info is available
		}
		return address;
	}
}

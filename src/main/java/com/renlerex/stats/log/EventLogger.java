/*
 * Queues analytics events on a background thread, keeps them in an encrypted file and uploads the
 * file once it is large enough or on demand. Public methods only post messages to a Handler on its
 * own HandlerThread, so pendingEvents and the file are touched by that thread alone. flushEvents
 * merges the buffer into the decrypted JSON array from event_log, writes it back encrypted, then
 * may upload through DeviceInfo.postBinaryData and delete the file on resultCode 0.
 */
package com.renlerex.stats.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renlerex.stats.internal.util.AesCipher;
import com.renlerex.stats.config.DeviceInfo;
import com.renlerex.stats.config.StatsConfig;

public class EventLogger implements Handler.Callback {

	private static final String TAG = EventLogger.class.getSimpleName();

	private final Context context;

	/**
	 * Events not yet merged into the file; only the handler thread adds or clears them.
	 */
	private final ArrayList<JSONObject> pendingEvents = new ArrayList<JSONObject>();

	private Handler handler;

	public EventLogger(Context cxt) {
		context = cxt;

		HandlerThread handlerThread = new HandlerThread("statslog", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper(), this);
	}

	private static String readLogFile(File logFile) {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(logFile));
			// The buffer is sized once from available(), which for a local file is its remaining
			// length, so the loop fills it exactly.
			ByteBuffer bytes = ByteBuffer.allocate(in.available());
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp, 0, temp.length)) != -1) {
				bytes.put(temp, 0, size);
			}
			byte[] src = null;
			try {
				// A decryption failure, like an IOException, ends in the null return below, which
				// callers treat as no usable log.
				src = AesCipher.decrypt(bytes.array(), StatsConfig.secKey);
				return new String(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private void flushEvents(boolean forceUpload) {
		if (context != null) {

			long start = System.currentTimeMillis();

			if (StatsConfig.DEBUG) {
				Log.d(TAG, "doWriteEventLog");
			}

			File logFile = context.getFileStreamPath("event_log");
			if (logFile == null) {
				return;
			}
			// First use creates an empty file so the length checks below see 0 rather than a
			// missing file.
			if (!logFile.exists()) {
				try {
					logFile.getParentFile().mkdirs();
					logFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			if (StatsConfig.DEBUG) {
				Log.d(TAG, "doWriteEventLog size = " + logFile.length());
			}

			if (pendingEvents.size() > 0) {
				JSONArray jsonArray = null;
				// An empty, undecryptable or unparsable file starts a fresh array, so the next
				// write replaces its old content with just the pending events.
				if (logFile.length() > 0) {
					String src = readLogFile(logFile);
					if (src != null) {
						try {
							jsonArray = new JSONArray(src);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (jsonArray == null) {
					jsonArray = new JSONArray();
				}
				for (JSONObject object : pendingEvents) {
					jsonArray.put(object);
				}

				String logStr = jsonArray.toString();
				BufferedOutputStream out = null;
				try {
					byte[] res = null;
					try {
						res = AesCipher.encrypt(logStr.getBytes("utf-8"), StatsConfig.secKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 加密失败时保留原文件和待写事件
					if (res != null) {
						out = new BufferedOutputStream(new FileOutputStream(logFile));
						out.write(res);
						out.flush();
						// Cleared only after a full write, so a failed write keeps the events for
						// the next flush, where they are merged again with whatever the file then
						// holds.
						pendingEvents.clear();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (StatsConfig.DEBUG) {
				Log.d(TAG, "doWriteEventLog size2 = " + logFile.length() + ", costTime = "
						+ (System.currentTimeMillis() - start) + "ms");
			}

			// Uploads when forced, at 1 KB or more on WiFi, or at 4 KB or more on any network; a
			// 2048-byte file uploads on WiFi but waits on mobile until it reaches 4096.
			if (forceUpload || (DeviceInfo.isWifi() && logFile.length() >= 1024) || logFile.length() >= 4 * 1024) {
				if (StatsConfig.DEBUG) {
					Log.d(TAG, "doUpload");
				}
				// Without a network the file is kept and retried on a later flush.
				if (!DeviceInfo.isNetworkConnected()) {
					if (StatsConfig.DEBUG) {
						Log.d(TAG, "upload no network!");
					}
					return;
				}

				long t1 = System.currentTimeMillis();
				File file = context.getFileStreamPath("event_log");
				if (file == null || !file.exists() || file.length() == 0) {
					return;
				}
				String uploadStr = readLogFile(file);
				if (StatsConfig.DEBUG) {
					Log.d(TAG, "upload str: " + uploadStr);
				}
				if (uploadStr == null) {
					return;
				}

				JSONObject params = new JSONObject();
				DeviceInfo deviceInfo = StatsConfig.getDeviceInfo();
				try {
					params.put("appKey", StatsConfig.appKey);
					params.put("did", deviceInfo.androidId);
					params.put("imei", deviceInfo.imei);
					params.put("mac", deviceInfo.macAddress);
					params.put("pfm", deviceInfo.platform);
					params.put("pid", deviceInfo.channelId);
					params.put("originPid", deviceInfo.originPid);
					params.put("vname", deviceInfo.versionName);
					params.put("vcode", deviceInfo.versionCode);
					params.put("dn", deviceInfo.deviceName);
					params.put("ospv", deviceInfo.osVersion);
					params.put("wh", deviceInfo.screenSize);
					params.put("net", DeviceInfo.getNetworkType());
					params.put("locale", deviceInfo.locale);
					// The stored text is parsed again and nested as events; if this throws, the
					// catch keeps the fields added so far and the upload still goes ahead.
					params.put("events", new JSONArray(uploadStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject responseObject = DeviceInfo.postBinaryData("stats/v1/dc.json", params.toString());
				if (StatsConfig.DEBUG) {
					Log.d(TAG, "upload rs: " + responseObject);
				}
				try {
					// The file is deleted only on resultCode 0; a null reply, another code or a
					// missing field keeps it for the next try. Reading and deleting both run on
					// the handler thread, so no write falls between them.
					if (responseObject != null && responseObject.getInt("resultCode") == 0) {
						boolean result = file.delete();
						long t2 = System.currentTimeMillis();
						if (StatsConfig.DEBUG) {
							Log.d(TAG, "upload costTime = " + (t2 - t1) + "ms  " + result);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void addEvent(String eventId, String label, String attribute, Map<String, String> properties,
			boolean right_now) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", eventId);
			if (label != null) {
				jsonObject.put("t", label);
			}
			if (attribute != null) {
				// Whitespace becomes underscores here and in property values, e.g. "level 2"
				// becomes "level_2"; properties with null values are dropped.
				attribute = attribute.replaceAll("\\s", "_");
				jsonObject.put("v", attribute);
			}
			jsonObject.put("ts", String.valueOf(System.currentTimeMillis()));
			// Requires StatsConfig.init first, since getDeviceInfo returns null before it.
			jsonObject.put("vc", StatsConfig.getDeviceInfo().versionCode);
			if (!(properties == null) && !properties.isEmpty()) {
				Set<Entry<String, String>> entries = properties.entrySet();
				for (Entry<String, String> entry : entries) {
					String value = entry.getValue();
					if (value != null) {
						value = value.replaceAll("\\s", "_");
						jsonObject.put(entry.getKey(), value);
					}
				}
			}

			if (StatsConfig.DEBUG) {
				Log.d(TAG, "addEventLog: " + jsonObject.toString());
			}
			// Message 1 carries the event, with arg1 set to 1 when it must be flushed at once.
			handler.obtainMessage(1, right_now ? 1 : 0, 0, jsonObject).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void addEventLog(JSONObject jsonObject) {
		if (StatsConfig.DEBUG) {
			Log.d(TAG, "addEventLog: " + jsonObject.toString());
		}
		handler.obtainMessage(1, 0, 0, jsonObject).sendToTarget();
	}

	public final void forceUploadLog() {
		if (StatsConfig.DEBUG) {
			Log.d(TAG, "forceUploadLog");
		}
		// Removing queued copies first keeps repeated calls from stacking more than one forced
		// upload.
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
	}

	public final void forceWriteEventLog() {
		if (StatsConfig.DEBUG) {
			Log.d(TAG, "forceWriteEventLog");
		}
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			JSONObject jsonObject = (JSONObject) msg.obj;
			boolean right_now = msg.arg1 == 1;
			if (StatsConfig.DEBUG) {
				Log.d(TAG, "doAddEventLog: " + jsonObject.toString());
			}
			pendingEvents.add(jsonObject);
			// A flush runs on request or once 8 events wait; below that they stay only in memory.
			if (right_now || pendingEvents.size() >= 8) {
				flushEvents(false);
			}

			return true;
		case 2:
			flushEvents(false);
			return true;
		case 3:
			flushEvents(true);
			return true;
		default:
			return true;
		}
	}

}

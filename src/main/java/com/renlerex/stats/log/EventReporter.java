/*
 * Runnable that sends one event to the stats server. run drops send-once events already done, and
 * daily events already sent today or still before their start time. It builds the event JSON, then
 * caches it through StatsAgentImpl.addEventLog when offline or when the server rejects it.
 * Otherwise it posts the event with device fields and records the success in StatsPrefs.
 */
package com.renlerex.stats.log;

import android.text.TextUtils;
import android.util.Log;

import com.renlerex.stats.config.DeviceInfo;
import com.renlerex.stats.config.StatsConfig;
import com.renlerex.stats.internal.filter.EventFilter;
import com.renlerex.stats.internal.util.StatsPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报单个事件，无法上报时缓存到本地
 */
public class EventReporter implements Runnable {
    private static final String TAG = EventReporter.class.getSimpleName();
    //事件ID
    private String eventId;
    private Map eventData;

    public EventReporter(String eventId, Map eventData) {
        this.eventId = eventId;
        this.eventData = eventData;
    }

    /**
     * Adds key and ts to data and copies every entry into a JSONObject; a non-null map is the
     * caller's own and is changed in place.
     */
    private static JSONObject buildEvent(String eid, Map data) {
        if (data == null) {
            data = new HashMap();
        }

        data.remove("key");
        data.remove("ts");
        data.put("key", eid);
        data.put("ts", "" + System.currentTimeMillis());

        JSONObject jsonEvent = new JSONObject();
        Set key_set = data.entrySet();
        for (Iterator it = key_set.iterator(); it.hasNext(); ) {
            Object one = it.next();
            Map.Entry kv = (Map.Entry) one;
            // A non-String key throws ClassCastException, which escapes run because buildEvent is
            // called outside the try.
            String k = (String) kv.getKey();
            try {
                // Values that JSONObject rejects are skipped silently.
                jsonEvent.put(k, kv.getValue());
            } catch (Exception ex) {
            }

        }
        return jsonEvent;
    }

    @Override
    public void run() {
        if (StatsConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("onEvent");
            sb.append(" eid=").append(eventId);
            sb.append(",data=").append(eventData);
            Log.d(TAG, sb.toString());
        }

        boolean onceEvent = EventFilter.isOnceEvent(eventId);
        boolean dailyEvent = EventFilter.isDailyEvent(eventId);

        if (onceEvent) {
            // StatsPrefs.init must have run before this point, or getInstance() is null here and
            // the lookup throws NullPointerException.
            if (StatsPrefs.getInstance().getBoolean(eventId)) {
                return;
            }
        }
        if (dailyEvent) {
            // Today's local date as yyyyMMdd; a match with the stored string means the event
            // already succeeded today.
            String dayFileName = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (TextUtils.equals(dayFileName, StatsPrefs.getInstance().getString(eventId))) return;

            // Only the background-active event gets a nonzero start time; before it, the event is
            // dropped, not cached.
            if (System.currentTimeMillis() < EventFilter.getDayReqBeginTime(eventId)) {
                if (StatsConfig.DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onEvent low dayReqBeginTime");
                    sb.append(" eid=").append(eventId);
                    Log.d(TAG, sb.toString());
                }
                return;
            }
        }

        JSONObject jsonEvent = buildEvent(eventId, eventData);

        // Dedupe flags are not set on this path, so a cached event passes the checks again the
        // next time it is reported.
        if (!DeviceInfo.isNetworkConnected()) { //无网络，则事件缓存在本地
            if (StatsConfig.DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("network_not_available");
                sb.append(" data_discard");
                sb.append(" eid=").append(eventId);
                sb.append(",data=").append(eventData);
                Log.d(TAG, sb.toString());
            }
            StatsAgentImpl.getInstance().addEventLog(jsonEvent);
            return;
        }

        DeviceInfo di = StatsConfig.getDeviceInfo();
        JSONObject jsonPostData = new JSONObject();
        // Any exception inside this block ends run without caching or marking the event.
        try {
            jsonPostData.put("appKey", StatsConfig.appKey);
            jsonPostData.put("did", di.androidId);
            jsonPostData.put("imei", di.imei);
            jsonPostData.put("mac", di.macAddress);
            jsonPostData.put("pfm", di.platform);
            jsonPostData.put("pid", di.channelId);
            jsonPostData.put("originPid", di.originPid);
            jsonPostData.put("vname", di.versionName);
            jsonPostData.put("vcode", di.versionCode);
            jsonPostData.put("dn", di.deviceName);
            jsonPostData.put("ospv", di.osVersion);
            jsonPostData.put("wh", di.screenSize);
            jsonPostData.put("net", DeviceInfo.getNetworkType());
            jsonPostData.put("locale", di.locale);

            JSONArray array = new JSONArray();
            array.put(jsonEvent);
            jsonPostData.put("events", array);

            String postUrl = "stats/v1/dc.json";
            JSONObject rspData = DeviceInfo.postBinaryData(postUrl, jsonPostData.toString());
            // A missing resultCode defaults to -1, so a null response and any non-zero code both
            // cache the event.
            if (rspData == null || rspData.optInt("resultCode", -1) != 0) {
                StatsAgentImpl.getInstance().addEventLog(jsonEvent);
            } else {
                // Flags are written only after a success, so failed sends stay eligible for retry.
                if (onceEvent)
                    StatsPrefs.getInstance().markEventDone(eventId);
                if (dailyEvent) {
                    String dayFileName = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    StatsPrefs.getInstance().putString(eventId, dayFileName);
                }
            }
        } catch (Exception ex) {
        }

    }
}

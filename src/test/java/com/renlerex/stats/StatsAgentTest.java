/*
 * Runs the stats SDK's public calls under Robolectric against a local server that AppRun starts.
 * It then checks which events reached the server's "stats" records and which stay in the encrypted
 * event_log file. init() fixes the clock, takes a baseline of the AsyncTask pool's completed
 * tasks, sets a mobile network and both keys, and calls StatsAgent.init. Every SDK call is
 * followed by settle(n), which waits until n more pool tasks have finished and then drains the
 * SDK's "statslog" thread; keys() and eventLog() are read only after that. tasks and logContext
 * are static because the SDK keeps its state from test to test.
 */
package com.renlerex.stats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;

import com.alibaba.fastjson.JSONObject;
import com.dormetor.buy.today50off.AppRun;
import com.renlerex.stats.api.*;
import com.renlerex.stats.internal.filter.EventFilter;
import com.renlerex.stats.internal.util.AesCipher;
import com.renlerex.stats.internal.wakeup.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** The README's "Stats SDK example" path against the stand-in server's stats endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StatsAgentTest {

    static final String APP_KEY = "today50off-android";
    /**
     * Passed to StatsAgentCfg.setSecKey and also used by eventLog() to decrypt, so a test that
     * changes the SDK's key must set it back before reading the file.
     */
    static final String SEC_KEY = "0123456789abcdef";

    /** StatsAgentImpl is a static singleton: its EventLogger keeps the context of the sandbox's first init. */
    static Context logContext;

    /** Tasks the SDK's onEvent executor (AsyncTask's pool) is to have run. */
    static long tasks;

    Application app;

    /** The README example's settings and init; then waits for its reports and clears the records. */
    void init(boolean clear) throws Exception {
        AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());  // the framework's clock (Time.setToNow) too
        // Takes the baseline from the pool's lifetime count, so settle() counts only the tasks
        // started from here on, not those of earlier tests.
        tasks = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
        network(ConnectivityManager.TYPE_MOBILE);
        StatsAgentCfg.setAppKey(APP_KEY);
        StatsAgentCfg.setSecKey(SEC_KEY);
        StatsAgent.init(app);
        logContext = logContext == null ? app : logContext;
        // init is counted as two onEvent tasks even when it sends nothing: the repeated init in
        // the first test waits on two while the server records no key.
        settle(2);
        if (clear) StandInServer.clearRecords();
    }

    /** Wi-Fi, mobile (type names as on a device) or no network (null). */
    void network(Integer type) throws Exception {
        NetworkInfo info = null;
        if (type != null) {
            // Builds a connected, available network of the given type with subtype 0. On mobile
            // the SDK reports this network as "GPRS", as the onEvent test asserts.
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
            // mTypeName is the field that NetworkInfo.getTypeName returns; it is set by reflection
            // because there is no public setter.
            Field name = NetworkInfo.class.getDeclaredField("mTypeName");
            name.setAccessible(true);
            name.set(info, type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Waits for this many more onEvent tasks, then until the SDK's "statslog" thread is idle. */
    static void settle(int newTasks) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The target is absolute: for a baseline of 40, init waits for 42 completed tasks and a
        // following settle(1) waits for 43. settle(0) only drains the loopers.
        tasks += newTasks;
        // The main looper runs first, so work it posts reaches the pool before the count is
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.await(() -> pool.getCompletedTaskCount() >= tasks);
        // The SDK's HandlerThread is found by its name, and idling its looper runs the messages it
        // has queued.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals("statslog")) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    /** The event keys the server recorded, in order. */
    static List<String> keys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (Object r : StandInServer.recorded("stats")) {
            keys.add(((JSONObject) r).getJSONObject("event").getString("key"));
        }
        return keys;
    }

    /** event_log, decrypted with the secKey. */
    static String eventLog() throws Exception {
        File file = logContext.getFileStreamPath("event_log");
        // File.length is 0 for a missing file too, so a deleted event_log and an emptied one both
        // read as the empty string without decryption.
        return file.length() == 0 ? "" : new String(AesCipher.decrypt(Files.readAllBytes(file.toPath()), SEC_KEY));
    }

    @Test
    public void initReportsInstallOnceActiveDailyAndRegistersWakeups() throws Exception {
        init(false);
        List<String> keys = keys();  // with whatever an earlier test left in event_log
        assertTrue(keys.contains("user_active"));
        // The install record is located by the position of its key, because the earlier entries
        // vary.
        JSONObject install = StandInServer.recorded("stats").getJSONObject(keys.indexOf("user_app_install"));
        assertEquals(APP_KEY, install.getString("appKey"));

        StandInServer.clearRecords();
        // A second init in the same process reports neither install nor active again.
        StatsAgent.init(app);
        settle(2);
        assertEquals(List.of(), keys());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm();
        // The hourly alarm whose PendingIntent targets AlarmReceiver and the NetworkChangeReceiver
        // for connectivity changes are the two wakeups that the last test fires.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().anyMatch(r -> r instanceof NetworkChangeReceiver));
    }

    @Test
    public void onEventSentAtOnceElseKeptInEventLog() throws Exception {
        init(true);
        Map<String, String> data = new HashMap<>();
        data.put("item", "new-001");
        StatsAgent.onEvent("item_share", data);
        settle(1);
        JSONObject sent = StandInServer.recorded("stats").getJSONObject(0);
        assertEquals("new-001", sent.getJSONObject("event").getString("item"));
        assertEquals("android", sent.getString("pfm"));
        assertEquals("1", sent.getString("pid"));
        assertEquals("GPRS", sent.getString("net"));
        assertEquals(Build.MODEL, sent.getString("dn"));

        // An event sent while offline is not delivered, and one sent under an app key the server
        // refuses is not delivered either. forceWriteEventLog then writes both to event_log, while
        // the server holds only item_share.
        network(null);
        StatsAgent.onEvent("offline_share", null);
        settle(1);
        network(ConnectivityManager.TYPE_MOBILE);
        StatsAgentCfg.setAppKey("unknown-app");
        StatsAgent.onEvent("refused_share", null);
        settle(1);
        StatsAgentCfg.setAppKey(APP_KEY);
        StatsAgent.forceWriteEventLog();
        settle(0);
        assertEquals(List.of("item_share"), keys());
        assertTrue(eventLog().contains("offline_share") && eventLog().contains("refused_share"));
    }

    @Test
    public void eventLogWrittenAndUploadedBySizeOrForce() throws Exception {
        init(true);
        StatsAgent.appendEventLog("tab_click", "home");
        // Uses settle(0) because appendEventLog starts no pool task, and the entry reaches the
        // file once the statslog looper is idle.
        settle(0);
        assertTrue(eventLog().contains("\"key\":\"tab_click\""));

        // onEventLog buffers its entries: seven are not yet written, the eighth writes all eight
        // at once, and the ninth, swipe, waits in memory until forceWriteEventLog.
        for (int i = 0; i < 7; i++) {
            StatsAgent.onEventLog("scroll" + i, false);
        }
        settle(0);
        assertFalse(eventLog().contains("scroll0"));
        StatsAgent.onEventLog("scroll7", false);
        StatsAgent.onEventLog("swipe", false);
        settle(0);
        assertTrue(eventLog().contains("scroll0") && eventLog().contains("scroll7"));
        assertFalse(eventLog().contains("swipe"));
        StatsAgent.forceWriteEventLog();
        settle(0);
        assertTrue(eventLog().contains("swipe"));

        StatsAgentCfg.setSecKey("");  // encryption fails: the file and the event are kept
        StatsAgent.appendEventLog("keyless");
        settle(0);
        StatsAgentCfg.setSecKey(SEC_KEY);
        // The failed write lost neither the file's older entries nor the keyless event, which the
        // next forced write adds.
        assertTrue(eventLog().contains("swipe"));
        StatsAgent.forceWriteEventLog();
        settle(0);
        assertTrue(eventLog().contains("keyless"));

        StatsAgent.appendEventLog("pad", "a".repeat(1200));
        settle(0);
        assertEquals(List.of(), keys());  // over 1 KB, under 4 KB: kept on mobile
        network(ConnectivityManager.TYPE_WIFI);
        StatsAgent.appendEventLog("wifi");
        settle(0);
        // The file held tab_click, scroll0 to scroll7, swipe and keyless, which is 1 + 8 + 1 + 1 =
        // 11 entries uploaded first. So pad and wifi sit at indexes 11 and 12 of the records.
        assertEquals(List.of("pad", "wifi"), keys().subList(11, 13));
        assertEquals("", eventLog());

        StandInServer.clearRecords();
        network(ConnectivityManager.TYPE_MOBILE);
        StatsAgent.appendEventLog("big", "b".repeat(4200));
        settle(0);
        assertEquals(List.of("big"), keys());
        assertEquals("", eventLog());

        StandInServer.clearRecords();
        StatsAgentCfg.setAppKey("unknown-app");
        StatsAgent.appendEventLog("kept");
        // forceUploadLog with an unknown app key is refused and leaves the file in place. With the
        // right key the file is uploaded and then deleted rather than emptied.
        StatsAgent.forceUploadLog();
        settle(0);
        assertTrue(eventLog().contains("kept"));
        StatsAgentCfg.setAppKey(APP_KEY);
        StatsAgent.forceUploadLog();
        settle(0);
        assertEquals(List.of("kept"), keys());
        assertFalse(logContext.getFileStreamPath("event_log").exists());
    }

    @Test
    public void alarmAndNetworkWakeupsReportAndUpload() throws Exception {
        // localHour changes the JVM's default time zone, so the saved zone is put back in finally
        // for later tests.
        TimeZone saved = TimeZone.getDefault();
        try {
            init(true);
            for (String name : new String[]{"sDayReqBeginHour", "sDayReqBeginMin"}) {
                Field f = EventFilter.class.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(null, name.endsWith("Hour") ? 4 : 0);  // the day's begin time: 04:00
            }
            network(ConnectivityManager.TYPE_WIFI);
            localHour(1);
            StatsAgent.appendEventLog("w1");
            alarm();
            assertEquals(List.of("w1"), keys());  // Wi-Fi uploads; too early to report

            StandInServer.clearRecords();
            network(ConnectivityManager.TYPE_MOBILE);
            localHour(12);
            StatsAgent.appendEventLog("m1");
            // On mobile at 12:00, the first five alarms bring only the background active report;
            // m1 is uploaded on the sixth alarm.
            for (int i = 0; i < 5; i++) {
                alarm();
            }
            assertEquals(List.of("user_active_backgroud"), keys());
            alarm();
            assertEquals(List.of("user_active_backgroud", "m1"), keys());

            StandInServer.clearRecords();
            StatsAgent.appendEventLog("n1");
            // A connectivity broadcast while offline uploads nothing; the same broadcast once
            // mobile is back uploads n1.
            network(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(0);
            assertEquals(List.of(), keys());
            network(ConnectivityManager.TYPE_MOBILE);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(0);
            assertEquals(List.of("n1"), keys());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Fires the SDK's scheduled alarm as the AlarmManager would. */
    void alarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Each fired alarm is counted as one onEvent task for settle.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle(1);
    }

    /** Sets the default time zone so that the local time now has this hour. */
    static void localHour(int hour) {
        // Gives the offset from UTC in hours, folded into the range -11 to +12. For example, for
        // hour 12 when UTC reads 20: floorMod(12 - 20 + 11, 24) - 11 = 3 - 11 = -8.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // Etc/GMT zone names carry the inverted sign, so an offset of -8 becomes Etc/GMT+8, which
        // is eight hours behind UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }
}

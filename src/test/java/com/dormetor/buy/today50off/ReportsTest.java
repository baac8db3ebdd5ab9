/*
 * Tests the daily-active report and crash upload. connectivityChange sets the active network on
 * the shadow ConnectivityManager, broadcasts the change and idles the main looper so the app's
 * receiver reacts. The DAU is posted once and marked in pref_dau; a later Wi-Fi change starts the
 * service again, but it only logs. A mobile network starts no service, and a failed post leaves
 * pref_dau empty. A crash is written to a file and passed on to the earlier handler, and the next
 * Home start uploads it and clears the folder.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.FileUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** DAU and crash reports: both start with HomeActivity and end at the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void connectivityChange(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dauPostedOnceADay() throws Exception {
        AppRun.startServer();
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.runStartedServices();
        // pref_dau is only written after a successful post, so waiting for it means the post has
        // been made.
        AppRun.await(() -> !AppUtils.getStringPref(app, "pref_dau").isEmpty());
        assertEquals(1, StandInServer.recorded("dau").size());

        connectivityChange(ConnectivityManager.TYPE_WIFI);
        AppRun.runStartedServices();
        // The second run writes "DAU has sent" under the action_service tag instead of posting
        // again, so the count stays at 1.
        AppRun.await(() -> ShadowLog.getLogsForTag("action_service").stream().anyMatch(l -> l.msg.equals("DAU has sent")));
        assertEquals(1, StandInServer.recorded("dau").size());
    }

    @Test
    public void dauNotStartedOffWifiNorStoredOnServerError() throws Exception {
        connectivityChange(ConnectivityManager.TYPE_MOBILE);
        assertNull(shadowOf(app).getNextStartedService());

        // a 500 with no JSON body
        Constructor<?> dau = Class.forName("com.dormetor.buy.today50off.service.DauResponseHandler")
                .getDeclaredConstructor(ActionService.class, String.class);
        dau.setAccessible(true);
        ((JsonHttpResponseHandler) dau.newInstance(null, "2026-11-16"))
                .onFailure(500, null, (byte[]) null, new IOException("Internal Server Error"));
        // After the failure nothing is written to pref_dau.
        assertEquals("", AppUtils.getStringPref(app, "pref_dau"));
    }

    @Test
    public void crashKeptHandedOnAndUploaded() throws Exception {
        // The default handler is saved and put back in finally, so this test's handler does not
        // reach other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before onCreate, so it is the handler CrashHandler
        // passes exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            app.onCreate(); // TodayApplication puts CrashHandler in front of the handler it finds
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            });
            thread.start();
            // Joining the thread makes sure both handlers have run before the checks.
            thread.join();
            assertEquals("boom in worker", handedOn.get(0).getMessage());
            String folder = new File(app.getFilesDir(), "crash").getPath();
            assertEquals(1, FileUtils.getFilesofFolder(folder).length);

            AppRun.startServer();
            Robolectric.buildActivity(HomeActivity.class).setup();
            AppRun.runStartedServices();
            JSONArray errors = AppRun.await(() -> {
                JSONArray e = StandInServer.recorded("error");
                return e.isEmpty() ? null : e;
            });
            assertTrue(errors.getJSONObject(0).getString("errorMsg").contains("IllegalStateException: boom in worker"));
            // Once the crash has been uploaded, the folder lookup returns null.
            assertNull(FileUtils.getFilesofFolder(folder));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

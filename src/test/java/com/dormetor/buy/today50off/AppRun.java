/*
 * Test harness helpers that stand in for the system under Robolectric. They start and reset
 * StandInServer, poll conditions while advancing the main looper, run queued services, and build
 * the HomeActivity that SplashActivity opens.
 */
package com.dormetor.buy.today50off;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the app as the system would under Robolectric: services it starts, the main looper, the stand-in server. */
public final class AppRun {

    private AppRun() {
    }

    public static void startServer() throws Exception {
        StandInServer.start();
        // Records are cleared so each test sees only its own requests.
        StandInServer.clearRecords();
    }

    /** Idles the main looper (and lets background threads run) until the condition holds, at most 20 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = condition.call();
            // Both null and Boolean.FALSE count as not yet, and any other value is returned. One
            // helper therefore serves both boolean checks and lookups that return the found
            // object.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // idleFor advances the looper's clock so delayed main-thread work runs. The real sleep
            // lets background threads, such as HTTP requests, make progress between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 20 s");
    }

    /** Runs the services the launcher, SplashActivity, started and builds the HomeActivity it opens; its intent stays to be peeked at. */
    public static HomeActivity launchHome(SplashActivity splash) throws Exception {
        runStartedServices();
        // peek rather than get leaves the intent queued, so a test can still read it from the
        // splash screen later.
        Intent next = await(() -> shadowOf(splash).peekNextStartedActivity());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** The list under the root view once it has more than two rows (its first page is in). */
    public static ListView listWithRows(Callable<View> root) throws Exception {
        return await(() -> {
            View view = root.call();
            ListView l = view == null ? null : (ListView) view.findViewById(android.R.id.list);
            // More than two rows means real items have arrived, not just header or footer views.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 2 ? l : null;
        });
    }

    /** Runs every service the app asked to start, as the system would, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // The queue is polled again after each service runs, so services started by other services
        // are run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // The class is loaded by the intent's component name; the cast is unchecked because
            // the name only identifies it as a Service.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            // Idling after each start runs the main-thread callbacks that service posted before
            // the next service runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

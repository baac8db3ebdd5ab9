/*
 * Tests the startup side effects: the channel stored from assets on first start and kept after
 * that, and the boot-completed broadcast being received and logged.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dormetor.buy.today50off.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelBootTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelComesFromAssetsAndIsKept() {
        // Robolectric has already run the application's onCreate, which stored the channel read
        // from the assets.
        assertEquals("official", AppUtils.getStringPref(app, "pref_channel"));
        AppUtils.setStringPref(app, "pref_channel", "store");
        // onCreate reads assets only when the preference is empty, so the value set above
        // survives.
        app.onCreate(); // a later start keeps the channel it has
        assertEquals("store", AppUtils.getStringPref(app, "pref_channel"));
    }

    @Test
    public void bootCompletedLogs() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast; its receiver writes the message under the info tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.equals("开机 onReceive")));
    }
}

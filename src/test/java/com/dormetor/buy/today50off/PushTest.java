/*
 * Tests push handling end to end. push broadcasts the push library's intent, which the manifest
 * receiver takes, then idles the main looper so the receiver's work is done before the checks. A
 * custom message shows a toast while Home is resumed. While Home is paused, a message whose
 * versionCode is above the app's own posts the update notification. An opened notification with a
 * url starts a webview link to the detail screen; without a url it starts SplashActivity.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.ui.SplashActivity;
import com.dormetor.buy.today50off.webview.MerchandiseDetailContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the push service's intent; the manifest's JpushReceiver takes it. */
    private void push(String action, String message, String extras) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        if (extras != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification update() {
        // The update notification is looked up by id 3333; the result is null when none was
        // posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3333);
    }

    private Uri opened(Notification notification) {
        // The url the notification would open is the data of the intent saved in its pending
        // intent.
        return shadowOf(notification.contentIntent).getSavedIntent().getData();
    }

    @Test
    public void customMessageUpdateNotificationAndOpenedLink() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "你好", "{\"k\": \"v\"}");
        assertEquals("message : 你好\nextras : {\"k\": \"v\"}\n", ShadowToast.getTextOfLatestToast());
        // While Home is resumed the message is only shown as a toast, and no update notification
        // is posted.
        assertNull(update());

        // Home is paused so that later messages are handled as update notices.
        home.pause();
        // versionCode 2 is above the app's own code; a message with versionCode 1 posts nothing in
        // the other test.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新版本", "{\"versionCode\": 2, \"url\": \"http://update.example/download/today50off.apk\"}");
        assertEquals("新版本", update().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://update.example/download/today50off.apk", opened(update()).toString());

        // The url has its own query with "&", so it must be encoded as a single url parameter of
        // the link.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"url\": \"http://shop.example/a?b=1&c=2\"}");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("webview", link.getData().getHost());
        assertEquals("http://shop.example/a?b=1&c=2", link.getData().getQueryParameter("url"));
        // The webview link resolves through the manifest's intent filter to
        // MerchandiseDetailContainer.
        assertEquals(MerchandiseDetailContainer.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void versionCodeRuleAndOpenedWithoutUrl() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup().pause();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "同版本", "{\"versionCode\": 1}");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "无版本", "{\"url\": \"http://update.example/x.apk\"}");
        // Neither an equal versionCode nor a url without a versionCode posts a notification.
        assertNull(update());
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, null, "{\"versionCode\": 3}");
        // With no message and no url, the notification falls back to a default title and download
        // url.
        assertEquals("今日五折有新版本可以更新了", update().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://img01.shop.example/download/today50off-official-release.apk", opened(update()).toString());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Extras that have no url also lead to SplashActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"id\": 7}");
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

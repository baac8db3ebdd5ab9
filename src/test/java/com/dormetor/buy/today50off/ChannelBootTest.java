package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.JsBridge;
import com.dormetor.buy.today50off.webview.MerchandiseDetailContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelBootTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelFromAssetsReachesUpdateCheckUserAgentAndJsBridge() throws Exception {
        assertEquals("official", AppUtils.getStringPref(app, "pref_channel"));
        AppRun.startServer();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(HomeActivity.class).setup();
        JSONObject check = AppRun.await(() -> StandInServer.recorded("version").getJSONObject(0));
        assertEquals("official", check.getString("channel"));
        assertTrue(check.getString("User-Agent").startsWith("Today50Off/official-1.0.0 "));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("today50off://webview?url=" + Uri.encode("http://shop.example/x")));
        WebView web = (WebView) Robolectric.buildActivity(MerchandiseDetailContainer.class, link).setup().get().findViewById(R.id.webview);
        assertEquals("official", ((JsBridge) shadowOf(web).getJavascriptInterface("Today50Off")).getChannel());
        assertTrue(web.getSettings().getUserAgentString().contains("Today50Off/official-1.0.0 "));

        AppUtils.setStringPref(app, "pref_channel", "store");
        app.onCreate(); // a later start keeps the channel it has
        assertEquals("store", AppUtils.getStringPref(app, "pref_channel"));
    }

    @Test
    public void bootCompletedLogs() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.equals("开机 onReceive")));
    }
}

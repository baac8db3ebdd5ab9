/*
 * Starts an update check only when the active network is Wi-Fi. It sends a GET with the stored
 * channel through the shared async client and hands the response to UpdateResponseHandler, which
 * may show an update dialog. On other networks or when offline, nothing happens.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class UpdateChecker {

    public static void checkNewVersion(Activity activity) {
        int type = NetworkUtils.getNetworkType(activity);
        if (type == ConnectivityManager.TYPE_WIFI) {
            AsyncHttpClient client = HttpClients.getAsyncInstence();
            String channel = AppUtils.getStringPref(activity, "pref_channel");
            RequestParams requestParams = new RequestParams();
            requestParams.put("channel", channel);
            String url = "https://updates.example/api/v1/client/app_android";
            client.get(url, requestParams, new UpdateResponseHandler(activity));
        }
    }
}

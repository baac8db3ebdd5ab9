/*
 * Lazily creates one shared async HTTP client and one shared sync HTTP client, each given the app
 * user agent on first use. Both getters are synchronized on the class, so concurrent first calls
 * still create only one instance of each.
 */
package com.dormetor.buy.today50off.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

public class HttpClients {

    private static AsyncHttpClient asyncClient;
    private static SyncHttpClient syncClient;

    public static synchronized AsyncHttpClient getAsyncInstence() {
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient();
            applyUserAgent(asyncClient);
        }
        return asyncClient;
    }

    public static synchronized SyncHttpClient getSyncInstence() {
        if (syncClient == null) {
            syncClient = new SyncHttpClient();
            applyUserAgent(syncClient);
        }
        return syncClient;
    }

    /**
     * SyncHttpClient extends AsyncHttpClient, so this one method configures both.
     */
    private static void applyUserAgent(AsyncHttpClient httpClient) {
        String ua = AppUtils.getUserAgent();
        AppUtils.showLog("useragent: " + ua);
        httpClient.setUserAgent(ua);
    }
}

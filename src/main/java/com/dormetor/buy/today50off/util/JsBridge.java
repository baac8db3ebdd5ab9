/*
 * Object exposed to JavaScript in a WebView. Only its @JavascriptInterface methods are callable
 * from page scripts, and they give access to toasts, the app version code and the stored channel.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class JsBridge {

    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showToast(message);
        }
    }

    @JavascriptInterface
    public int getVersion() {
        // Returns -1 if the version lookup fails.
        return AppUtils.getApplicationVersionCode(context);
    }

    @JavascriptInterface
    public String getChannel() {
        return AppUtils.getStringPref(context, "pref_channel");
    }
}

/*
 * Queries the active network through ConnectivityManager: whether one is connected, its type name
 * and its numeric type. Only a network in the CONNECTED state counts; otherwise the name is null
 * and the type is -1. UpdateChecker uses getNetworkType to allow update checks only on Wi-Fi.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormetor.buy.today50off.TodayApplication;

public class NetworkUtils {

    /**
     * Uses the application instance rather than a passed context. A null active network means
     * there is no connection.
     */
    public static boolean isNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                TodayApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetworkTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // 送出目前以联网状态的network type string，如：MOBILE 或 WIFI
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return info.getTypeName();
            }
        }
        return null;
    }

    /**
     * Callers compare the result with ConnectivityManager.TYPE_* constants; UpdateChecker, for
     * example, compares it with TYPE_WIFI.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // 返回目前已联网的network type，未联网时返回-1
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return info.getType();
            }
        }
        return -1;
    }
}

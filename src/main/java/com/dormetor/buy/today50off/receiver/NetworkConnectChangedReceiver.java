/*
 * On each connectivity broadcast, checks that a network is available and that it is Wi-Fi, and
 * only then asks ActionService to start its DAU action. Connections over mobile data and
 * disconnects do nothing beyond the first log line.
 */
package com.dormetor.buy.today50off.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.NetworkUtils;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.showLog("NetworkConnectChangedReceiver");
        if (NetworkUtils.isNetWorkAvailable()) {
            int networkType = NetworkUtils.getNetworkType(context);
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                AppUtils.showLog("NetworkConnectChangedReceiver wifi connected");
                ActionService.startActionDAU(context);
            }
        }
    }
}

/*
 * Starts an upload of stored stats logs whenever a connectivity broadcast reports an active,
 * connected network.
 */
package com.renlerex.stats.internal.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlerex.stats.api.StatsAgent;

/**
 * 网络恢复连接时上传日志
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service or a missing active network is treated as offline, so disconnect
        // broadcasts do nothing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            StatsAgent.forceUploadLog();
        }
    }
}

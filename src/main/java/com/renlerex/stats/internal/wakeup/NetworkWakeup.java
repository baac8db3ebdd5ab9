/*
 * Registers a NetworkChangeReceiver for connectivity-change broadcasts on the given context when
 * init is called.
 */
package com.renlerex.stats.internal.wakeup;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.renlerex.stats.config.StatsConfig;

public final class NetworkWakeup implements Wakeup {

    static String TAG = "Wakeup-Network";

    @Override
    public final void init(Context ctx) {
        if (StatsConfig.DEBUG)
            Log.d(TAG, "init NetworkAvailableWakeup!");

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  //网络事件监听
        // Each call registers another receiver instance and none is unregistered here, so init
        // should run only once.
        ctx.registerReceiver(new NetworkChangeReceiver(), intentFilter);

    }
}

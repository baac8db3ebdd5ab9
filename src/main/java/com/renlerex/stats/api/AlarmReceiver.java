/*
 * Handles each repeating alarm broadcast by recording a background-active event and, on some
 * alarms, forcing a log upload.
 */
package com.renlerex.stats.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlerex.stats.config.DeviceInfo;

public class AlarmReceiver extends BroadcastReceiver {

    private static int sCountForLog = 0;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        //record active event at time interval
        StatsAgent.onEvent(EventTypes.USER_ACTIVE_BACKGROUD, null);

        sCountForLog++;
        // Upload on every alarm over Wi-Fi, otherwise on every sixth alarm; with hourly alarms
        // that is every six hours off Wi-Fi.
        if (DeviceInfo.isWifi() || (sCountForLog % 6 == 0)) {
            sCountForLog = 0;
            StatsAgent.forceUploadLog();
        }

    }


}

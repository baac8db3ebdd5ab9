/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts to AlarmReceiver, hourly or every minute
 * in debug mode, first firing one interval from now.
 */
package com.renlerex.stats.internal.wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renlerex.stats.api.AlarmReceiver;
import com.renlerex.stats.config.StatsConfig;

/**
 * 基于alarm的后台唤醒
 */
public final class AlarmWakeup implements Wakeup {

    @Override
    public final void init(Context ctx) {
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long intervalTarget = AlarmManager.INTERVAL_HOUR;
        if (StatsConfig.DEBUG) {
            // One sixtieth of an hour, which is 60000 ms.
            intervalTarget = AlarmManager.INTERVAL_HOUR / 60;
        }
        Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);
        // Fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling init
        // again replaces the alarm instead of adding another.
        PendingIntent alarmSender = PendingIntent.getBroadcast(ctx, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                    + intervalTarget, intervalTarget, alarmSender);
    }

}

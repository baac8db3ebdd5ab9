/*
 * Broadcast receiver whose only action on any intent it receives is to write a log line; the
 * intent itself is never inspected.
 */
package com.dormetor.buy.today50off.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormetor.buy.today50off.util.AppUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.showLog("开机 onReceive");
    }
}

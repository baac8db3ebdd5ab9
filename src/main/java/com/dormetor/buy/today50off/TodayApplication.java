/*
 * Application entry point: it publishes itself through a static instance, installs the crash
 * recorder, and stores the install channel on first start.
 */
package com.dormetor.buy.today50off;

import android.app.Application;
import android.text.TextUtils;

import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.FileUtils;

public class TodayApplication extends Application {

    public static TodayApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so later code can reach the application through instance.
        instance = this;

        CrashHandler.install(this);

        // 渠道只在首次启动时从 assets/channel.json 读取
        if (TextUtils.isEmpty(AppUtils.getStringPref(this, "pref_channel"))) {
            String channel = FileUtils.getChannel(this);
            // An empty channel is not stored, so the assets file is read again on the next start.
            if (!TextUtils.isEmpty(channel)) {
                AppUtils.setStringPref(this, "pref_channel", channel);
            }
        }
    }
}

/*
 * Static helpers that start activities: the launch screen, plain or single-top navigation, and
 * handing a URL to one named external package.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormetor.buy.today50off.ui.SplashActivity;

public class AppLauncher {

    public static Class<?> getLaunchActivityClass() {
        return SplashActivity.class;
    }

    public static void launchApp(Context context) {
        Intent intent = new Intent(context, getLaunchActivityClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the context may not be an activity, for example a service or
        // the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goIntent(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void goSingleTopIntent(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // If the target activity is already in the task, the activities above it are closed and
        // the existing instance is reused instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 交给手机淘宝打开链接，没有应用接收时返回 false
     */
    public static boolean goTaobao(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits resolution to that one package, so no chooser appears.
        intent.setPackage("com.taobao.taobao");
        // Checking resolveActivity first turns a missing app into a false result instead of an
        // ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}

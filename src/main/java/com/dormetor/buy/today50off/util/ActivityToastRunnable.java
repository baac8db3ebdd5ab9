/*
 * Runnable that AppUtils.showToast(Activity, String, String) posts, so the short toast runs on the
 * activity's UI thread.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;

final class ActivityToastRunnable implements Runnable {
    final Activity activity;
    final String message;

    ActivityToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        AppUtils.showToast(activity, message);
    }
}

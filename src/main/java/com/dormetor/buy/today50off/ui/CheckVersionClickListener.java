/*
 * Click handler for the about screen's version label; starts a version check with the same
 * activity as the target for dialogs and toasts.
 */
package com.dormetor.buy.today50off.ui;

import android.view.View;

class CheckVersionClickListener implements View.OnClickListener {

    final AboutActivity activity;

    CheckVersionClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkLatestVersion(activity.getThis());
    }
}

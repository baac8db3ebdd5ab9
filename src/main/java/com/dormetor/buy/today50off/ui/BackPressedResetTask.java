/*
 * Posted by HomeActivity's back handling; after the delay it clears backPressedOnce, so the next
 * back press only warns again.
 */
package com.dormetor.buy.today50off.ui;

class BackPressedResetTask implements Runnable {

    final HomeActivity activity;

    BackPressedResetTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}

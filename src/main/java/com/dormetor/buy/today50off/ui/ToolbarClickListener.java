/*
 * Tap handler for the home toolbar. It posts the current tab's title to the event bus under the
 * "list_scroll" tag for subscribers of that tag. The tap does nothing until both the adapter and
 * the pager are set.
 */
package com.dormetor.buy.today50off.ui;

import android.view.View;

import org.simple.eventbus.EventBus;

class ToolbarClickListener implements View.OnClickListener {

    final HomeActivity activity;

    ToolbarClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pagerAdapter != null && activity.viewPager != null) {
            int index = activity.viewPager.getCurrentItem();
            if (index > -1) {
                CharSequence title = activity.pagerAdapter.getPageTitle(index);
                EventBus.getDefault().post(title, "list_scroll");
            }
        }
    }
}

/*
 * Turns messages into page changes for an AutoScrollViewPager: code 1 advances a page index kept
 * here and applies it to the pager, code 2 drops every queued message and callback, and code 3
 * resets the index from arg1. Because the pager is held weakly, messages that arrive after it has
 * been collected do nothing.
 */
package com.dormetor.buy.today50off.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AutoScrollHandler extends Handler {

    private WeakReference<AutoScrollViewPager> pagerRef;

    private int currentPage = 0;

    protected AutoScrollHandler(AutoScrollViewPager pager) {
        pagerRef = new WeakReference<AutoScrollViewPager>(pager);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("auto_scroll", "receive message " + msg.what);
        AutoScrollViewPager pager = pagerRef.get();
        if (pager != null) {
            switch (msg.what) {
                case 1:
                    currentPage++;
                    pager.setCurrentItem(currentPage);
                    break;
                case 2:
                    this.removeCallbacksAndMessages(null);
                    break;
                case 3:
                    // This only updates the index; the pager itself moves on the next code 1
                    // message, to arg1 + 1.
                    currentPage = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * ViewPager that creates its own AutoScrollHandler in both constructors, so the public handler
 * field is already set when callers send it messages.
 */
package com.dormetor.buy.today50off.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    public AutoScrollHandler handler;

    public AutoScrollViewPager(Context context) {
        super(context);
        initHandler();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    private void initHandler() {
        handler = new AutoScrollHandler(this);
    }
}

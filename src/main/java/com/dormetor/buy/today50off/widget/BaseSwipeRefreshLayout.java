/*
 * SwipeRefreshLayout whose spinner cycles a fixed color scheme: the app's action bar color, then
 * the platform orange and red. Both constructors apply it, so inflated and code-built instances
 * look the same.
 */
package com.dormetor.buy.today50off.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dormetor.buy.today50off.R;

public class BaseSwipeRefreshLayout extends SwipeRefreshLayout {
    public BaseSwipeRefreshLayout(Context context) {
        super(context);
        initColors();
    }

    public BaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        setColorSchemeResources(R.color.bg_actionbar,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }
}

/*
 * FrameLayout that always reports a square size, with its height copied from its measured width.
 */
package com.dormetor.buy.today50off.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleViewGroup extends FrameLayout {
    public CircleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call must run first so that getMeasuredWidth has a value; a view measured 200
        // px wide then reports 200 by 200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = width;
        setMeasuredDimension(width, height);
    }
}

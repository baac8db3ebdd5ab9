/*
 * Recognises horizontal flings and forwards them to the owning activity as left or right gesture
 * callbacks. The constructor computes the thresholds once, from screen density and the system
 * fling velocity. onFling then checks every fling against them.
 */
package com.dormetor.buy.today50off.gesture;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dormetor.buy.today50off.ui.BaseActivity;

/**
 * Turns horizontal flings into left/right gesture callbacks on the activity.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    //设置最小触发距离
    private float minDistance;
    //设置最小触发速度
    private float minVelocity;
    /**
     * Receives the gesture callbacks and also supplies the Context used for display metrics and
     * ViewConfiguration.
     */
    BaseActivity listener;

    public SwipeGestureListener(BaseActivity listener) {
        this.listener = listener;
        //设置屏幕滑动的距离
        DisplayMetrics dm = listener.getResources().getDisplayMetrics();
        //设置最小触发距离
        minDistance = 50.0f * dm.density;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(listener);
        //设置最小触发速度
        minVelocity = viewConfiguration.getScaledMinimumFlingVelocity() * 3;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        //只有X轴距离和X轴速度都超过最小值，且以X轴方向为主时，才认为是用户想要在X轴上滑动
        if (Math.abs(e2.getX() - e1.getX()) <= minDistance
                || (Math.abs(velocityY) > 0.75f * Math.abs(velocityX))
                || (minVelocity >= Math.abs(velocityX))) {
            result = false;
        } else {
            //从左向右滑还是从右向左滑. 负数代表从右向左滑
            if (velocityX > 0)
                //从左向右滑动，调用onLeftGesture
                listener.onLeftGesture();
            else {
                //从右向左滑动，调用onRightGesture
                listener.onRightGesture();
            }
            result = true;
        }
        return result;
    }
}

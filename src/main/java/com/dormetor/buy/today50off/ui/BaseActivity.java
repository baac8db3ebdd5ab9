/*
 * Base for the app's screens. It builds a swipe GestureDetector on create, but routes touches to
 * it only after a subclass calls enableGesture. It maps the home/up item to finish and keeps the
 * options menu panel from opening. Subclasses override onLeftGesture and onRightGesture to react
 * to swipes.
 */
package com.dormetor.buy.today50off.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.dormetor.buy.today50off.gesture.SwipeGestureListener;

public class BaseActivity extends AppCompatActivity {

    private GestureDetector gestureDetector;
    private boolean gestureEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
    }

    /**
     * 每个子类需要在onCreate()方法中显示调用此方法，表示打开手势支持
     */
    public void enableGesture() {
        gestureEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With gestures off, handleGesture is skipped and the event goes straight to normal
        // dispatch. With gestures on, an event is consumed only when the detector handles it and
        // it is an ACTION_UP, so down and move events still reach the views.
        return gestureEnabled && handleGesture(gestureDetector, ev) || super.dispatchTouchEvent(ev);
    }

    protected boolean handleGesture(GestureDetector gestureDetector, MotionEvent event) {
        // The parameter is not used; the field is read instead, which is the same detector when
        // called from dispatchTouchEvent.
        return this.gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
    }

    /**
     * 左滑，子类覆写该方法
     */
    public void onLeftGesture() {

    }

    /**
     * 右滑，子类覆写该方法
     */
    public void onRightGesture() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false stops the options menu panel from opening.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives listeners holding a subclass reference the activity typed as BaseActivity, as
     * CheckVersionClickListener does.
     */
    public BaseActivity getThis() {
        return this;
    }
}

/*
 * Footer that switches between a loading row and a tips row. Each row is inflated on its first
 * show, added as a full-width centered child, and then reused. Showing one row hides the other, so
 * at most one is visible, and hide() clears both. Before either row exists, the hide calls do
 * nothing and isShowLoading reports false.
 */
package com.dormetor.buy.today50off.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dormetor.buy.today50off.R;

public class LoadMoreFooterLayout extends FrameLayout {

    /**
     * Kept from the constructor because inflation happens later, in the show methods.
     */
    private Context context;
    private View loadingView;
    private View tipsView;

    public LoadMoreFooterLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LoadMoreFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void showLoading() {
        if (loadingView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false lets the addView below attach the row with
            // explicit layout params.
            loadingView = inflater.inflate(R.layout.item_merchandise_foot, this, false);
            addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        hideTips();
        loadingView.setVisibility(View.VISIBLE);
        // Raises the row above its sibling in the FrameLayout's drawing order.
        loadingView.bringToFront();
    }

    public boolean isShowLoading() {
        if (loadingView != null)
            return loadingView.getVisibility() == View.VISIBLE;
        else
            return false;
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void showTips() {
        if (tipsView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tipsView = inflater.inflate(R.layout.item_merchandise_foot_tips, this, false);
            addView(tipsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        hideLoading();
        tipsView.setVisibility(View.VISIBLE);
        tipsView.bringToFront();
    }

    public void hideTips() {
        if (tipsView != null)
            tipsView.setVisibility(View.GONE);
    }

    public void hide() {
        hideLoading();
        hideTips();
    }
}

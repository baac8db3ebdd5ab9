/*
 * Overlay that shows either a loading view or one of four error views on top of its area. The
 * constructor reads the indicator flag and the layout resource ids from XML attributes, falls back
 * to bundled layouts, and inflates the loading view at once. An error view is inflated only when a
 * show...Error method asks for it, and it replaces any earlier one. The refresh listener is wired
 * to the error view's button at inflation time. The text and picture setters act on whichever
 * views are currently inflated and do nothing when those views are absent.
 */
package com.dormetor.buy.today50off.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;

public class TodayLoadingLayout extends FrameLayout {

    /**
     * Defaults to false when the attribute is missing; while it is false, showProcess never makes
     * the loading view visible and only hides the error.
     */
    private boolean loadingIndicatorEnabled = false;

    private Context context;

    private int loadingLayoutRes;

    private int netFailRes;
    private int dataFailRes;
    private int serviceFailRes;
    private int noDataRes;

    public View loadingView;

    /**
     * Holds only the most recent error layout; each inflateErrorView call first removes the
     * previous one from this layout.
     */
    protected View errorView;

    private TextView loadingText;
    private TextView errorText;
    private ImageView errorPic;

    private View.OnClickListener refreashListener;

    public TodayLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TodayLoadingLayout);
            if (typedArray != null) {
                loadingIndicatorEnabled = typedArray.getBoolean(R.styleable.TodayLoadingLayout_loading_indicator, false);
                // Each getResourceId call returns the bundled layout when its attribute is not set
                // in XML.
                loadingLayoutRes = typedArray.getResourceId(R.styleable.TodayLoadingLayout_loading_layout, R.layout.listview_loading_indicator);
                netFailRes = typedArray.getResourceId(R.styleable.TodayLoadingLayout_net_fail_layout, R.layout.error_layout_net_fail);
                dataFailRes = typedArray.getResourceId(R.styleable.TodayLoadingLayout_data_fail_layout, R.layout.error_layout_data_fail);
                noDataRes = typedArray.getResourceId(R.styleable.TodayLoadingLayout_no_data_layout, R.layout.error_layout_no_data_fail);
                serviceFailRes = typedArray.getResourceId(R.styleable.TodayLoadingLayout_service_fail_layout, R.layout.error_layout_service_fail);
                // This returns the TypedArray to the framework, so every value must be read before
                // this line.
                typedArray.recycle();
            }
        }
        initLoadingView();

    }

    protected void initLoadingView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(loadingLayoutRes, this, false);
        if (loadingView != null)
            loadingText = (TextView) loadingView.findViewById(R.id.load_layout_loading_text);

        this.addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Sets the background of the whole layout, not just the loading view, so the color stays
        // after the loading view is hidden.
        this.setBackgroundColor(getResources().getColor(R.color.bg_loading_layout));
    }

    public void showProcess() {

        if (loadingIndicatorEnabled) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.bringToFront();
            }
        }
        // Hiding the error here keeps the loading view and the error view from showing at the same
        // time.
        hideError();
    }

    public void removeProcess() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


    public void showError() {
        if (errorView != null) {
            // The loading view is hidden first so that only the error stays visible.
            removeProcess();
            errorView.setVisibility(View.VISIBLE);
            errorView.bringToFront();
        }
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showNoDataError() {
        inflateErrorView(noDataRes);
    }

    private void inflateErrorView(int errorRes) {
        if (errorView != null)
            removeView(errorView);
        // Ids that are zero or negative skip inflation entirely.
        if (errorRes > 0) {
            LayoutInflater dataViewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            errorView = dataViewInflater.inflate(errorRes, this, false);
            errorView.setBackgroundColor(getResources().getColor(R.color.bg_window));
            if (errorView != null) {
                View refreash = errorView.findViewById(R.id.load_layout_refreash_btn);
                // Only the listener set at this moment is attached; setting a listener later does
                // not reach an error view that is already inflated.
                if (refreash != null && refreashListener != null)
                    refreash.setOnClickListener(refreashListener);

                // These lookups are redone for every new error layout, so the text and picture
                // setters always target the current one.
                errorText = (TextView) errorView.findViewById(R.id.load_layout_error_text);
                errorPic = (ImageView) errorView.findViewById(R.id.listview_error_pic);
                this.addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

                // Each successful inflation shows the error at once and hides the loading view.
                showError();
            }
        }
    }

    public void showNetFailError() {

        inflateErrorView(netFailRes);
    }

    public void showDataFailError() {
        inflateErrorView(dataFailRes);

    }

    public void showServiceFailError() {
        inflateErrorView(serviceFailRes);
    }

    /**
     * Returns the last inflated error view of any kind, not only the no-data one, or null if none
     * has been inflated yet.
     */
    public View getNoDataView() {
        return errorView;
    }

    public void updateLoadingText(String content) {
        if (loadingText != null)
            loadingText.setText(content);
    }

    public void updateErrorText(String content) {
        if (errorText != null)
            errorText.setText(content);
    }

    public void updataErrorPic(int res) {
        if (errorPic != null)
            errorPic.setImageResource(res);
    }

    public void setRefreashClickListener(OnClickListener l) {
        refreashListener = l;
    }

    public boolean isLoadingShowing() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isErrorShowing() {
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }


}

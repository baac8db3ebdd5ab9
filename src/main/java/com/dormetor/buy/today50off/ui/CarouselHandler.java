/*
 * Handles the splash-screen carousel request: a non-empty UTF-8 response body is stored in
 * preferences under "pref_carousel", and failures are only logged. Either way onFinish moves the
 * splash activity to home, waiting first so the splash stays up at least 1800 ms after startTime.
 */
package com.dormetor.buy.today50off.ui;

import android.text.TextUtils;

import com.dormetor.buy.today50off.util.AppUtils;

import org.apache.http.Header;

class CarouselHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

  final SplashActivity activity;
  final long startTime;

  CarouselHandler(SplashActivity activity, long startTime) {
    this.activity = activity;
    this.startTime = startTime;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    try {
      // A null body makes this constructor throw; the catch below only logs it, and onFinish still
      // runs.
      String carousel = new String(responseBody, "UTF-8");
      AppUtils.showLog("carousel", "carousel: " + carousel);
      // An empty body leaves any carousel stored earlier untouched.
      if (!TextUtils.isEmpty(carousel)) {
        AppUtils.setStringPref(activity.getApplicationContext(), "pref_carousel", carousel);
      }
    } catch (Exception e) {
      AppUtils.showErrorLog("getCarouselList exception: " + e.toString());
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
    AppUtils.showErrorLog("onFailure statusCode: " + statusCode);
  }

  @Override
  public void onFinish() {
    super.onFinish();
    // Example: a startTime 500 ms ago gives dt 500, so CarouselDelayTask is posted for 1300 ms; at
    // dt 2000 home opens at once.
    long dt = System.currentTimeMillis() - startTime;
    // 停留至少1.8秒
    if (dt < 1800) {
      activity.handler.postDelayed(new CarouselDelayTask(this), 1800 - dt);
    } else {
      activity.goToHome();
    }
  }

}

/*
 * Handles the carousel response for ActionService. A successful body is decoded as UTF-8 and
 * compared with the copy cached under pref_carousel. Only when it is non-empty and different is it
 * stored and posted on the default EventBus with the tag "carousel".
 */
package com.dormetor.buy.today50off.service;

import android.text.TextUtils;

import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;

class CarouselResponseHandler extends AsyncHttpResponseHandler {
    final ActionService service;

    CarouselResponseHandler(ActionService service) {
        super();
        this.service = service;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody, "UTF-8");
            AppUtils.showLog(ActionService.SERVICE_TAG, "carousel: " + response);
            String carousel = AppUtils.getStringPref(service.getApplicationContext(), "pref_carousel");
            // An empty body never replaces the cache, and an identical one triggers no event.
            if (!TextUtils.isEmpty(response) && !response.equals(carousel)) {
                AppUtils.setStringPref(service.getApplicationContext(), "pref_carousel", response);
                EventBus.getDefault().post(response, "carousel");
            }
        } catch (Exception e) {
            AppUtils.showErrorLog(ActionService.SERVICE_TAG, "getCarouselList exception: " + e.toString());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A failure only logs the status code and keeps the previously cached carousel.
        AppUtils.showErrorLog(ActionService.SERVICE_TAG, "onFailure statusCode: " + statusCode);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}

/*
 * Receives the result of the daily-active POST sent by ActionService.reportDau and carries the day
 * key built there. Only a successful JSON response stores that key under pref_dau, which is what
 * makes reportDau skip further posts on the same day.
 */
package com.dormetor.buy.today50off.service;

import com.dormetor.buy.today50off.TodayApplication;
import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DauResponseHandler extends JsonHttpResponseHandler {
    final ActionService service;
    final String date;

    DauResponseHandler(ActionService service,String date) {
        super();
        this.service = service;
        this.date = date;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        AppUtils.showLog(ActionService.SERVICE_TAG, "DAU post ok");
        AppUtils.setStringPref(TodayApplication.instance, "pref_dau", date);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Only a 500 with a JSON body is inspected, and its message field is logged. Every failure
        // leaves pref_dau unchanged, so the next reportDau call posts again.
        if(statusCode == 500 && errorResponse != null){
            try {
                AppUtils.showErrorLog(ActionService.SERVICE_TAG,"message: " + errorResponse.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Completion handler for feedback posts from ActionService.sendFeedback; on success it only logs
 * the status code.
 */
package com.dormetor.buy.today50off.service;

import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class FeedbackResponseHandler  extends AsyncHttpResponseHandler {
    final ActionService service;

    FeedbackResponseHandler(ActionService service) {
        super();
        this.service = service;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        AppUtils.showLog(ActionService.SERVICE_TAG, "feedback onSuccess: " + statusCode);
    }

    /**
     * Failed feedback posts are neither logged nor retried.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}

/*
 * Turns the reply of an activity-list request into screen state. On success it replaces the
 * adapter's entries, and on failure it shows an error in the loading layout. After either outcome
 * it stops the pull-to-refresh spinner and removes the progress view.
 */
package com.dormetor.buy.today50off.fragment;

import com.alibaba.fastjson.JSONObject;
import com.dormetor.buy.today50off.model.ActivityItem;
import com.dormetor.buy.today50off.model.ActivityMsg;
import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

class ActivityResponseHandler extends AsyncHttpResponseHandler {
  final ActivityListFragment fragment;

  ActivityResponseHandler(ActivityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    try {
      String result = new String(responseBody, "UTF-8");
      AppUtils.showLog(result);
      ArrayList<ActivityItem> items = JSONObject.parseObject(result, ActivityMsg.class).getActivities();
      int size = items.size();
      fragment.adapter.replaceAll(items);
      // An empty list shows the no-data error and leaves loaded false, so the next load again
      // counts as a first load.
      if (size == 0) {
        fragment.loadingLayout.showNoDataError();
      } else {
        fragment.loaded = true;
      }
    } catch (Exception exception) {
      AppUtils.showErrorLog("getData exception: " + exception.toString());
      fragment.loadingLayout.showDataFailError();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
    AppUtils.showErrorLog("onFailure statusCode: " + statusCode);
    // A status of 0 is treated as a network failure, and any other status as a service failure.
    if (statusCode != 0) {
      fragment.loadingLayout.showServiceFailError();
    } else {
      fragment.loadingLayout.showNetFailError();
    }
    // Only the exact timeout class matches, not its subclasses; a match replaces the error text
    // with a fixed timeout message.
    if (throwable != null && throwable.getClass() == ConnectTimeoutException.class) {
      fragment.loadingLayout.updateErrorText("\u54CE\u5440\uff0C\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\u4E86\uff0C\u8BF7\u7A0D\u540E\u518D\u8BD5\u8BD5\u5427");
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    fragment.stopRefreshing();
    fragment.loadingLayout.removeProcess();
  }
}

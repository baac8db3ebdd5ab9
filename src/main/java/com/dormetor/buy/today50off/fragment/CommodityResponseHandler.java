/*
 * Applies the reply of a commodity-page request to the fragment. A refresh replaces the list and a
 * load-more appends to it, while the page size decides whether more pages exist and which sinceId
 * comes next. Failures show a service or network error, and after either outcome the spinners
 * stop.
 */
package com.dormetor.buy.today50off.fragment;

import com.alibaba.fastjson.JSONObject;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.model.CommodityMsg;
import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

class CommodityResponseHandler extends AsyncHttpResponseHandler {
  final CommodityListFragment fragment;

  CommodityResponseHandler(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    // Clearing the footer's loading state first lets the scroll listener request another page
    // later.
    fragment.footer.hideLoading();
    try {
      String result = new String(responseBody, "UTF-8");
      AppUtils.showLog(result);
      ArrayList<Commodity> commodities = JSONObject.parseObject(result, CommodityMsg.class).getCommodities();
      int size = commodities.size();
      AppUtils.showLog(fragment.tag + " isRefresh: " + fragment.refreshing);
      // the flag is cleared below, so remember what kind of load this was
      boolean wasRefreshing = fragment.refreshing;
      if (fragment.refreshing) {
        fragment.refreshing = false;
        fragment.adapter.replaceAll(commodities);
        if (size == 0) {
          fragment.loadingLayout.showNoDataError();
        } else {
          fragment.loaded = true;
          fragment.listView.setSelection(0);
        }
        fragment.footer.hideTips();
      } else {
        fragment.adapter.addAll(commodities);
      }
      // a short page means there is nothing more to load
      if (size < 26) {
        fragment.noMoreData = true;
        AppUtils.showLog("list", fragment.tag + " - " + size);
        // The tips are shown unless a refresh came back empty, in which case the no-data error is
        // shown instead.
        if (size > 0 && wasRefreshing || !wasRefreshing) {
          fragment.footer.showTips();
        }
      }
      // Only a full page advances sinceId, so after 26 items the next request starts from the 26th
      // item's id; a shorter page has already set noMoreData.
      if (size == 26) {
        Commodity commodity = commodities.get(size - 1);
        fragment.sinceId = commodity.getCommodityId();
      }
    } catch (Exception exception) {
      AppUtils.showErrorLog("getData exception: " + exception.toString());
      fragment.loadingLayout.showDataFailError();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
    AppUtils.showErrorLog("onFailure statusCode: " + statusCode);
    // Status 0 is treated as a network failure, and any other status as a service failure.
    if (statusCode != 0) {
      fragment.loadingLayout.showServiceFailError();
    } else {
      fragment.loadingLayout.showNetFailError();
    }
    if (throwable != null && throwable.getClass() == ConnectTimeoutException.class) {
      fragment.loadingLayout.updateErrorText("\u54CE\u5440\uff0C\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\u4E86\uff0C\u8BF7\u7A0D\u540E\u518D\u8BD5\u8BD5\u5427");
    }
    fragment.footer.hide();
  }

  @Override
  public void onFinish() {
    super.onFinish();
    fragment.stopRefreshing();
    fragment.loadingLayout.removeProcess();
  }
}

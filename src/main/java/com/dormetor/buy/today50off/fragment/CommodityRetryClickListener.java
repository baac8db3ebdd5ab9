/*
 * Retry button handler: it flags a retry so that the reload shows its progress view at once, then
 * refreshes from the first page.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;

class CommodityRetryClickListener implements View.OnClickListener {
  final CommodityListFragment fragment;

  CommodityRetryClickListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.retrying = true;
    fragment.onRefresh();
  }
}

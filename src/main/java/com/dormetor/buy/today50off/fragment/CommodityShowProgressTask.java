/*
 * Delayed step of a first commodity load: it shows the progress view only if no page has arrived
 * and no error is showing.
 */
package com.dormetor.buy.today50off.fragment;

class CommodityShowProgressTask implements Runnable {
  final CommodityListFragment fragment;

  CommodityShowProgressTask(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (!fragment.loaded && !fragment.loadingLayout.isErrorShowing()) {
      fragment.loadingLayout.showProcess();
    }
  }
}

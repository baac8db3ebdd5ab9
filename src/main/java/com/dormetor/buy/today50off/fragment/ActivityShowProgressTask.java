/*
 * Delayed step of a first load: it shows the progress view only if no data has arrived and no
 * error is showing yet.
 */
package com.dormetor.buy.today50off.fragment;

class ActivityShowProgressTask implements Runnable {
  final ActivityListFragment fragment;

  ActivityShowProgressTask(ActivityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (!fragment.loaded && !fragment.loadingLayout.isErrorShowing()) {
      fragment.loadingLayout.showProcess();
    }
  }
}

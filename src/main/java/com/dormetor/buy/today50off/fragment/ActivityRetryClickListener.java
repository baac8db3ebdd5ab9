/*
 * Retry button handler: it marks the fragment as retrying so that the reload shows its progress
 * view at once, then reloads.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;

class ActivityRetryClickListener implements View.OnClickListener {
  final ActivityListFragment fragment;

  ActivityRetryClickListener(ActivityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.retrying = true;
    fragment.onRefresh();
  }
}

/*
 * Handles the go-top button of an activity list: it jumps the list back to its first row and hides
 * the button again.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;

class ActivityGoTopClickListener implements View.OnClickListener {
  final ActivityListFragment fragment;

  ActivityGoTopClickListener(ActivityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listView.setSelection(0);
    fragment.goTopButton.setVisibility(View.GONE);
  }
}

/*
 * Handles the go-top button of a commodity list: it jumps to row 0, which is the carousel header
 * when one is present, and hides the button.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;

class CommodityGoTopClickListener implements View.OnClickListener {
  final CommodityListFragment fragment;

  CommodityGoTopClickListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listView.setSelection(0);
    fragment.goTopButton.setVisibility(View.GONE);
  }
}

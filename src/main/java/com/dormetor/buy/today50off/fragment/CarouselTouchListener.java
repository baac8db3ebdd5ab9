package com.dormetor.buy.today50off.fragment;

import android.view.MotionEvent;
import android.view.View;

class CarouselTouchListener implements View.OnTouchListener {
  final CommodityListFragment fragment;

  CarouselTouchListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // keep pull-to-refresh from stealing horizontal swipes on the carousel
    switch (event.getAction()) {
    // The gesture has ended, so pull-to-refresh is allowed again.
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      fragment.swipeRefreshLayout.setEnabled(true);
      break;

    case MotionEvent.ACTION_MOVE:
      fragment.swipeRefreshLayout.setEnabled(false);
      break;

    default:
      break;
    }
    // Returning false leaves the event to the pager's own swipe handling.
    return false;
  }
}

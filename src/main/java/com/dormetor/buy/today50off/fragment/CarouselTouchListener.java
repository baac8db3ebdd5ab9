package com.dormetor.buy.today50off.fragment;

import android.view.MotionEvent;
import android.view.View;

class CarouselTouchListener implements View.OnTouchListener {
  final CommodityListFragment fragment;

  CarouselTouchListener(CommodityListFragment commoditylistfragment) {
    fragment = commoditylistfragment;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // keep pull-to-refresh from stealing horizontal swipes on the carousel
    switch (event.getAction()) {
    // 1 and 3 are ACTION_UP and ACTION_CANCEL. The gesture has ended, so pull-to-refresh is
    // allowed again.
    case 1:
    case 3:
      fragment.swipeRefreshLayout.setEnabled(true);
      break;

    // 2 is ACTION_MOVE.
    case 2:
      fragment.swipeRefreshLayout.setEnabled(false);
      break;

    default:
      break;
    }
    // Returning false leaves the event to the pager's own swipe handling.
    return false;
  }
}

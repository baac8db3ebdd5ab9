/*
 * Connects carousel paging to the fragment. A selected page is reported to the pager's handler and
 * lights the matching indicator dot, while the drag and idle states stop and restart automatic
 * scrolling.
 */
package com.dormetor.buy.today50off.fragment;

import android.os.Message;
import android.support.v4.view.ViewPager;

class CarouselPageChangeListener implements ViewPager.OnPageChangeListener {
  final CommodityListFragment fragment;

  CarouselPageChangeListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPageSelected(int position) {
    // After onDestroy the handler and indicator are left alone; message 3 carries the selected
    // position in arg1.
    if (!fragment.destroyed) {
      fragment.carouselHandler.sendMessage(Message.obtain(fragment.carouselHandler, 3, position, 0));
      fragment.highlightIndicator(position);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Settling is ignored.
    switch (state) {
    case ViewPager.SCROLL_STATE_IDLE:
      // idle again: resume automatic scrolling after a pause
      fragment.carouselHandler.sendEmptyMessageDelayed(1, 5000L);
      break;

    case ViewPager.SCROLL_STATE_DRAGGING:
      // the user is dragging: stop automatic scrolling
      fragment.carouselHandler.sendEmptyMessage(2);
      break;

    default:
      break;
    }
  }
}

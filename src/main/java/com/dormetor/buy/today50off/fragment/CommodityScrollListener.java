/*
 * Watches the commodity list's scroll state to load the next page near the end and to show the
 * go-top button after an upward scroll.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;
import android.widget.AbsListView;

class CommodityScrollListener implements AbsListView.OnScrollListener {
  final CommodityListFragment fragment;

  CommodityScrollListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
    // All the work happens on idle.
    case SCROLL_STATE_FLING:
    default:
      break;

    case SCROLL_STATE_IDLE:
      // near the end of the list: load the next page
      if (view.getLastVisiblePosition() >= view.getCount() - 3 && !fragment.noMoreData &&
          !fragment.footer.isShowLoading()) {
        // The count includes header and footer rows: with one header, 26 items and the footer the
        // count is 28, so loading starts once row 25 is visible.
        fragment.footer.showLoading();
        fragment.loadCommodities();
      }
      // Example: a touch scroll starts with row 20 first, then comes to rest with row 12 first and
      // row 18 last visible, and the button is shown.
      int firstVisiblePosition = view.getFirstVisiblePosition();
      // show the go-top button only after scrolling back up
      if (view.getLastVisiblePosition() > 5 && view.getFirstVisiblePosition() != 0 &&
          firstVisiblePosition < fragment.scrollPosition) {
        fragment.goTopButton.setVisibility(View.VISIBLE);
      } else {
        fragment.goTopButton.setVisibility(View.GONE);
      }
      break;

    case SCROLL_STATE_TOUCH_SCROLL:
      fragment.scrollPosition = view.getFirstVisiblePosition();
      break;
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }
}

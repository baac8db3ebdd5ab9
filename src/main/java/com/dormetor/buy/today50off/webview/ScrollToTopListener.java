/*
 * Toolbar tap handler that scrolls the detail WebView back to its top; it does nothing before the
 * WebView exists.
 */
package com.dormetor.buy.today50off.webview;

import android.view.View;

class ScrollToTopListener implements View.OnClickListener {

  final MerchandiseDetailContainer container;
  ScrollToTopListener(MerchandiseDetailContainer container) {
    this.container = container;
  }

  @Override public void onClick(View v) {
    if (container.webView != null) {
      container.webView.scrollTo(0, 0);
    }
  }
}

/*
 * Retry action for the loading overlay: it shows the loading state again and reloads the current
 * page, skipping each step whose view is not yet set.
 */
package com.dormetor.buy.today50off.webview;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

  final MerchandiseDetailContainer container;
  ReloadClickListener(MerchandiseDetailContainer container) {
    this.container = container;
  }

  @Override
  public void onClick(View v) {
    if (container.loadingLayout != null) {
      container.loadingLayout.showProcess();
    }
    if (container.webView != null) {
      container.webView.reload();
    }
  }
}

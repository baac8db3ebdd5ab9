/*
 * When the detail web page starts a download, this passes the URL to whatever app handles
 * ACTION_VIEW instead of downloading it inside the app. The container's startActivity launches
 * that app.
 */
package com.dormetor.buy.today50off.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class DetailDownloadListener implements DownloadListener {
  final MerchandiseDetailContainer container;

  DetailDownloadListener(MerchandiseDetailContainer container) {
    this.container = container;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    container.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}

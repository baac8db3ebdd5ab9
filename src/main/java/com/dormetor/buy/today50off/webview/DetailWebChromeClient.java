/*
 * Chrome client for the merchandise detail WebView. It drives the thin progress bar, sets the
 * toolbar title and removes the loading overlay once a page's title arrives or loading reaches
 * 100. On certain mobile hosts it also injects small scripts that set browser storage values.
 */
package com.dormetor.buy.today50off.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DetailWebChromeClient extends WebChromeClient {

  final MerchandiseDetailContainer container;

  DetailWebChromeClient(MerchandiseDetailContainer container) {
    this.container = container;
  }

  @Override public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // The thin bar is only updated while the full-screen loading overlay is hidden, so the two
    // never show progress at once; the bar disappears at 100.
    if (container.loadingLayout != null && !container.loadingLayout.isLoadingShowing()) {
      container.progressBar.setProgress(newProgress);
      container.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
    }
    String url = view.getUrl();
    if (newProgress == 100 && url != null) {
      String pageTitle = view.getTitle();
      container.updateTitle(pageTitle, url);
      container.hideLoadingForUrl(url);
    }
  }

  @Override public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    String url = view.getUrl();
    // A null url counts as non-detail, so the overlay is removed.
    container.hideLoadingForUrl(url);
    container.updateTitle(title, url);

    if (url != null) {
      String js;
      // The two host checks are separate ifs, not else-if, so each script is loaded as a
      // javascript: URL on its own match.
      if (url.contains("//m.intl.taobao.com")) {
        js = "javascript:window.sessionStorage.setItem(\"disableDownloadApp\",1);void(0);";
        view.loadUrl(js);
      }
      if (url.contains("m.taobao.com")) {
        js = "javascript:window.localStorage.closeDate=\"2438076066411\";void(0);";
        view.loadUrl(js);
      }
    }
  }

}

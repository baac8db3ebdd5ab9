/*
 * WebViewClient for the merchandise detail screen that feeds page events back into
 * MerchandiseDetailContainer. It shows the loading overlay for the first page and injects
 * page-tidying scripts when certain pages finish. It hands some click-tracking links to
 * AppLauncher.goTaobao. Load and SSL errors are turned into the overlay's error state, with text
 * describing the failure.
 */
package com.dormetor.buy.today50off.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormetor.buy.today50off.util.AppLauncher;
import com.dormetor.buy.today50off.util.AppUtils;

class DetailWebViewClient extends WebViewClient {

  final MerchandiseDetailContainer container;
  DetailWebViewClient(MerchandiseDetailContainer container) {
    this.container = container;
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    AppUtils.showLog("url: " + url);

    try {
      // The overlay is shown only while the history is still empty, that is for the first page;
      // later navigations rely on the progress bar. Exceptions from the list copy are logged, not
      // rethrown.
      WebBackForwardList webBackForwardList = container.webView.copyBackForwardList();
      if (webBackForwardList != null && webBackForwardList.getSize() < 1) {
        container.loadingLayout.showProcess();
      }
    } catch (Exception e) {
      AppUtils.showErrorLog("webview", e);
    }
  }

  @Override public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    if (url.contains("//h5.m.taobao.com")) {
      // The injected script checks every 200 ms for a ".native-entrance" element and hides it,
      // stopping the timer once it is found or after 10 s (1000*10 ms).
      String js = "javascript:var hideTipFunc=function(){var navEnter=document.querySelector(\".native-entrance\");if(navEnter){" +
          "navEnter.style.display=\"none\";clearInterval(navTimer);}else if(new Date().getTime()-sTime>1000*10)clearInterval(navTimer)};" +
          "var navTimer=setInterval(hideTipFunc, 200);" +
          "var sTime=new Date().getTime();void(0);";
      view.loadUrl(js);
    } else if (url.contains("//ai.m.taobao.com/search.html")) {
      Uri searchUri = Uri.parse(url);
      String q = searchUri.getQueryParameter("q");
      // Only an empty search query gets the input focused, 100 ms after load, so a search page
      // opened with q already set is left alone.
      if (TextUtils.isEmpty(q)) {
        String js = "javascript:setTimeout(function(){document.querySelector(\".input-search input\").focus();},100);void(0);";
        view.loadUrl(js);
      }
    }
  }

  @Override public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    if (resend != null) {
      // Resend the form.
      resend.sendToTarget();
    }
  }

  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    String viewUrl = view.getUrl();
    boolean result;
    // Interception needs all three conditions: a link containing "s.click.taobao.com", a current
    // page that is an album detail or event page, and goTaobao returning true. Otherwise default
    // loading applies.
    if (url != null && viewUrl != null && url.contains("s.click.taobao.com")
        && (viewUrl.contains("//ai.m.taobao.com/album/detail.htm") || viewUrl.contains("//temai.m.taobao.com/event"))
        && AppLauncher.goTaobao(container.getThis(), url)) {
      result = true;
    } else {
      result = super.shouldOverrideUrlLoading(view, url);
    }
    return result;
  }

  @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    String errorInfo = "加载失败 :" + failingUrl + "\n原因 :" + description;
    // Generic text is set first; onReceivedErrorForSubClass may then replace it with a shorter
    // message for connect, timeout and host-lookup errors.
    container.loadingLayout.showNetFailError();
    container.loadingLayout.updateErrorText(errorInfo);
    container.onReceivedErrorForSubClass(errorCode);
  }

  @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    AppUtils.showLog("SSL错误: " + error.toString());
    container.loadingLayout.showNetFailError();
    container.loadingLayout.updateErrorText("SSL错误: " + error.toString());
  }
}

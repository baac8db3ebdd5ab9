/*
 * Activity that shows a merchandise item or an external shopping link in a WebView. onCreate sets
 * up the toolbar, then handleIntent picks the start URL: either the purchase link of a serialized
 * Commodity extra, or the "url" query parameter of the intent data, which must pass a host check.
 * A failed check relaunches the app and closes this screen. Only after that are the progress bar
 * and loading overlay looked up and the WebView built, because the helper clients in this package
 * read webView, loadingLayout and progressBar directly. They also call back into updateTitle,
 * hideLoadingForUrl and onReceivedErrorForSubClass. Back navigation skips redirect pages in the
 * history.
 */
package com.dormetor.buy.today50off.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.ui.BaseActivity;
import com.dormetor.buy.today50off.ui.FeedbackActivity;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppLauncher;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.DeviceUuidProvider;
import com.dormetor.buy.today50off.util.JsBridge;
import com.dormetor.buy.today50off.util.ShareHelper;
import com.dormetor.buy.today50off.util.StringUtils;
import com.dormetor.buy.today50off.util.ToolbarHelper;
import com.dormetor.buy.today50off.widget.TodayLoadingLayout;

import java.util.HashMap;
import java.util.UUID;

public class MerchandiseDetailContainer extends BaseActivity {

  private final String logTag = "webview";
  /**
   * Package-private so DetailWebViewClient, DetailWebChromeClient and the click listeners can
   * reach it; null until initWebView runs.
   */
  WebView webView;

  private ActionBar actionBar;

  /**
   * Full-screen overlay with loading, error and retry states, which the helper clients also read.
   */
  TodayLoadingLayout loadingLayout;

  ProgressBar progressBar;

  /**
   * Start URL chosen by handleIntent; share falls back to it and the view action always uses it.
   */
  private String url;
  /**
   * Non-null when the screen was opened from an intent data link; goBackToHome uses this to decide
   * whether home must be launched.
   */
  private Uri uri;
  private String title;
  private Commodity commodity;
  /**
   * Set for data-link launches and never cleared, even if onNewIntent later brings a commodity; it
   * hides the feedback item.
   */
  private boolean fromExternalLink;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_merchandise_detail_container);
    Toolbar toolbar = ToolbarHelper.initToolbar(this);
    actionBar = getSupportActionBar();
    // Set before handleIntent, which may title the bar from the link's "title" parameter.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");
    }
    toolbar.setOnClickListener(new ScrollToTopListener(this));

    if (!handleIntent(getIntent())) {
      finish();
    } else {
      progressBar = (ProgressBar) findViewById(R.id.progress);
      loadingLayout = (TodayLoadingLayout) findViewById(R.id.loading_layout);
      loadingLayout.showProcess();
      loadingLayout.setRefreashClickListener(new ReloadClickListener(this));

      initWebView();
      loadUrl(url);
    }
  }

  private void loadUrl(String url) {
    if (webView != null) {
      // The app headers go only with this explicit load.
      webView.loadUrl(url, buildExtraHeaders());
    }
  }

  private HashMap<String, String> buildExtraHeaders() {
    HashMap<String, String> headers = new HashMap<>();
    UUID uuid = DeviceUuidProvider.get(this);
    // The UUID header is omitted when no device id is available; the other three headers are
    // always added, with the channel exactly as stored.
    if (uuid != null) {
      headers.put("TODAY50OFF-UUID", uuid.toString());
    }
    headers.put("TODAY50OFF-APP-NAME", "today50off");
    headers.put("TODAY50OFF-APP-PLATFORM", "android");
    String channel = AppUtils.getStringPref(this, "pref_channel");
    headers.put("TODAY50OFF-APP-CHANNEL", channel);
    return headers;
  }

  private boolean handleIntent(Intent intent) {
    boolean validUrl = true;

    commodity = (Commodity) intent.getSerializableExtra("merchandise");
    uri = intent.getData();

    // A commodity extra wins over intent data; the data link is read only when no commodity was
    // passed.
    if (commodity == null && uri != null) {
      url = uri.getQueryParameter("url");
      title = uri.getQueryParameter("title");
      if (!TextUtils.isEmpty(title)) {
        if (actionBar != null) {
          actionBar.setTitle(title);
        }
      }
      fromExternalLink = true;
    }

    // The host check applies only to links from intent data; a commodity's purchase link is taken
    // as is. isTrustedUrl is reached only after isValidUrl accepts the url.
    if (commodity == null && (!StringUtils.isValidUrl(url) || !isTrustedUrl(url))) {
      AppUtils.showLog("url is null or not valid");
      AppLauncher.launchApp(this);
      finish();
      validUrl = false;
    } else {
      if (commodity != null) {
        url = commodity.getPurchaseLink();
      }
    }

    return validUrl;
  }

  // 链接只打开本站和淘宝、天猫的页面
  private static boolean isTrustedUrl(String url) {
    return url.trim().toLowerCase().matches("https?://([a-z0-9-]+\\.)*(shop\\.example|taobao\\.com|tmall\\.com)([:/?#].*)?");
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView = (WebView) findViewById(R.id.webview);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setDownloadListener(createDownloadListener());

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setGeolocationEnabled(true);

    // Pages loaded from file URLs are denied cross-file and universal access on API 16 and above;
    // earlier versions keep the defaults.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN/*16*/) {
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    // The bridge is registered before any page loads, so page scripts can call it as
    // window.Today50Off.
    registerJsBridge();

    String ua = settings.getUserAgentString();
    // The app suffix is appended to the WebView's own agent: channel-version, version code and
    // device UUID, formatted into R.string.user_agent_webview. An empty default agent is replaced
    // entirely by AppUtils.getUserAgent().
    if (!TextUtils.isEmpty(ua)) {
      String channel = AppUtils.getStringPref(getApplicationContext(), "pref_channel");
      ua += " " + getString(R.string.user_agent_webview,
          channel + "-" + AppUtils.getApplicationVersionString(getApplicationContext()),
          AppUtils.getApplicationVersionCode(getApplicationContext()),
          DeviceUuidProvider.get(getApplicationContext()));
    } else {
      ua = AppUtils.getUserAgent();
    }
    AppUtils.showLog(logTag, ua);
    settings.setUserAgentString(ua);

    settings.setDomStorageEnabled(true);
    settings.setUseWideViewPort(false);
    settings.setAllowContentAccess(true);

    webView.setWebViewClient(new DetailWebViewClient(this));
    webView.setWebChromeClient(new DetailWebChromeClient(this));
  }

  void updateTitle(String title, String url) {
    String resolvePageTitle = resolveTitle(title, url);
    if (resolvePageTitle != null && actionBar != null) {
      actionBar.setTitle(resolvePageTitle);
    }
  }

  // 根据页面标题和地址得出工具栏标题，无合适标题时返回 null
  private String resolveTitle(String pageTitle, String pageUrl) {
    String resolvePageTitle = null;
    if (pageUrl != null && pageUrl.contains("//ai.m.taobao.com/search.html")) {
      resolvePageTitle = "搜索";
    } else if (pageTitle != null && title != null && pageTitle.equals("爱淘宝")) {
      resolvePageTitle = title;
    } else if (pageTitle != null && !pageTitle.contains("爱淘宝") && !pageTitle.contains("://") && !pageTitle.contains("s.click")) {
      resolvePageTitle = pageTitle.replaceFirst("\\s*-\\s*(?:天猫|淘宝).+$", "").replaceFirst("^手机天猫", "天猫");
    }
    return resolvePageTitle;
  }

  final void hideLoadingForUrl(String url) {
    // The overlay stays up over detail and click-redirect URLs, so intermediate redirect pages are
    // not shown; any other URL removes it.
    if (loadingLayout.isLoadingShowing() && !isDetailUrl(url)) {
      loadingLayout.removeProcess();
    }
  }

  @SuppressLint("AddJavascriptInterface")
  private void registerJsBridge() {

    if (webView != null) {
      JsBridge jsBridge = new JsBridge(this);
      webView.addJavascriptInterface(jsBridge, "Today50Off");
    }
  }

  public void onReceivedErrorForSubClass(int errorCode) {
    // Only connect, timeout and host-lookup failures get specific text; other codes keep the
    // generic text DetailWebViewClient set just before.
    if (WebViewClient.ERROR_CONNECT == errorCode || WebViewClient.ERROR_TIMEOUT == errorCode
        || WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
      if (WebViewClient.ERROR_TIMEOUT == errorCode) {
        loadingLayout.updateErrorText("网络连接超时");
      }
      if (WebViewClient.ERROR_CONNECT == errorCode) {
        loadingLayout.updateErrorText("连接服务器失败了");
      }
      if (WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
        loadingLayout.updateErrorText("域名解析出错了: " + webView.getUrl());
      }
    }
  }

  private DownloadListener createDownloadListener() {
    return new DetailDownloadListener(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_merchandise_detail_container, menu);
    MenuItem itemFeedback = menu.findItem(R.id.action_feedback);
    // Feedback needs a commodity id, which data-link launches do not have.
    if (fromExternalLink) {
      itemFeedback.setVisible(false);
    }
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    int id = item.getItemId();

    if (id == android.R.id.home) {
      goBackToHome();
      result = true;
    } else if (id == R.id.action_share) {
      // Shares the page currently shown when the WebView has a URL, else the start URL. A
      // commodity instead shares its title plus a link built from its seller and item number.
      String realUrl = url;
      if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
        realUrl = webView.getUrl();
      }
      String content;
      if (commodity != null) {
        content = commodity.getTitle()
            + " http://shop.example/cps/merchandise/public/item/"
            + commodity.getSeller()
            + "/"
            + commodity.getCommodityItemNo();
      } else {
        content = realUrl;
      }
      ShareHelper.share(MerchandiseDetailContainer.this, content, "分享商品");
      result = true;
    } else if (id == R.id.action_feedback && commodity != null) {

      // Reached only with a commodity; without one this item falls through to the default
      // handling.
      Intent intent = new Intent(this, FeedbackActivity.class);
      intent.putExtra("id", commodity.getCommodityId());
      startActivity(intent);
      result = true;
    } else if (id == R.id.action_view) {
      // Opens the start URL in an outside viewer, not the current page.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      result = true;
    } else if (id == R.id.action_refresh && webView != null) {
      // Stopping first cancels a load in progress before the reload; the overlay stays until the
      // page reports a title or 100 progress.
      webView.stopLoading();
      webView.reload();
      loadingLayout.showProcess();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override public void onBackPressed() {
    if (webView != null && webView.canGoBack()) {
      WebBackForwardList webBackForwardList = webView.copyBackForwardList();
      int index = webBackForwardList.getCurrentIndex();
      // Example: history [list, redirect, item] at index 2 has a redirect before it, so
      // goBackOrForward(-2) returns to list. History [redirect, item] at index 1 has nothing
      // before the redirect, so the screen is left through goBackToHome.
      if (index > 0) {
        String historyUrl = webBackForwardList.getItemAtIndex(index - 1).getUrl();
        // 上一页是详情跳转页或来往页面时跳过它
        if (isDetailUrl(historyUrl) || historyUrl.contains("m.laiwang.com")) {
          if (index > 1) {
            webView.goBackOrForward(-2);
          } else {
            goBackToHome();
          }
        } else {
          webView.goBack();
        }
      } else {
        webView.goBack();
      }
    } else {
      goBackToHome();
    }
  }

  private boolean isDetailUrl(String historyUrl) {
    return historyUrl != null && (historyUrl.contains("//ai.m.taobao.com/auction/edetail")
     || historyUrl.contains("//ai.m.taobao.com/detail")
     || historyUrl.contains("//ai.taobao.com/detail")
     || historyUrl.contains("//s.click.taobao.com")
     || historyUrl.contains("//ai.taobao.com/auction/edetail"));
  }

  private void goBackToHome() {
    // When the screen was opened from a data link and HomeActivity is not running, home is started
    // single-top and this screen finishes; otherwise normal back handling applies.
    if (uri != null && !HomeActivity.running) {
      AppLauncher.goSingleTopIntent(this, HomeActivity.class);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    AppUtils.showLog("onNewIntent");
    super.onNewIntent(intent);
    // A rejected intent has already relaunched the app and finished this screen inside
    // handleIntent.
    if (handleIntent(intent)) {
      loadUrl(url);
    }
  }

  @Override protected void onDestroy() {
    // The WebView is detached from loadingLayout and emptied before destroy. The null checks cover
    // a screen finished in onCreate before either view was set.
    if (loadingLayout != null && webView != null) {
      loadingLayout.removeView(webView);
      webView.removeAllViews();
      webView.destroy();
    }
    super.onDestroy();
  }

}

/*
 * Tests the detail web screen, MerchandiseDetailContainer, under Robolectric, reached from Home
 * either by picking a commodity or by a menu item that starts a webview link. open sets up Home,
 * lets it start the detail screen, builds that screen from the intent Home started, and keeps the
 * screen, its WebView and the WebView's shadow in fields for the test to use. The tests then act
 * through that shadow: they push history entries, call the WebView and chrome clients, click menu
 * items and press back. Each check reads the loaded url, the action bar title, or the next intent
 * the screen started. Every test must call open before it touches detail, web or shadow.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.ui.*;
import com.dormetor.buy.today50off.util.*;
import com.dormetor.buy.today50off.webview.MerchandiseDetailContainer;
import com.dormetor.buy.today50off.widget.TodayLoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The url the action_taobao menu item loads; in the history tests it is the entry that back
     * navigation stops at.
     */
    private static final String LINK = "https://h5.m.taobao.com/awp/mtb/mtb.htm";
    /**
     * Kept as a controller, not an activity, so that a test can destroy Home later and take the
     * detail screen's other back path.
     */
    private ActivityController<HomeActivity> home;
    private MerchandiseDetailContainer detail;
    private WebView web;
    private ShadowWebView shadow;

    /** Opens the detail screen from Home, with a commodity or by a menu's webview link. */
    private void open(Commodity commodity, int menuId) throws Exception {
        AppRun.startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        if (commodity != null) {
            home.get().onFragmentInteraction(commodity);
        } else {
            shadowOf(home.get()).clickMenuItem(menuId);
        }
        // The detail screen is built from the intent Home really started, so it gets whatever
        // extras or data Home put there and not ones made up by the test.
        detail = Robolectric.buildActivity(MerchandiseDetailContainer.class, next(home.get())).setup().get();
        web = (WebView) detail.findViewById(R.id.webview);
        shadow = shadowOf(web);
    }

    private static Intent next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call gets the next one and
        // null once none are left; the check after back relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the detail screen by a webview link: the url it loads and its title. */
    static String opened(Intent link) {
        // Package-level and static so other tests can open a link without going through Home; the
        // result is the loaded url and the title, joined by one space.
        MerchandiseDetailContainer detail = Robolectric.buildActivity(MerchandiseDetailContainer.class, link).setup().get();
        return shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl() + " " + detail.getSupportActionBar().getTitle();
    }

    private String title() {
        // String.valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(detail.getSupportActionBar().getTitle());
    }

    @Test
    public void commodityLoadsPurchaseLinkWithHeadersUaBridgeAndMenu() throws Exception {
        Commodity c = new Commodity();
        c.setCommodityId("new-001");
        c.setCommodityItemNo("5001");
        c.setSeller("tmall");
        c.setTitle("好物");
        c.setPurchaseLink("http://shop.example/item/new-001");
        // The menu id is ignored here because the commodity is not null.
        open(c, 0);
        assertEquals(c.getPurchaseLink(), shadow.getLastLoadedUrl());
        String uuid = DeviceUuidProvider.get(detail).toString();
        // A TreeMap sorts the headers by key, so the string comparison does not depend on the
        // order of the header map.
        assertEquals("{TODAY50OFF-APP-CHANNEL=official, TODAY50OFF-APP-NAME=today50off, TODAY50OFF-APP-PLATFORM=android, "
                + "TODAY50OFF-UUID=" + uuid + "}", new TreeMap<>(shadow.getLastAdditionalHttpHeaders()).toString());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Today50Off/official-1.0.0 (code 1; uuid " + uuid + ")"));
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("Today50Off");
        assertEquals(1, bridge.getVersion());
        assertEquals("official", bridge.getChannel());
        bridge.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share text is the title followed by a link built from the seller and the item
        // number, "tmall" and "5001", and not the purchase link. The shared intent sits inside a
        // chooser, under EXTRA_INTENT.
        assertEquals("好物 http://shop.example/cps/merchandise/public/item/tmall/5001",
                next(detail).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(detail).clickMenuItem(R.id.action_feedback);
        assertEquals("new-001", next(detail).getStringExtra("id"));
        shadowOf(detail).clickMenuItem(R.id.action_view);
        assertEquals(c.getPurchaseLink(), next(detail).getDataString());
        shadowOf(detail).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the page rather than loading the url again, so this counter goes to 1.
        assertEquals(1, shadow.getReloadInvocations());
        // The download listener hands the file url to another app as a view intent instead of
        // downloading it.
        shadow.getDownloadListener().onDownloadStart("http://shop.example/a.apk", "ua", null, "", 1);
        assertEquals("http://shop.example/a.apk", next(detail).getDataString());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // While Home is still alive, back only finishes the screen and starts nothing.
        assertNull(next(detail));
    }

    @Test
    public void linkBackSkipsRedirectsToHomeAndBadLinkLaunchesApp() throws Exception {
        open(null, R.id.action_taobao);
        assertEquals(LINK, shadow.getLastLoadedUrl());
        assertEquals("我的淘宝", title());
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        // With no commodity there is nothing to report, so the feedback item is hidden.
        assertFalse(menu.findItem(R.id.action_feedback).isVisible());
        // The history runs: detail page, LINK, a click redirect, then the item page. One back
        // press should pass over the redirect and land on LINK.
        shadow.pushEntryToHistory("https://ai.taobao.com/detail?id=1");
        shadow.pushEntryToHistory(LINK);
        shadow.pushEntryToHistory("https://s.click.taobao.com/t?e=1");
        shadow.pushEntryToHistory("https://detail.m.tmall.com/item.htm?id=1");
        detail.onBackPressed();
        assertEquals(LINK, web.getUrl());
        assertFalse(detail.isFinishing());
        // Destroying Home leaves nothing below the detail screen, so the next back press must
        // start Home itself.
        home.pause().stop().destroy();
        detail.onBackPressed();
        assertEquals(HomeActivity.class.getName(), next(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // a link that is no http url, or whose host is neither the shop's nor Taobao's, launches the app
        for (String url : new String[]{"ftp%3A%2F%2Fx", "https%3A%2F%2Fother.example%2Fp"}) {
            // The url query value is percent-encoded, the same way Home builds its links.
            Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("today50off://webview?url=" + url + "&title=t"));
            MerchandiseDetailContainer broken = Robolectric.buildActivity(MerchandiseDetailContainer.class, bad).setup().get();
            assertTrue(broken.isFinishing());
            assertEquals(SplashActivity.class.getName(), next(broken).getComponent().getClassName());
        }
    }

    @Test
    public void titlesErrorsAndTaobaoLinks() throws Exception {
        open(null, R.id.action_taobao);
        WebChromeClient chrome = shadow.getWebChromeClient();
        TodayLoadingLayout loading = (TodayLoadingLayout) detail.findViewById(R.id.loading_layout);
        shadow.pushEntryToHistory("https://ai.m.taobao.com/detail?id=3");
        chrome.onReceivedTitle(web, "爱淘宝");
        // On this host the received title is ignored and the menu's fixed title stays; the loading
        // view stays up as well.
        assertEquals("我的淘宝", title());
        assertTrue(loading.isLoadingShowing());
        shadow.pushEntryToHistory("https://detail.m.tmall.com/item.htm?id=3");
        chrome.onReceivedTitle(web, "好物 - 淘宝网");
        // The text from " - " onward is cut off the page title, and the loading view is hidden.
        assertEquals("好物", title());
        assertFalse(loading.isLoadingShowing());
        shadow.pushEntryToHistory("https://ai.m.taobao.com/search.html?q=x");
        // A search page gets its title when progress reaches 100, not from the page title.
        chrome.onProgressChanged(web, 100);
        assertEquals("搜索", title());
        // A fresh WebView has no url yet, so the received title is used as it is.
        chrome.onReceivedTitle(new WebView(detail), "无地址"); // a title before the view has its url
        assertEquals("无地址", title());

        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", LINK);
        assertTrue(loading.isErrorShowing());
        View error = loading.getNoDataView();
        assertEquals("网络连接超时", ((TextView) error.findViewById(R.id.load_layout_error_text)).getText().toString());
        // Retry hides the error view and reloads; the count is 1 because this test's shadow has
        // seen no other reload.
        error.findViewById(R.id.load_layout_refreash_btn).performClick();
        assertFalse(loading.isErrorShowing());
        assertEquals(1, shadow.getReloadInvocations());

        String click = "https://s.click.taobao.com/t?e=2";
        shadow.pushEntryToHistory("https://temai.m.taobao.com/event123.htm");
        // With no app that can take the click link, it stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, click));
        ResolveInfo taobao = new ResolveInfo();
        taobao.activityInfo = new ActivityInfo();
        taobao.activityInfo.packageName = "com.taobao.taobao";
        taobao.activityInfo.name = "com.taobao.B";
        // The view intent is registered for the named package only, so the package manager
        // resolves the exact intent the client builds.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(click)).setPackage("com.taobao.taobao"), taobao);
        assertTrue(client.shouldOverrideUrlLoading(web, click));
        assertEquals("com.taobao.taobao", next(detail).getPackage());
    }
}

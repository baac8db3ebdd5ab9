/*
 * Robolectric tests of the commodity list and the home screen around it: paging, pull to refresh,
 * error views, the go-top button, and the carousel header. The static helpers are shared with
 * ActivityListTest and reach into private framework fields by reflection where Robolectric gives
 * no hook. Most tests open the home screen through HomeTest and wait with AppRun.await for the
 * server's rows to arrive.
 */
package com.dormetor.buy.today50off;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
import static com.dormetor.buy.today50off.fragment.CommodityListFragment.newInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetor.buy.today50off.fragment.CommodityListFragment;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.HttpClients;
import com.dormetor.buy.today50off.widget.LoadMoreFooterLayout;
import com.dormetor.buy.today50off.widget.TodayLoadingLayout;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads a private field by reflection, for example a listener that the framework offers no
     * getter for.
     */
    static Object field(Class<?> type, String name, Object of) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Scrolls to the row, then tells the list's scroll listener the new state, as ListView does. */
    static void scroll(ListView list, int row, int state) throws Exception {
        list.setSelection(row);
        // idle(0) runs the layout that setSelection posted, so the listener sees the new first
        // visible row.
        idle(0);
        ((AbsListView.OnScrollListener) field(AbsListView.class, "mOnScrollListener", list)).onScrollStateChanged(list, state);
    }

    /** The fragment in an activity of its own; waits for its error view and returns that view's text. */
    static String errorOf(Fragment fragment) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TodayLoadingLayout loading = (TodayLoadingLayout) fragment.getView().findViewById(R.id.loading_layout);
        AppRun.await(loading::isErrorShowing);
        return ((TextView) loading.getNoDataView().findViewById(R.id.load_layout_error_text)).getText().toString();
    }

    /** Whether a visible view with a background is drawn over the view (after it or a parent, in a parent). */
    static boolean covered(View view) {
        // A view is covered if a later sibling of it, or of any ancestor, is shown and has a
        // background, because later children draw on top. Example: a list in a frame whose next
        // child is a visible error view counts as covered.
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).isShown() && parent.getChildAt(i).getBackground() != null) return true;
            }
        }
        return false;
    }

    static void retry(Fragment fragment) {
        fragment.getView().findViewById(R.id.load_layout_refreash_btn).performClick();
    }

    /**
     * The HTTP client is shared by the whole app, so a null host removes the proxy and every test
     * that sets one resets it in a finally block.
     */
    static void proxy(String host, int port) {
        if (host == null) {
            HttpClients.getAsyncInstence().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        } else {
            HttpClients.getAsyncInstence().setProxy(host, port);
        }
    }

    @Test
    public void pagesAppendUntilShortPageRefreshRestartsRowOpensDetail() throws Exception {
        AppRun.startServer();
        HomeActivity home = HomeTest.open();
        CommodityListFragment fragment = (CommodityListFragment) HomeTest.page(home, 0);
        ListView list = HomeTest.list(fragment);
        // 27 rows means 26 commodities plus the load-more footer at position 26, which is fetched
        // next.
        AppRun.await(() -> list.getCount() == 27);
        assertFalse(covered(list));
        LoadMoreFooterLayout footer = (LoadMoreFooterLayout) list.getAdapter().getView(26, null, list);
        // Going idle near the end loads the next page. Four more items bring the count to 31, with
        // new-027 first among them.
        scroll(list, 25, SCROLL_STATE_IDLE);
        AppRun.await(() -> list.getCount() == 31);
        assertEquals("new-027", ((Commodity) list.getItemAtPosition(26)).getCommodityId());
        assertEquals(View.VISIBLE, footer.getChildAt(footer.getChildCount() - 1).getVisibility());
        scroll(list, 29, SCROLL_STATE_IDLE);
        // The short page ended paging, so reaching the end again starts no loading.
        assertFalse(footer.isShowLoading());

        // Started services are cleared so the next started service is the one the refresh starts.
        shadowOf(home.getApplication()).clearStartedServices();
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener",
                fragment.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // Refresh replaces the rows instead of appending to them, so the count goes back to 27,
        // starting at new-001.
        AppRun.await(() -> list.getCount() == 27);
        assertEquals("new-001", ((Commodity) list.getItemAtPosition(0)).getCommodityId());
        // Refreshing also starts a service whose action ends in CAROUSEL.
        assertTrue(shadowOf(home.getApplication()).getNextStartedService().getAction().endsWith("CAROUSEL"));

        // Position 2 is new-003, which the detail screen receives as the serializable extra
        // merchandise.
        list.performItemClick(null, 2, 2);
        assertEquals("new-003", ((Commodity) shadowOf(home).getNextStartedActivity().getSerializableExtra("merchandise")).getCommodityId());
    }

    @Test
    public void errorViewsAndRetry() throws Exception {
        AppRun.startServer();
        // Each tag makes the server answer in a different way, so each error text shows up.
        assertEquals("暂时没有数据", errorOf(newInstance("无此标签")));
        assertEquals("数据出错了，请稍后再试", errorOf(newInstance("活动")));
        assertEquals("服务器开小差了，请稍后再试", errorOf(newInstance("数码/2")));
        // no answer: a proxy whose accept queue is full, so connecting to it times out
        CommodityListFragment fragment = newInstance("数码");
        // The backlog of 1 plus the two sockets already queued fill the accept queue of a server
        // that never accepts, so the next connection waits until it times out.
        try (ServerSocket silent = new ServerSocket(0, 1); Socket a = new Socket(); Socket b = new Socket()) {
            a.connect(new InetSocketAddress("localhost", silent.getLocalPort()));
            b.connect(new InetSocketAddress("localhost", silent.getLocalPort()));
            proxy("localhost", silent.getLocalPort());
            assertEquals("哎呀，网络连接超时了，请稍后再试试吧", errorOf(fragment));
        } finally {
            proxy(null, 0);
        }
        // The proxy is gone by now, so retry loads the normal 27 rows and the error view no longer
        // covers the list.
        retry(fragment);
        AppRun.await(() -> HomeTest.list(fragment).getCount() == 27);
        assertFalse(covered(HomeTest.list(fragment)));
    }

    @Test
    public void goTopOnlyAfterScrollingBackUp() throws Exception {
        AppRun.startServer();
        HomeActivity home = HomeTest.open();
        ListView list = HomeTest.list(HomeTest.page(home, 0));
        View goTop = home.findViewById(R.id.btn_go_top);
        // Scrolling down from row 12 to 16 keeps the button hidden.
        scroll(list, 12, SCROLL_STATE_TOUCH_SCROLL);
        scroll(list, 16, SCROLL_STATE_IDLE);
        assertEquals(View.GONE, goTop.getVisibility());
        // Scrolling back up, from 16 to 8, shows it. A click returns the list to row 0 and hides
        // it again; idle(0) runs the scroll the click posted.
        scroll(list, 16, SCROLL_STATE_TOUCH_SCROLL);
        scroll(list, 8, SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, goTop.getVisibility());
        goTop.performClick();
        idle(0);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.GONE, goTop.getVisibility());
    }

    static View header(HomeActivity home) throws Exception {
        ListView list = HomeTest.list(HomeTest.page(home, 0));
        // The header is built through the adapter at position 0; null means the list has no header
        // yet.
        return list.getHeaderViewsCount() == 0 ? null : list.getAdapter().getView(0, null, list);
    }

    /** The highlighted dot is the one drawn larger. */
    static int dotColor(View dot) {
        // Reads the colour of pixel (8, 8) in the dot's bitmap.
        return ((BitmapDrawable) dot.getBackground()).getBitmap().getPixel(8, 8);
    }

    static int litDot(View header) {
        ViewGroup dots = (ViewGroup) header.findViewById(R.id.carousel_indicator);
        int lit = dots.getChildCount() - 1;
        while (lit > 0 && dots.getChildAt(lit).getLayoutParams().width <= dots.getChildAt(0).getLayoutParams().width) lit--;
        return lit;
    }

    /** The frames the system draws while a page slides in (Robolectric draws none): the pager goes idle. */
    static void settle(ViewPager pager) {
        idle(1000);
        pager.computeScroll();
        pager.computeScroll();
    }

    static void touch(View view, int action, float x) {
        // A single-pointer event at y = 10 with no meta state, timed now.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void carouselRefreshThenDotsAutoAdvanceDragPauseAndTap() throws Exception {
        AppRun.startServer();
        HomeActivity first = HomeTest.open();
        // With no carousel data stored yet, the list has no header.
        assertEquals(null, header(first));
        ActionService.startActionCarousel(first);
        AppRun.runStartedServices();
        // the list's view is made again when its page comes back (the pager drops pages two away)
        AppRun.await(() -> {
            HomeTest.pager(first).setCurrentItem(3, false);
            HomeTest.pager(first).setCurrentItem(0, false);
            return header(first);
        });
        assertTrue(AppUtils.getStringPref(first, "pref_carousel").contains("轮播活动 3"));

        // A fresh home screen builds its header from the carousel data saved in preferences.
        HomeActivity home = HomeTest.open();
        View header = header(home);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.carousel_indicator)).getChildCount());
        ViewPager pager = (ViewPager) header.findViewById(R.id.carousel_viewpager);
        // 300 % 3 = 0, so the pager starts on the first activity and the first dot is lit.
        assertEquals(300, pager.getCurrentItem());
        assertEquals(0, litDot(header));
        ViewGroup dots = (ViewGroup) header.findViewById(R.id.carousel_indicator);
        int page = ((ColorDrawable) pager.getChildAt(0).getBackground()).getColor();
        int lit = dotColor(dots.getChildAt(0)), other = dotColor(dots.getChildAt(1));
        // both dots show on the red page, the lit one apart from the other
        assertEquals(3, new HashSet<>(Arrays.asList(page, lit, other)).size());
        // Each 5 s of idle advances the carousel one page, moving the lit dot 0 to 1 and then to 2
        // at position 302.
        idle(5000);
        assertEquals(1, litDot(header));
        settle(pager);
        idle(5000);
        assertEquals(302, pager.getCurrentItem());
        assertEquals(2, litDot(header));
        settle(pager);

        View swipe = home.findViewById(R.id.swipe_refresh_layout);
        // Dragging the pager disables pull to refresh, so the vertical refresh does not take over
        // the horizontal gesture.
        touch(pager, MotionEvent.ACTION_DOWN, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 150);
        touch(pager, MotionEvent.ACTION_MOVE, 100);
        assertFalse(swipe.isEnabled());
        // While the finger is still down, 6 s pass without the carousel advancing.
        idle(6000);
        assertEquals(302, pager.getCurrentItem());
        // Lifting the finger enables refresh again.
        touch(pager, MotionEvent.ACTION_UP, 100);
        assertTrue(swipe.isEnabled());

        String title = "轮播活动 3";
        // The pager holds neighbouring pages as children too, so the page is found by its title
        // and then clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i)).getText().toString().equals(title)) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals("http://shop.example/cps/topic/903?from=app&day=sun 轮播活动 3",
                DetailTest.opened(shadowOf(home).getNextStartedActivity()));
    }
}

/*
 * Tests the activity list page on the home screen: rows loaded from StandInServer, a tapped row
 * opening its link, and the error texts for bad data, a server failure and no network, followed by
 * a working retry. The error helpers come from CommodityListTest.
 */
package com.dormetor.buy.today50off;

import static com.dormetor.buy.today50off.CommodityListTest.errorOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dormetor.buy.today50off.fragment.ActivityListFragment;
import com.dormetor.buy.today50off.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

    @Test
    public void rowsFromServerAndRowTapOpensItsLink() throws Exception {
        AppRun.startServer();
        HomeActivity home = HomeTest.open();
        ListView list = HomeTest.list(HomeTest.page(home, 1));
        // Four rows arrive from the server, and no other view with a background is drawn over
        // them.
        assertEquals(4, list.getCount());
        assertFalse(CommodityListTest.covered(list));
        // Position 1 is the second row, whose link and title must reach the detail screen.
        list.performItemClick(null, 1, 1);
        assertEquals("http://shop.example/cps/topic/902?from=app&day=sat 限时活动 2",
                DetailTest.opened(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void errorViewsAndRetry() throws Exception {
        AppRun.startServer();
        // Each tag makes the server answer differently, so each error text shows up.
        assertEquals("数据出错了，请稍后再试", errorOf(ActivityListFragment.newInstance("新进")));
        assertEquals("服务器开小差了，请稍后再试", errorOf(ActivityListFragment.newInstance("活动/2")));
        // no network: no host name resolves
        ActivityListFragment fragment = ActivityListFragment.newInstance("活动");
        try {
            // Routing through an unresolvable host makes every request fail as if offline. The
            // finally block removes the proxy from the shared HTTP client so later requests
            // connect again.
            CommodityListTest.proxy("offline.invalid", 80);
            assertEquals("网络不给力，请检查网络设置", errorOf(fragment));
        } finally {
            CommodityListTest.proxy(null, 0);
        }
        // With the proxy gone, retry loads the same four rows.
        CommodityListTest.retry(fragment);
        AppRun.await(() -> HomeTest.list(fragment).getCount() == 4);
    }
}

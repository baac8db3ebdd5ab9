/*
 * Follows a cold start: SplashActivity gets the server's data, stores the tags and carousel prefs,
 * starts HomeActivity and finishes. Home then shows that data, with the fifth tab and the first
 * list row coming from the server.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.ui.SplashActivity;
import com.dormetor.buy.today50off.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchStoresServerDataAndShowsFirstPage() throws Exception {
        AppRun.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = AppRun.launchHome(splash);
        // peekNextStartedActivity reads the intent without removing it, so it is still there after
        // AppRun.launchHome has used the splash screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppUtils.getStringPref(home, "pref_tags").contains("数码"));
        assertTrue(AppUtils.getStringPref(home, "pref_carousel").contains("轮播活动 1"));

        LinearLayout strip = (LinearLayout) ((PagerSlidingTabStrip) home.findViewById(R.id.tabs)).getChildAt(0);
        // Index 4 is the fifth tab view in the strip's first child.
        assertEquals("数码", ((TextView) strip.getChildAt(4)).getText().toString());
        ListView list = AppRun.listWithRows(() -> home.findViewById(R.id.pager));
        // Header views come before the commodity rows, so the first commodity is at the index
        // equal to the header count.
        Commodity first = (Commodity) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("new-001", first.getCommodityId());
    }
}

/*
 * Tests HomeActivity's category tabs and pager. The static helpers reach the strip's row of tab
 * views, the pager, its pages by index, and a page's list once it has rows. tags writes the
 * pref_tags JSON that Home builds its tabs from, so it has to run before the activity is built.
 * The first test replaces the tabs with tags fetched by ActionService. The second checks tag
 * filtering, the toolbar tap, page restore after recreate, the menu links and the double back
 * press to exit.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetor.buy.today50off.fragment.ActivityListFragment;
import com.dormetor.buy.today50off.fragment.CommodityListFragment;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static ViewGroup tabs(HomeActivity home) {
        // The strip keeps its tab views inside its first child, so the tab count is that child's
        // child count.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
    }

    static ViewPager pager(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.pager);
    }

    static Fragment page(HomeActivity home, int i) {
        return ((FragmentPagerAdapter) pager(home).getAdapter()).getItem(i);
    }

    static ListView list(Fragment page) throws Exception {
        // Waits, through AppRun, until the page's view holds a list that has rows.
        return AppRun.listWithRows(page::getView);
    }

    static void tags(String json) {
        // This is the same pref the server's tags are stored in; Home reads it when it builds its
        // tabs.
        AppUtils.setStringPref(RuntimeEnvironment.getApplication(), "pref_tags", json);
    }

    @Test
    public void changedTagsReplaceTheTabs() throws Exception {
        AppRun.startServer();
        HomeActivity home = open();
        // Before any tags arrive there is one tab for each entry in Categories.categories.
        assertEquals(Categories.categories.length, tabs(home).getChildCount());
        // Page 4 is selected first, so the test can check that after the tag change the fragment
        // shown there belongs to the new tag list.
        pager(home).setCurrentItem(4);
        ActionService.startActionGetTags(home);
        AppRun.runStartedServices();
        AppRun.await(() -> tabs(home).getChildCount() == 5);
        assertEquals("数码", ((TextView) tabs(home).getChildAt(4)).getText().toString());
        // the page shown at 4 is now 数码's, not the 居家 page built before
        Fragment shown = home.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommodityListFragment && f.getUserVisibleHint() && !f.isDetached()).findFirst().get();
        assertEquals("数码", shown.getArguments().getString("tag"));
        assertTrue(AppUtils.getStringPref(home, "pref_tags").contains("数码"));
    }

    @Test
    public void tabsToolbarTapRecreationMenuAndBack() throws Exception {
        AppRun.startServer();
        // The empty tag is dropped, so these four entries make 3 tabs. The last entry gets an
        // ActivityListFragment page and the others get CommodityListFragment pages.
        tags("{\"tags\": [\"新进\", \"数码\", \"\", \"活动\"]}");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(3, tabs(home).getChildCount());
        assertTrue(page(home, 1) instanceof CommodityListFragment);
        assertTrue(page(home, 2) instanceof ActivityListFragment);
        // the toolbar tap takes only the current list to its top
        pager(home).setCurrentItem(1);
        ListView news = list(page(home, 0));
        ListView digital = list(page(home, 1));
        news.setSelection(10);
        digital.setSelection(10);
        // The main looper is idled before and after the tap, so both selections and the tap's
        // scroll are done before the positions are read.
        CommodityListTest.idle(0);
        home.findViewById(R.id.toolbar).performClick();
        CommodityListTest.idle(0);
        assertEquals(10, news.getFirstVisiblePosition());
        assertEquals(0, digital.getFirstVisiblePosition());

        pager(home).setCurrentItem(2);
        // After recreate, Home must come back on page 2 and not on the first page.
        controller.recreate();
        home = controller.get();
        assertEquals(2, pager(home).getCurrentItem());
        shadowOf(home).clickMenuItem(R.id.action_about);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("AboutActivity"));
        shadowOf(home).clickMenuItem(R.id.action_search);
        // The search link carries a percent-encoded http url, with the title after it.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().matches("today50off://webview\\?url=http%3A%2F%2F.+&title=搜索"));
        shadowOf(home).clickMenuItem(R.id.action_taobao);
        // Here the title comes before the percent-encoded https url.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("today50off://webview?title=我的淘宝&url=https%3A"));

        home.onBackPressed();
        // The first back press only shows the exit hint.
        assertEquals("再按一次 退出应用", ShadowToast.getTextOfLatestToast());
        // The 2100 ms wait runs past the exit window, so the next press only shows the hint again.
        // The third press comes within the window and finishes the activity.
        CommodityListTest.idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}

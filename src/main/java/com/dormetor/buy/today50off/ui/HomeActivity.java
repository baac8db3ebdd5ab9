/*
 * Main screen: a ViewPager of category tabs under a tab strip, built from a saved tags JSON
 * preference or the default category list. It subscribes to the event bus, so a JSON string posted
 * later replaces the tabs, and it registers a broadcast receiver for incoming messages. On create
 * it also triggers an update check, a crash-log upload and an active-user ping. Back must be
 * pressed twice within two seconds to leave, and a toolbar tap posts the current tab title.
 */
package com.dormetor.buy.today50off.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.dormetor.buy.today50off.CrashHandler;
import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppLauncher;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.UpdateChecker;
import com.dormetor.buy.today50off.webview.MerchandiseDetailContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeActivity extends BaseActivity {

    /**
     * True between onResume and onPause; static, so it is shared across all instances.
     */
    public static boolean resumed = false;
    /**
     * True from the end of onCreate until onDestroy.
     */
    public static boolean running = false;

    HomeFragmentAdapter pagerAdapter;
    ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new ToolbarClickListener(this));

        // Restores the tab index saved in onSaveInstanceState; 0 on a fresh start.
        int currentPage = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_POSITION);

        viewPager = (ViewPager) findViewById(R.id.pager);
        String[] tags = parseTags(AppUtils.getStringPref(this, "pref_tags"));
        // parseTags returns null for an empty preference, bad JSON or an empty array; in that case
        // the adapter falls back to the default categories.
        if (tags != null) {
            pagerAdapter = new HomeFragmentAdapter(this, getFragmentManager(), tags);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter = new HomeFragmentAdapter(this, getFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
        // The saved index is applied only if it still fits the tab count, because the tag list may
        // differ; index 0 needs no call since the pager starts there.
        if (currentPage > 0 && currentPage < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentPage);
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextAppearance(R.style.text_pst);
        tabStrip.setViewPager(viewPager);

        // Paired with unregister in onDestroy; updateTags then receives String events posted on
        // the default bus.
        EventBus.getDefault().register(this);

        UpdateChecker.checkNewVersion(this);

        CrashHandler.uploadExceptionToServer(this);

        registerMessageReceiver();

        ActionService.startActionDAU(this);

        running = true;
    }

    @Override
    protected void onDestroy() {
        running = false;
        EventBus.getDefault().unregister(this);
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * Receives String events with the default tag. JSON that yields no tags leaves the current
     * tabs untouched; otherwise the adapter rebuilds its pages and the strip redraws its tabs.
     */
    @Subscriber
    private void updateTags(String json) {
        AppUtils.showLog("updateTags");
        String[] tags = parseTags(json);
        if (tags != null) {
            pagerAdapter.replaceAll(tags);
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Expects an object whose "tags" field is an array: {"tags":["A","B"]} gives ["A","B"]. Any
     * parse error is logged and the method returns null.
     */
    private String[] parseTags(String json) {
        String[] tags = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray objs = new JSONObject(json).getJSONArray("tags");
                int len = objs.length();
                if (len > 0) {
                    tags = new String[len];
                    for (int i = 0; i < len; i++) {
                        tags[i] = objs.getString(i);
                    }
                }
            } catch (Exception e) {
                AppUtils.showErrorLog(e);
            }
        }
        return tags;
    }

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selected tab.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Opens the detail container with the commodity in the "merchandise" extra, so Commodity must
     * be Serializable or Parcelable.
     */
    public void onFragmentInteraction(Commodity commodity) {
        Intent intent = new Intent(this, MerchandiseDetailContainer.class);
        intent.putExtra("merchandise", commodity);
        startActivity(intent);
    }

    /**
     * Package-private so BackPressedResetTask can clear it.
     */
    boolean backPressedOnce;

    @Override
    public void onBackPressed() {
        // The first press sets the flag and schedules a reset after 2000 ms; a second press within
        // that window performs the normal back and leaves.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            AppUtils.showToast(this, "再按一次 退出应用");
            // The Handler is created on the main thread here, so the reset task also runs on the
            // main thread.
            new Handler().postDelayed(new BackPressedResetTask(this), 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean handled = true;

        if (id == R.id.action_about) {
            AppLauncher.goIntent(this, AboutActivity.class);
        } else if (id == R.id.action_search) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the in-app web view through the app's own URL scheme; the target URL is
            // encoded so its own query does not merge into the outer one.
            i.setData(Uri.parse("today50off://webview?url="
                    + Uri.encode("http://shop.example/cps/merchandise/public/direct/search?from=android")
                    + "&title=搜索"));
            startActivity(i);
        } else if (id == R.id.action_taobao) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("today50off://webview?title=我的淘宝&url="
                    + Uri.encode("https://h5.m.taobao.com/awp/mtb/mtb.htm")));
            startActivity(i);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    private MessageReceiver messageReceiver;

    /**
     * Priority 1000 ranks this receiver for ordered broadcasts of the action. The receiver is
     * unregistered in onDestroy, so this must run exactly once per onCreate.
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("com.dormetor.buy.today50off.receiver.action.MESSAGE_RECEIVED_ACTION");
        registerReceiver(messageReceiver, filter);
    }

}

/*
 * Shows one tag's commodity list in pages of 26, with pull-to-refresh, load-more on scroll, a
 * go-top button and, for one tag, an auto-scrolling carousel header built from stored or broadcast
 * data. onCreate builds the URL, reads the stored carousel and registers on the event bus.
 * onCreateView adds the footer and, if carousel data exists, the header, and onViewCreated wires
 * the listeners and starts loading. Each load goes through loadCommodities to
 * CommodityResponseHandler, which replaces or appends items and advances sinceId. The flags
 * loaded, refreshing, retrying and noMoreData are shared with the listener classes.
 */
package com.dormetor.buy.today50off.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.TodayApplication;
import com.dormetor.buy.today50off.adapter.CarouselAdapter;
import com.dormetor.buy.today50off.adapter.MerchandiseAdapter;
import com.dormetor.buy.today50off.model.ActivityMsg;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.DisplayUtils;
import com.dormetor.buy.today50off.util.HttpClients;
import com.dormetor.buy.today50off.widget.AutoScrollViewPager;
import com.dormetor.buy.today50off.widget.LoadMoreFooterLayout;
import com.dormetor.buy.today50off.widget.TodayLoadingLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommodityListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private String url;

  /**
   * Sent as the sinceId parameter: resetLoadState clears it, and the response handler sets it from
   * the last item of a full page.
   */
  String sinceId;

  private final String type = "list";

  SwipeRefreshLayout swipeRefreshLayout;

  ListView listView;

  LoadMoreFooterLayout footer;

  MerchandiseAdapter adapter;

  /**
   * Set once a page shorter than 26 arrives; it stops the scroll listener from requesting more.
   */
  boolean noMoreData;

  TodayLoadingLayout loadingLayout;

  boolean loaded;

  boolean retrying;

  /**
   * True while the next reply should replace the list instead of appending to it; it starts true
   * for the first load.
   */
  boolean refreshing = true;

  View goTopButton;

  String tag = "";

  private ActivityMsg carousel;

  private View carouselView;

  private CarouselAdapter carouselAdapter;

  private ViewGroup indicatorLayout;

  /**
   * The pager's own handler, taken in setupCarousel; it stays null when no carousel is shown,
   * hence the null checks.
   */
  Handler carouselHandler;

  /**
   * First visible row recorded when a touch scroll starts; the scroll listener compares against it
   * to detect scrolling upward.
   */
  int scrollPosition;

  boolean destroyed;

  public static CommodityListFragment newInstance(String tag) {
    CommodityListFragment fragment = new CommodityListFragment();
    Bundle args = new Bundle();
    args.putString("tag", tag);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      tag = getArguments().getString("tag");
      url = String.format("https://buy.shop.example/cps-api/api/v1/tag/%s",
          tag);
      // Only this one tag reads the carousel stored under pref_carousel; an unreadable value is
      // logged and leaves carousel null.
      if (tag.equals("新进")) {
        String s = AppUtils.getStringPref(TodayApplication.instance, "pref_carousel");
        if (!TextUtils.isEmpty(s)) {
          try {
            carousel = JSONObject.parseObject(s, ActivityMsg.class);
          } catch (Exception e) {
            AppUtils.showErrorLog(e);
          }
        }
      }
    }

    adapter = new MerchandiseAdapter(new ArrayList<Commodity>(), getActivity());
    EventBus.getDefault().register(this);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.list_merchandise, container, false);
    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    loadingLayout = (TodayLoadingLayout) rootView.findViewById(R.id.loading_layout);
    goTopButton = rootView.findViewById(R.id.btn_go_top);
    goTopButton.setOnClickListener(new CommodityGoTopClickListener(this));
    listView = (ListView) rootView.findViewById(android.R.id.list);
    footer = new LoadMoreFooterLayout(getActivity());
    footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    listView.addFooterView(footer, null, false);

    // The header is added only when carousel data is present at view creation, and data arriving
    // later appears the next time the view is created.
    if (carousel != null && carousel.getActivities().size() > 0) {
      carouselView = inflater.inflate(R.layout.carousel_header, container, false);
      indicatorLayout = (ViewGroup) carouselView.findViewById(R.id.carousel_indicator);
      int width = DisplayUtils.getScreenWidth(getActivity());
      // Keeps a 720:365 shape: a screen 1080 pixels wide gives 1080 * 365 / 720 = 547 pixels in
      // integer math.
      int height = width * 365 / 720;
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
      carouselView.setLayoutParams(params);
      listView.addHeaderView(carouselView);
    }

    listView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Message 2 stops automatic scrolling while the view is gone.
    if (carouselHandler != null) {
      carouselHandler.sendEmptyMessage(2);
    }
  }

  private void setupCarousel() {
    if (carousel != null && carousel.getActivities().size() > 0) {
      // Setup runs once per carousel view, because the view is made visible right here and the
      // GONE check fails on later calls.
      if (carouselView!= null && carouselView.getVisibility() == View.GONE) {
        carouselView.setVisibility(View.VISIBLE);
        final AutoScrollViewPager viewPager = (AutoScrollViewPager) carouselView.findViewById(R.id.carousel_viewpager);
        viewPager.setOnTouchListener(new CarouselTouchListener(this));
        carouselAdapter = new CarouselAdapter(carousel.getActivities(), getActivity());
        indicatorLayout.removeAllViews();
        for (int i = 0; i < carouselAdapter.getRealCount(); i++) {
          indicatorLayout.addView(createIndicatorDot());
        }
        viewPager.setAdapter(carouselAdapter);
        // The handler must be taken before the page listener and the first delayed message below
        // use it.
        carouselHandler = viewPager.handler;
        viewPager.addOnPageChangeListener(new CarouselPageChangeListener(this));
        // start far from the first page so the carousel can be swiped in both directions
        viewPager.setCurrentItem(100 * carouselAdapter.getRealCount());
        // schedule the first automatic page change
        carouselHandler.sendEmptyMessageDelayed(1, 5000);
      }
    }
  }

  /**
   * Maps any pager position onto a dot by modulo: with 4 items, position 402 lights dot 402 % 4 =
   * 2, and the start position 400 lights dot 0.
   */
  final void highlightIndicator(int currentPage) {
    int realCount = carouselAdapter.getRealCount();
    for (int i = 0; i < realCount; i++) {
      View v = indicatorLayout.getChildAt(i);
      styleIndicator(v, i == (currentPage % realCount) ? R.drawable.circle_active : R.drawable.circle);
    }
  }


  private View createIndicatorDot() {
    View view = new View(getActivity());
    styleIndicator(view, R.drawable.circle);
    return view;
  }

  private void styleIndicator(View view, int res) {
    // Active dots are 10 sp and the others 8 sp, each with a 12 sp left margin; the layout params
    // are replaced on every call, so a dot can switch state in place.
    int indicatorSize = res == R.drawable.circle_active ? 10 : 8;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.sp2px(indicatorSize), DisplayUtils.sp2px(indicatorSize));
    params.leftMargin = DisplayUtils.sp2px(12.0F);
    view.setLayoutParams(params);
    view.setBackgroundDrawable(getResources().getDrawable(res));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    swipeRefreshLayout.setOnRefreshListener(this);
    setupCarousel();
    listView.setOnScrollListener(new CommodityScrollListener(this));
    listView.setOnItemClickListener(new CommodityItemClickListener(this));
    loadingLayout.setRefreashClickListener(new CommodityRetryClickListener(this));


    // A recreated view gets a new footer, so a fragment that already holds every page shows the
    // end tips again instead of reloading.
    if (!loaded) {
      resetLoadState();
      loadCommodities();
    } else {
      if (noMoreData) {
        footer.showTips();
      }
    }
  }

  final void stopRefreshing() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Subscriber(tag = "list_scroll")
  public void scrollTop(String t) {
    if (listView != null && t.equals(tag)) {
      listView.setSelection(0);
      if (goTopButton != null) {
        goTopButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The button is hidden on each resume; the scroll listener shows it again once the user
    // scrolls back up.
    if (goTopButton != null) {
      goTopButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    // Set before unregistering so that callbacks still arriving see the fragment as gone.
    destroyed = true;
    EventBus.getDefault().unregister(this);
    if (carouselHandler != null) {
      carouselHandler.sendEmptyMessage(2);
    }
    super.onDestroy();
  }

  final void loadCommodities() {
    // A first load shows progress after 200 ms, or at once on a retry; load-more and later
    // refreshes show none here.
    if (!loaded || retrying) {
      if (retrying) {
        retrying = false;
        loadingLayout.showProcess();
      } else {
        loadingLayout.postDelayed(new CommodityShowProgressTask(this), 200);
      }
    }

    AsyncHttpClient client = HttpClients.getAsyncInstence();
    RequestParams requestParams = new RequestParams();
    // 26 rows per page, and CommodityResponseHandler treats a shorter reply as the last page.
    requestParams.put("rows", 26);
    requestParams.put("sinceId", sinceId);
    AppUtils.showLog("url: " + url);
    AppUtils.showLog("requestParams: " + requestParams.toString());
    client.get(url, requestParams, new CommodityResponseHandler(this));
  }

  @Subscriber(tag = "carousel")
  public void updateCarousel(String s) {
    // Only the carousel tag keeps new carousel data; it is stored but not shown until
    // setupCarousel runs for a new view.
    if (tag.equals("新进")) {
      try {
        carousel = JSONObject.parseObject(s, ActivityMsg.class);
      } catch (Exception e) {
        AppUtils.showErrorLog(e);
      }
    }
  }

  @Override
  public void onRefresh() {
    // Starts ActionService's carousel action, then resets paging and reloads from the first page.
    ActionService.startActionCarousel(getActivity());
    resetLoadState();
    loadCommodities();
  }

  private void resetLoadState() {
    // Refresh and retry both pass through here, so the reply replaces the list and paging starts
    // over.
    refreshing = true;
    sinceId = null;
    noMoreData = false;
  }
}

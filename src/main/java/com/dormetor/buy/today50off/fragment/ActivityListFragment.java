/*
 * Shows one tag's list of activity entries, fetched from a per-tag URL and refreshed by
 * pull-to-refresh or a retry button. onCreate builds the URL and an empty adapter and registers on
 * the event bus. onCreateView binds the views, and onViewCreated wires the listeners and starts
 * the first load unless data is already in. Each load hands its reply to ActivityResponseHandler,
 * which fills the adapter, sets loaded and clears the spinners. The loaded and retrying flags,
 * shared with the helper classes, decide how progress is shown.
 */
package com.dormetor.buy.today50off.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.adapter.ActivityListAdapter;
import com.dormetor.buy.today50off.model.ActivityItem;
import com.dormetor.buy.today50off.util.HttpClients;
import com.dormetor.buy.today50off.widget.TodayLoadingLayout;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private String url;

  private String tag = "";

  private SwipeRefreshLayout swipeRefreshLayout;

  ListView listView;

  ActivityListAdapter adapter;

  TodayLoadingLayout loadingLayout;

  /**
   * Set by the response handler once a load returned at least one entry; until then every load is
   * treated as a first load.
   */
  boolean loaded;

  /**
   * Set by the retry button just before it triggers a load, and cleared again by loadData.
   */
  boolean retrying;

  View goTopButton;

  public static ActivityListFragment newInstance(String tag) {
    ActivityListFragment fragment = new ActivityListFragment();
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
      url = String.format("https://buy.shop.example/cps-api/api/v1/tag/%s", tag);
    }

    adapter = new ActivityListAdapter(new ArrayList<ActivityItem>(), getActivity());
    // Paired with the unregister in onDestroy, so list_scroll events reach the fragment for its
    // whole lifetime.
    EventBus.getDefault().register(this);
  }

  @Subscriber(tag = "list_scroll")
  public void scrollTop(String t) {
    // listView is null until onCreateView runs; the tag check lets one broadcast scroll only the
    // tab whose tag matches the payload.
    if (listView != null && t.equals(tag)) {
      listView.setSelection(0);
      if (goTopButton != null) {
        goTopButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.list_merchandise, container, false);
    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    loadingLayout = (TodayLoadingLayout) rootView.findViewById(R.id.loading_layout);
    goTopButton = rootView.findViewById(R.id.btn_go_top);
    goTopButton.setOnClickListener(new ActivityGoTopClickListener(this));
    listView = (ListView) rootView.findViewById(android.R.id.list);

    listView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    swipeRefreshLayout.setOnRefreshListener(this);
    listView.setOnItemClickListener(new ActivityItemClickListener(this));
    loadingLayout.setRefreashClickListener(new ActivityRetryClickListener(this));
    if (!loaded) {
      loadData();
    }
  }

  /**
   * A first load shows the progress view 800 ms later through ActivityShowProgressTask, so a reply
   * that arrives sooner can skip it. A retry shows it at once, and later refreshes rely on the
   * swipe spinner alone.
   */
  private void loadData() {
    if (!loaded || retrying) {
      if (retrying) {
        retrying = false;
        loadingLayout.showProcess();
      } else {
        loadingLayout.postDelayed(new ActivityShowProgressTask(this), 800);
      }
    }
    HttpClients.getAsyncInstence().get(url, new ActivityResponseHandler(this));
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onRefresh() {
    loadData();
  }

  final void stopRefreshing() {
    // Null until onCreateView has run, while the response handler may call this at any time.
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }
}

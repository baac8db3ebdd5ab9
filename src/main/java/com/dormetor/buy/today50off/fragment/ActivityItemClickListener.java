package com.dormetor.buy.today50off.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dormetor.buy.today50off.model.ActivityItem;

class ActivityItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  final ActivityListFragment fragment;

  ActivityItemClickListener(ActivityListFragment activitylistfragment) {
    fragment = activitylistfragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // This list has no header views, so position indexes the adapter directly.
    ActivityItem activityItem = (ActivityItem) fragment.adapter.getItem(position);
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setData(Uri.parse((new StringBuilder("today50off://webview?url=")).append(Uri.encode(activityItem.getLinkUrl())).append("&title=").append(Uri.encode(activityItem.getTitle())).toString()));
    fragment.getActivity().startActivity(intent);
  }
}

/*
 * Opens a tapped activity entry by sending a view intent for an in-app webview URI that carries
 * the entry's link and title as query parameters.
 */
package com.dormetor.buy.today50off.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dormetor.buy.today50off.model.ActivityItem;

class ActivityItemClickListener implements AdapterView.OnItemClickListener {
  final ActivityListFragment fragment;

  ActivityItemClickListener(ActivityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ActivityItem activityItem = (ActivityItem) fragment.adapter.getItem(position);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Both values are URI-encoded so that characters such as & or = inside them cannot split the
    // query; a title "A&B" becomes "A%26B".
    intent.setData(Uri.parse("today50off://webview?url=" + Uri.encode(activityItem.getLinkUrl())
        + "&title=" + Uri.encode(activityItem.getTitle())));
    fragment.getActivity().startActivity(intent);
  }
}

/*
 * Passes a tapped commodity to the hosting activity, which must be a HomeActivity or the cast
 * fails.
 */
package com.dormetor.buy.today50off.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.ui.HomeActivity;

class CommodityItemClickListener implements AdapterView.OnItemClickListener {
  final CommodityListFragment fragment;

  CommodityItemClickListener(CommodityListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // List positions count header views, so with the carousel header present, position 1 maps to
    // adapter item 0.
    Commodity commodity = (Commodity) fragment.adapter.getItem(position - fragment.listView.getHeaderViewsCount());
    ((HomeActivity)fragment.getActivity()).onFragmentInteraction(commodity);
  }
}

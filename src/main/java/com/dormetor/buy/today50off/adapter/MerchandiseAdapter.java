/*
 * Binds Commodity objects to merchandise rows. replaceAll, inherited from ItemListAdapter, starts
 * the list over, and addAll appends a further batch to the rows already shown. Both methods notify
 * the list so it redraws.
 */
package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.Commodity;
import com.dormetor.buy.today50off.util.ViewFinder;

import java.util.ArrayList;

public class MerchandiseAdapter extends ItemListAdapter<Commodity> {

    public MerchandiseAdapter(ArrayList<Commodity> commodities, Context context) {
        super(commodities, context);
    }

    /**
     * Unlike replaceAll, this keeps the existing rows and adds the new ones after them.
     */
    public void addAll(ArrayList<Commodity> moreCommodities) {
        items.addAll(moreCommodities);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given. All five fields are set on every
        // call, so a reused row never keeps text from its previous commodity.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_merchandise, parent, false);
        }
        Commodity commodity = items.get(position);
        ((TextView) ViewFinder.get(convertView, R.id.merchandise_title)).setText(commodity.getTitle());
        ((TextView) ViewFinder.get(convertView, R.id.merchandise_recommendation)).setText(commodity.getRecommendation());
        ((TextView) ViewFinder.get(convertView, R.id.merchandise_discount_price)).setText("¥" + commodity.getDiscountPrice());
        ((TextView) ViewFinder.get(convertView, R.id.merchandise_original_price)).setText("¥" + commodity.getOriginalPrice());
        ((TextView) ViewFinder.get(convertView, R.id.merchandise_seller)).setText(commodity.getSellerName());
        return convertView;
    }
}

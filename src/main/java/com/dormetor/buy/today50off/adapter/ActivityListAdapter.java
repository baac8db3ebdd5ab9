/*
 * Shows each ActivityItem as one list row that displays only its title. The item list and the
 * context come from ItemListAdapter.
 */
package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.ActivityItem;
import com.dormetor.buy.today50off.util.ViewFinder;

import java.util.ArrayList;

public class ActivityListAdapter extends ItemListAdapter<ActivityItem> {

    public ActivityListAdapter(ArrayList<ActivityItem> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when ListView offers no recycled view. The title is then looked
        // up through ViewFinder.get on whichever row is in use, so reused rows are filled the same
        // way as new ones.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity, parent, false);
        }
        TextView title = ViewFinder.get(convertView, R.id.activity_title);
        title.setText(items.get(position).getTitle());
        return convertView;
    }
}

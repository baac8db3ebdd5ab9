package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.ActivityItem;
import com.dormetor.buy.today50off.util.ViewFinder;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {

    private final ArrayList<ActivityItem> items;
    private final Context context;

    public ActivityListAdapter(ArrayList<ActivityItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void replaceAll(ArrayList<ActivityItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity, parent, false);
        }
        TextView title = ViewFinder.get(convertView, R.id.activity_title);
        title.setText(items.get(position).getTitle());
        return convertView;
    }
}

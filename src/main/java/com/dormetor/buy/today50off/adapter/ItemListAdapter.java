/*
 * Common base for the list adapters: it keeps the item list and context that subclasses read in
 * getView.
 */
package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器的公共部分：持有数据并在替换后刷新
 */
abstract class ItemListAdapter<T> extends BaseAdapter {

    final ArrayList<T> items;
    final Context context;

    ItemListAdapter(ArrayList<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * The list object passed to the constructor is cleared and refilled rather than replaced, so
     * it stays the adapter's backing store.
     */
    public void replaceAll(ArrayList<T> newItems) {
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
        // The position doubles as the id, so ids are not stable across replaceAll.
        return position;
    }
}

/*
 * Feeds a ViewPager that appears endless. It reports a thousand times the real page count and maps
 * every position back with a modulo. Each page is a freshly inflated TextView that holds the
 * activity title and a CarouselPageClickListener. destroyItem removes the page again, and
 * isViewFromObject works because the page view itself is the key object.
 */
package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.model.ActivityItem;

import java.util.List;

/**
 * 轮播页循环显示：位置按真实页数取模
 */
public class CarouselAdapter extends PagerAdapter {

    private final List<ActivityItem> activities;
    private final Context context;

    public CarouselAdapter(List<ActivityItem> activities, Context context) {
        this.activities = activities;
        this.context = context;
    }

    public int getRealCount() {
        return activities.size();
    }

    @Override
    public int getCount() {
        // With 3 activities the pager sees 3000 positions. Returning 0 for an empty list keeps
        // instantiateItem, which takes position modulo getRealCount, from ever running with a zero
        // divisor.
        return getRealCount() == 0 ? 0 : 1000 * getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 activities, position 301 gives 301 % 3 = 1, the second activity.
        ActivityItem activityItem = activities.get(position % getRealCount());
        // Pages are never recycled; each instantiateItem inflates a new view.
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.item_carousel, container, false);
        page.setText(activityItem.getTitle());
        page.setOnClickListener(new CarouselPageClickListener(context, activityItem));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

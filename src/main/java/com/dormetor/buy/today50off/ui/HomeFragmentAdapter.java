/*
 * Supplies the home pager's pages, one per title. A title equal to 活动 after trimming gets an
 * ActivityListFragment, and every other title gets a CommodityListFragment. Fragments are cached
 * by position until replaceAll swaps the titles, clears the cache and notifies the pager. Because
 * getItemPosition always reports POSITION_NONE and item ids come from the titles, pages are
 * recreated after a change.
 */
package com.dormetor.buy.today50off.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dormetor.buy.today50off.Categories;
import com.dormetor.buy.today50off.fragment.ActivityListFragment;
import com.dormetor.buy.today50off.fragment.CommodityListFragment;

class HomeFragmentAdapter extends android.support.v13.app.FragmentPagerAdapter {

    final HomeActivity activity;
    SparseArray<Fragment> fragmentCache;
    String[] titles;

    HomeFragmentAdapter(HomeActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.activity = activity;
        fragmentCache = new SparseArray<>();
        titles = Categories.categories;
    }

    HomeFragmentAdapter(HomeActivity activity, FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);

        this.activity = activity;
        fragmentCache = new SparseArray<>();
        this.titles = Categories.categories;

        // Counts the non-empty titles first to size the array exactly, then copies them in order;
        // TextUtils.isEmpty treats null as empty, so ["A", "", null, "B"] gives ["A", "B"].
        int len = 0;
        for (String t : titles) {
            if (!TextUtils.isEmpty(t)) {
                len += 1;
            }
        }
        String[] newTitles = new String[len];

        for (int i = 0, k = 0; i < titles.length; i++) {
            if (!TextUtils.isEmpty(titles[i])) {
                newTitles[k] = titles[i];
                k += 1;
            }
        }

        this.titles = newTitles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position-keyed cache: each position's fragment is built only once until replaceAll
        // clears it.
        if (fragmentCache.get(position) == null) {
            fragmentCache.put(position, createFragment(position));
        }
        return fragmentCache.get(position);
    }

    private Fragment createFragment(int position) {
        String tag = titles[position];
        if (tag.trim().equals("活动")) {
            return ActivityListFragment.newInstance(tag);
        } else {
            return CommodityListFragment.newInstance(tag);
        }
    }

    /**
     * Unlike the constructor, this does not filter empty titles; the array is used as given.
     */
    public void replaceAll(String[] titles) {
        this.titles = titles;
        fragmentCache.clear();
        notifyDataSetChanged();
    }

    // 页面按分类标识，分类替换后重建每一页
    @Override
    public long getItemId(int position) {
        // The id is the title's hashCode, so two equal titles get the same id.
        return titles[position].hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

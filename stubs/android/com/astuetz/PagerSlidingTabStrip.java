/*
 * Stand-in for com.astuetz:pagerslidingtabstrip: the served 1.0.1 has no setTextAppearance(int),
 * which HomeActivity calls. Written from that caller: one tab per page title of the pager's
 * adapter, a tap selects that page, the selected tab follows the pager.
 */
package com.astuetz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, this strip reads no XML attributes, draws no indicator, underline or
 * dividers, and does not scroll the selected tab into view. It marks the selected tab only with a
 * fixed text and background colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final int SELECTED_BACKGROUND = 0xFFFFEBEE;

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private int textAppearance;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextAppearance(int resId) {
        textAppearance = resId;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (textAppearance != 0) {
                tab.setTextAppearance(getContext(), textAppearance);
            }
            tab.setSelected(i == position);
            if (i == position) {
                tab.setTextColor(SELECTED_COLOR);
                tab.setBackgroundColor(SELECTED_BACKGROUND);
            } else {
                tab.setBackgroundColor(0);
            }
        }
    }
}

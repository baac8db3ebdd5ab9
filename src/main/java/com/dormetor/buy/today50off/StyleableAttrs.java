package com.dormetor.buy.today50off;

public final class StyleableAttrs {

    /**
     * 0 loading layout, 1 loading indicator, 2 net-fail layout, 3 service-fail layout,
     * 4 data-fail layout, 5 no-data layout (declared in this order in attrs.xml)
     */
    public static final int[] TodayLoadingLayout = R.styleable.TodayLoadingLayout;
}
